/*
 * Lists stores from the server one page at a time, computes each store's distance from the saved
 * location, and lets the user switch between nearest-first and highest-level-first order before
 * the tapped store is returned to the caller. The list view calls onLoad for more rows, onLoad
 * calls getStores with currentPage, and each non-empty page is appended to models. The adapter is
 * built once, after the first response, over models sorted by distance. btnSort sorts models in
 * place and hands them to the adapter, and its label records which order is shown.
 */
package com.valrania.user.puborder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valrania.user.R;
import com.valrania.user.autoload.MyCarsRefreshListener;
import com.valrania.user.autoload.PullToRefreshLayout;
import com.valrania.user.autoload.PullableListView;
import com.valrania.user.bll.StoresListAdapter;
import com.valrania.user.bll.SysApplication;
import com.valrania.user.bll.UiHelper;
import com.valrania.user.immediate.IOrderDetailActivity;
import com.valrania.user.model.StoreModel;
import com.valrania.user.usercenter.UserBaseActivity;
import com.valrania.user.usercenter.UserCenterActivity;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.JSONUtil;
import com.valrania.user.util.ShareDataUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户选择门店
 */
public class SelectStoreActivity extends UserBaseActivity implements PullableListView.OnLoadListener {
    private final String TAG = getClass().getSimpleName();
    public Context mContext = this;
    public String userToken = "";
    private PullableListView lvOrdersList;
    private PullToRefreshLayout prlBox;
    private StoresListAdapter mAdapter;
    private List<StoreModel> models;
    /**
     * Index of the next page to request; it starts at 0 and grows only when a page comes back with
     * stores, so an empty or failed response asks for the same index again.
     */
    private int currentPage = 0;
    /**
     * Mode from the caller, 0 when absent, and also the result code; 5, 6 and 7 set a target class
     * on the returned intent, and any other value returns it without one.
     */
    private int resultFor = 0;
    private Button btnSort;
    /**
     * Read from shared preferences in initData; the city and brand filter the store query, and the
     * two coordinates build currentLatLng.
     */
    String currentLatitude, currentLongitude, defaultBrandId, currentCityName;
    LatLng currentLatLng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_store);
        BaseInitView("选择门店");
        initData();
        SysApplication.getInstance().addActivity(this);
    }

    protected void initData() {
        resultFor = getIntent().getIntExtra("w5mkio89666LS0MP7", 0);
        btnSort = (Button) findViewById(R.id.btnSort);
        lvOrdersList = (PullableListView) findViewById(R.id.lvOrdersList);
        prlBox = ((PullToRefreshLayout) findViewById(R.id.prlBox));
        prlBox.setOnRefreshListener(new MyCarsRefreshListener());
        models = new ArrayList<StoreModel>();
        userToken = this.getUserToken();
        lvOrdersList.setOnLoadListener(this);
        lvOrdersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (models != null && models.size() > position) {
                    Intent mIntent = new Intent();
                    if (resultFor == 5) {
                        mIntent.setClass(mContext, UserCenterActivity.class);
                    } else if (resultFor == 6) {
                        mIntent.setClass(mContext, ApplicationMaintenanceActivity.class);
                    } else if (resultFor == 7) {
                        mIntent.setClass(mContext, IOrderDetailActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    // The tapped StoreModel goes back in the bundle together with the mode, under
                    // resultFor as the result code.
                    bundle.putSerializable("fghfhqjB62qVK", models.get(position));
                    bundle.putInt("w5mkio89666LS0MP7", resultFor);
                    mIntent.putExtras(bundle);
                    setResult(resultFor, mIntent);
                    finish();
                }
            }
        });
        currentLatitude = ShareDataUtils.getSharedStringData(mContext, "OjtWFKCd4lOyxLKR");
        currentLongitude = ShareDataUtils.getSharedStringData(mContext, "FRTY567526GoFyK");
        defaultBrandId = ShareDataUtils.getSharedStringData(mContext, "sdfsdf456tfhytryrty");
        currentCityName = ShareDataUtils.getSharedStringData(mContext, "xnP4CucsHrlGbwr0");
        // If either saved coordinate is missing or not a number, parsing throws and currentLatLng
        // stays null; the failure is only logged.
        try {
            currentLatLng = new LatLng(Double.valueOf(currentLatitude), Double.valueOf(currentLongitude));
        } catch (Exception e) {
            currentLatLng = null;
            Log.e(TAG, "当前位置坐标转换失败。");
        }
        // The label names the order currently shown, and the first load is sorted by distance, so
        // it starts at the distance label.
        btnSort.setText("离我最近");
        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the first response creates the adapter, taps do nothing.
                if (mAdapter == null) {
                    return;
                }
                // From distance order a tap sorts by level, highest first, and switches the label;
                // the next tap sorts by distance again. Both sorts reorder models in place.
                if (btnSort.getText().toString().equals("离我最近")) {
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
     * 门店按等级排序，降序
     */
    public class SortByLevelDesc implements Comparator<StoreModel> {
        @Override
        public int compare(StoreModel o1, StoreModel o2) {
            Log.w(TAG, o1.getLevel() + " o1:o2：" + o2.getLevel());
            // Returns -1 when o1 has the higher level, so levels 3 and 5 sort as 5, 3; equal levels give 0.
            return Double.compare(o2.getLevel(), o1.getLevel());
        }
    }

    /**
     * 门店按距离排序，升序
     */
    public class SortByDistanceAsc implements Comparator<StoreModel> {
        @Override
        public int compare(StoreModel o1, StoreModel o2) {
            // Returns 1 when o1 is farther, so distances 800 and 200 sort as 200, 800; equal ones give 0.
            return Double.compare(o1.getDistance(), o2.getDistance());
        }
    }

    @Override
    public void onLoad(PullableListView pullableListView) {
        // Called by the list when it wants more rows; passing currentPage fetches pages in order,
        // starting at 0.
        Log.i(TAG, " currentPage:" + currentPage);
        getStores(currentPage, pullableListView);
    }

    public void getStores(int pageIndex, final PullableListView pullableListView) {
        AsyncHttpClient client = new AsyncHttpClient();
        // GET of enabled stores for the saved city and brand, 20 per page, with the user's token
        // header.
        final String urlString = AppConfig.API_SERVER + "/mobile/store";
        client.addHeader("EVA-ACCESS-TOKEN", this.getUserToken());
        RequestParams requestParams = new RequestParams();
        requestParams.add("page_size", "20");
        requestParams.add("page_index", "" + pageIndex);
        requestParams.add("cityName", currentCityName);
        requestParams.add("brand_id", defaultBrandId);
        requestParams.add("status", "ENABLED");
        client.get(urlString, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The loading indicator is stopped first, so it ends even if the parsing below
                // throws.
                pullableListView.finishLoading();
                try {
                    String objStr = new String(responseBody);
                    if (AppConfig.IS_DEBUG) {
                        Log.w(TAG, urlString + "：" + objStr);
                    }

                    JSONObject merchantsObj = new JSONObject(objStr);
                    JSONArray merchantArr = merchantsObj.getJSONArray("pageItems");
                    if (merchantArr != null && merchantArr.length() > 0) {
                        // Each page is appended to models. Once the adapter exists, each store is
                        // also appended to it directly.
                        currentPage++;
                        for (int i = 0; i < merchantArr.length(); i++) {
                            StoreModel storeModel = JSONUtil.JSONToObj(merchantArr.getString(i), StoreModel.class);
                            if (storeModel != null) {
                                // Distance from currentLatLng to the store's coordinates, stored
                                // on the model so SortByDistanceAsc can order by it.
                                double k = DistanceUtil.getDistance(currentLatLng, new LatLng(storeModel.getLatitude(), storeModel.getLongitude()));
                                storeModel.setDistance(k);
                                models.add(storeModel);
                                if (mAdapter != null) {
                                    mAdapter.addItem(storeModel);
                                }
                                Log.e(TAG ,storeModel.getAddress() + " 距离:" + k + ":" + storeModel.getBrandName()+ ",long："+storeModel.getLongitude()+",lat："+storeModel.getLatitude());
                            }
                        }
                        // A page with fewer than 20 stores, the page size asked for, is taken as
                        // the last one, as is an empty page below, and load-more is hidden.
                        if (merchantArr.length() < 20) {
                            pullableListView.setLoadmoreVisible(false);
                        }
                    } else {
                        pullableListView.setLoadmoreVisible(false);
                    }
                    // Runs on the first response, even an empty one, since models is never null;
                    // later pages reach the adapter through addItem in arrival order and are not
                    // re-sorted here.
                    if (mAdapter == null && models != null) {
                        Collections.sort(models, new SortByDistanceAsc());
                        mAdapter = new StoresListAdapter(mContext, models);
                        lvOrdersList.setAdapter(mAdapter);
                    }
                } catch (Exception ex) {
                    // A malformed response is only logged; currentPage keeps any increment it
                    // already got, and stores parsed before the error stay in the list.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Stops the loading indicator and passes the body to UiHelper.baseOnFailure;
                // currentPage is unchanged, so the next load asks for the same page.
                pullableListView.finishLoading();
                UiHelper.baseOnFailure(mContext, responseBody);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page span under TAG; onResume starts it, so the two calls stay
        // paired.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }
}
