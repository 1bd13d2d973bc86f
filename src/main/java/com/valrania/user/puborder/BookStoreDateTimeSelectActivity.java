/*
 * Shows a strip of booking days starting tomorrow and, for the chosen day, a list of stores
 * fetched from the server, each with its distance from the saved location. setNowDate fixes
 * tomorrow as the first bookable day; setSelectedMonth fills the shared dates list for the shown
 * month, highlights a default day and calls initStoreList, which reads the saved brand and city
 * and requests the stores. The left and right buttons switch between this month and next so that
 * the two views together cover fourteen days from tomorrow. Day taps reload the stores for that
 * day, and the sort button reorders the loaded models in place.
 */
package com.valrania.user.puborder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valrania.user.BaseActivity;
import com.valrania.user.R;
import com.valrania.user.bll.BookStoreDateWeekItemAdapter;
import com.valrania.user.bll.BookStoresListAdapter;
import com.valrania.user.bll.SysApplication;
import com.valrania.user.bll.UiHelper;
import com.valrania.user.control.WeekDateHorizontalScrollView;
import com.valrania.user.model.BookingStoresModel;
import com.valrania.user.model.StoreModel;
import com.valrania.user.service.GlobalVariable;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.DateUtils;
import com.valrania.user.util.JSONUtil;
import com.valrania.user.util.ShareDataUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;

public class BookStoreDateTimeSelectActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    public Context mContext = this;
    WeekDateHorizontalScrollView hlvWeek;
    BookStoreDateWeekItemAdapter hListViewAdapter;
    /**
     * Each listed day as epoch millis, from day 1 of the shown month; setSelectedMonth refills
     * this same list, which is handed to the week adapter.
     */
    List<Long> dates;
    Calendar currentCalendar;
    String currentDateStr;
    LatLng currentLatLng;
    private List<StoreModel> models;
    /**
     * Tomorrow, built from year, month and day only, so it can be matched exactly against entries
     * of dates.
     */
    Date nowDate;
    /**
     * Day of month of nowDate.
     */
    int currentDay = 0;
    /**
     * Size of the this-month list, captured just before switching to next month.
     */
    int lastMaxDays = 0;
    SimpleDateFormat formatDay = new SimpleDateFormat("yyyyMMdd");
    long selectedDate = 0;
    /**
     * Cell currently highlighted in the day strip; null right after a mode 1 rebuild.
     */
    View lastView = null;
    /**
     * Number of days in the shown month.
     */
    int maxMonth = 0;
    /**
     * Index in dates of the day highlighted after a rebuild.
     */
    int selectIndex = 0;
    private ListView lvStoresList;
    private TextView tvMonth;
    private ImageButton ibtnLeft, ibtnRight;
    private BookStoresListAdapter mAdapter;
    private Button btnSort;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitle("4S店选择");
        setContentView(R.layout.activity_book_storedatetime_select);
        BaseInitView();
        ibtnInfo.setVisibility(View.INVISIBLE);
        initData();
        SysApplication.getInstance().addActivity(this);
    }


    @SuppressLint("SimpleDateFormat")
    public void initData() {

        hlvWeek = (WeekDateHorizontalScrollView) findViewById(R.id.hlvWeek);
        lvStoresList = (ListView) findViewById(R.id.lvStoresList);
        ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
        ibtnRight = (ImageButton) findViewById(R.id.ibtnRight);
        tvMonth = (TextView) findViewById(R.id.tvMonth);
        btnSort = (Button) findViewById(R.id.btnSort);
        dates = new ArrayList<Long>();
        setNowDate();
        currentCalendar = new GregorianCalendar();
        currentCalendar.setTime(nowDate);
        // Mode 1 is the this-month view; the left button starts hidden because there is no earlier
        // view.
        setSelectedMonth(currentCalendar, 1);
        ibtnLeft.setVisibility(View.INVISIBLE);

        ibtnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rebuilds from nowDate rather than stepping back, so the view returns to
                // tomorrow's month with tomorrow selected.
                currentCalendar = new GregorianCalendar();
                currentCalendar.setTime(nowDate);
                setSelectedMonth(currentCalendar, 1);
                ibtnLeft.setVisibility(View.INVISIBLE);
                ibtnRight.setVisibility(View.VISIBLE);
            }
        });
        ibtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentCalendar = new GregorianCalendar();
                currentCalendar.setTime(nowDate);
                // Only the year and month of this calendar are read later.
                currentCalendar.add(Calendar.MONTH, 1);
                // Must be read before setSelectedMonth refills dates, because mode 2 uses it to
                // count this month's remaining days.
                lastMaxDays = dates.size();
                Log.e(TAG, "lastMaxDays：" + lastMaxDays);
                setSelectedMonth(currentCalendar, 2);
                ibtnLeft.setVisibility(View.VISIBLE);
                ibtnRight.setVisibility(View.INVISIBLE);
            }
        });
        hlvWeek.setOnItemClickListener(new WeekDateHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Days before tomorrow are shown but ignore taps.
                if (dates.get(position) >= nowDate.getTime()) {
                    selectedDate = dates.get(position);
                    currentDateStr = formatDay.format(dates.get(position));
                    initStoreList(currentDateStr);
                    Log.e(TAG, "currentDateStr：" + currentDateStr);
                    // Restores the old cell's style before the tapped one is highlighted, so only
                    // one cell looks selected.
                    if (lastView != null)
                        setWeekN(lastView);
                    setWeekS(view);
                    lastView = view;
                }
            }
        });
        btnSort.setText("离我最近");
        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to sort until a store list has been loaded
                if (mAdapter == null) {
                    return;
                }
                // While the label reads 离我最近, a tap sorts by level, highest first, and flips the
                // label; the next tap sorts by distance, nearest first.
                if (btnSort.getText().toString().equals("离我最近")) {
                    // Sorts models in place; setItems then hands the same list back to the
                    // adapter.
                    Collections.sort(models, new SortByLevelDesc());
                    mAdapter.setItems(models);
                    btnSort.setText("评分最高");
                } else {
                    Collections.sort(models, new SortByDistanceAsc());
                    mAdapter.setItems(models);
                    btnSort.setText("离我最近");
                }
            }
        });
    }

    /**
     * setWeekS and setWeekN style the same four views, so a cell can switch back and forth between
     * selected and normal.
     */
    protected void setWeekS(View view) {

        view.findViewById(R.id.llWeekBox).setBackgroundResource(R.drawable.x_week_border_radios_s);
        ((TextView) view.findViewById(R.id.tvDate)).setTextColor(mContext.getResources().getColor(R.color.week_s));
        ((TextView) view.findViewById(R.id.tvWeek)).setTextColor(mContext.getResources().getColor(R.color.week_s));
        view.findViewById(R.id.vLine).setBackgroundColor(mContext.getResources().getColor(R.color.week_s));
    }

    protected void setWeekN(View view) {
        view.findViewById(R.id.llWeekBox).setBackgroundResource(R.drawable.x_week_border_radios_n);
        ((TextView) view.findViewById(R.id.tvDate)).setTextColor(mContext.getResources().getColor(R.color.week_n));
        ((TextView) view.findViewById(R.id.tvWeek)).setTextColor(mContext.getResources().getColor(R.color.week_n));
        view.findViewById(R.id.vLine).setBackgroundColor(mContext.getResources().getColor(R.color.week_n));
    }

    @SuppressLint("SimpleDateFormat")
    protected void setSelectedMonth(Calendar calendar, int leftRight) {

        currentCalendar = calendar;

        maxMonth = currentCalendar.getActualMaximum(Calendar.DATE);// 本月份的天数
        SimpleDateFormat formatYM = new SimpleDateFormat("yyyy.MM");
        String currentDate = formatYM.format(currentCalendar.getTime());
        tvMonth.setText(currentDate);

        Log.w(TAG, currentDay + " currentDay+maxMonth：" + maxMonth);
        List<Long> cdates = new ArrayList<Long>();
        // By default the loop runs from day 1 to maxMonth, listing the whole month.
        int maxFor = (maxMonth) + 1;
        if (leftRight == 1) {
            lastView = null;
            // Example: in a 30-day month with currentDay 10, 20 ≥ 13, so maxFor is 24 and days 1
            // to 23 are listed (tomorrow plus 13 more); next month is not needed, so the right
            // button is hidden.
            if (maxMonth - currentDay >= 13) {
                maxFor = (currentDay + 13) + 1;
                ibtnRight.setVisibility(View.INVISIBLE);
            }
        } else if (leftRight == 2) {
            // Mode 2 lists just enough of next month to reach 14 days from tomorrow. Example:
            // lastMaxDays 30 and currentDay 25 give k 5 and maxFor 9, so days 1 to 8 are listed,
            // which with days 25 to 30 makes 14. Mode 1 hides the right button when 13 or more
            // days remain, so k is at most 12 and at least one day is listed.
            int k = lastMaxDays - currentDay;
            Log.w(TAG, "kkk：" + k);
            maxFor = (13 - k) + 1;
        }
        for (int i = 1; i < (maxFor); i++) {
            int year = currentCalendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero.
            int month = currentCalendar.get(Calendar.MONTH) + 1;
            // Built the same way as nowDate, so tomorrow's entry equals nowDate.getTime() exactly.
            Date temp = DateUtils.strToDate("yyyy.MM.dd", year + "." + month + "." + (i + 0));
            cdates.add(temp.getTime());
        }
        dates.clear();
        dates.addAll(cdates);

        // Tomorrow is found only in the mode 1 view; in mode 2 indexOf gives -1, and the first day
        // of next month is selected.
        int x = dates.indexOf(nowDate.getTime());
        if (x > 0)
            selectIndex = x;
        else
            selectIndex = 0;
        Log.w(TAG, (lastView == null) + " -lastView == null 当前选择 selectIndex：" + selectIndex + "  dates的数量：" + dates.size() + " maxFor的值：" + maxFor);
        hListViewAdapter = new BookStoreDateWeekItemAdapter(this, dates, nowDate.getTime());
        hlvWeek.initDatas(hListViewAdapter);
        // After a mode 1 rebuild lastView is null, so the scroll waits 100 ms; otherwise it
        // scrolls at once.
        if (lastView == null) {
            hlvWeek.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hlvWeek.scrollToIndex(selectIndex);
                }
            }, 100);
        } else
            hlvWeek.scrollToIndex(selectIndex);
        // Every rebuild highlights and loads the default day, replacing any earlier tap.
        lastView = hlvWeek.getIndexView(selectIndex);
        setWeekS(lastView);
        currentDateStr = formatDay.format(dates.get(selectIndex));
        initStoreList(currentDateStr);
    }

    @SuppressLint("SimpleDateFormat")
    protected void setNowDate() {
        Calendar nowCalendar = new GregorianCalendar();
        nowCalendar.setTime(new Date());
        // Tomorrow, also on the last day of a month.
        nowCalendar.add(Calendar.DATE, 1);
        int year = nowCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero.
        int month = nowCalendar.get(Calendar.MONTH) + 1;
        int day = nowCalendar.get(Calendar.DATE);

        currentDay = day;
        this.nowDate = DateUtils.strToDate("yyyy.MM.dd", year + "." + month + "." + day);
    }

    protected void initStoreList(String yearDay) {
        Log.w(TAG, "initStoreList yearDay：" + yearDay);
        // yearDay is yyyyMMdd text, so it parses to an eight-digit int; any other text throws
        // NumberFormatException here.
        int ymd = Integer.valueOf(yearDay);
        GlobalVariable.selectedBookingYearMonthDay = ymd;
        // Brand id and city are read from shared data under fixed keys; if either is empty, no
        // request is made and the current list stays on screen.
        String defaultBrandId = ShareDataUtils.getSharedStringData(mContext, "sdfsdf456tfhytryrty");
        String currentCityName = ShareDataUtils.getSharedStringData(mContext, "xnP4CucsHrlGbwr0");
        if (!TextUtils.isEmpty(defaultBrandId) && !TextUtils.isEmpty(currentCityName)) {
            getBookingDayTimes(defaultBrandId, yearDay, currentCityName);
        }
    }

    /*
     * 加载预约门店列表
     */
    private void getBookingDayTimes(String brandId, String dayTime, String cityName) {
        AsyncHttpClient client = new AsyncHttpClient();
        // dayTime is the yyyyMMdd string; the request asks for page 0 with page_size 30.
        final String urlString = AppConfig.API_SERVER + "/mobile/booking/day_time/" + dayTime + "?page_size=30&page_index=0&status=ENABLED&brand_id=" + brandId + "&cityName=" + cityName;
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        client.get(urlString, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                try {
                    String objStr = new String(response);
                    if (!StringUtils.isEmpty(objStr)) {
                        if (AppConfig.IS_DEBUG) {
                            Log.i(TAG, urlString + " getBookingDayTimes:" + objStr);
                        }
                        double k = 0;
                        // The saved coordinates are read as text; if either is missing or not a
                        // number, the catch sets currentLatLng to null and every store gets
                        // distance 0.
                        try {
                            String currentLatitude = ShareDataUtils.getSharedStringData(mContext, "OjtWFKCd4lOyxLKR");
                            String currentLongitude = ShareDataUtils.getSharedStringData(mContext, "FRTY567526GoFyK");
                            currentLatLng = new LatLng(Double.valueOf(currentLatitude), Double.valueOf(currentLongitude));
                        } catch (Exception ex) {
                            currentLatLng = null;
                        }
                        BookingStoresModel bookingStoresModel = JSONUtil.JSONToObj(objStr, BookingStoresModel.class);
                        int total = bookingStoresModel.getPageItems().size();
                        models = new ArrayList<>();

                        int bTotal = bookingStoresModel.getPageItems().size();
                        // With no items the list is emptied, so no earlier day's stores stay on show.
                        if (bookingStoresModel != null) {
                            for (int j = 0; j < bTotal; j++) {
                                StoreModel storeModel = bookingStoresModel.getPageItems().get(j);
                                // Reset for each store, so a failed distance call gives 0 rather
                                // than the previous store's value.
                                k = 0;
                                if (currentLatLng != null) {
                                    try {
                                        k = DistanceUtil.getDistance(currentLatLng, new LatLng(storeModel.getLatitude(), storeModel.getLongitude()));
                                    } catch (Exception ex) {
                                    }
                                }
                                storeModel.setDistance(k);
                                models.add(storeModel);
                            }
                            if (models != null) {
                                // A new adapter over the new models replaces the old one, and
                                // later sort taps work on this list.
                                mAdapter = new BookStoresListAdapter(mContext, models);
                                lvStoresList.setAdapter(mAdapter);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errorResponse, Throwable error) {
                error.printStackTrace();
                // Runs after the stack trace is printed, with the error body, which may be null.
                UiHelper.baseOnFailure(mContext, errorResponse);
            }
        });
    }

    /**
     * 按距离升序排列
     *
     * @ClassName: SortByDistanceAsc
     */
    public class SortByDistanceAsc implements Comparator<StoreModel> {
        @Override
        public int compare(StoreModel o1, StoreModel o2) {
            // Stores whose distance could not be computed hold 0, so they come first.
            return Double.compare(o1.getDistance(), o2.getDistance());
        }
    }

    /**
     * 按评分降序排列
     *
     * @ClassName: SortByLevelDesc
     */
    public class SortByLevelDesc implements Comparator<StoreModel> {
        @Override
        public int compare(StoreModel o1, StoreModel o2) {
            Log.w(TAG, o1.getLevel() + " o1:o2：" + o2.getLevel());
            // The arguments are swapped so that the higher level sorts first.
            return Double.compare(o2.getLevel(), o1.getLevel());
        }
    }
}
