/*
 * Adapts a list of dates in epoch milliseconds. getView turns each date into its day of month and
 * a Chinese weekday name, then paints every cell in the same plain style. Cells earlier than
 * firstDate are faded to alpha 0.4. Because the style is reset on every bind, a recycled cell
 * loses any highlight the screen added.
 */
package com.valrania.user.bll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrania.user.R;

import java.util.Calendar;
import java.util.List;

/**
 * 预约日期格子（WeekDateHorizontalScrollView）：day of month and weekday of each date. Days before
 * the first bookable one are greyed out; the screen marks the chosen day itself.
 */
public class BookStoreDateWeekItemAdapter extends BaseAdapter {
    /**
     * Indexed by DAY_OF_WEEK - 1: Calendar.SUNDAY is 1 and maps to index 0 (周日), and Saturday (7)
     * maps to index 6.
     */
    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Long> mDates;
    private long firstDate;

    public BookStoreDateWeekItemAdapter(Context context, List<Long> dates, long firstDate) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDates = dates;
        this.firstDate = firstDate;
    }

    @Override
    public int getCount() {
        return mDates.size();
    }

    @Override
    public Object getItem(int position) {
        return mDates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_book_store_date_week, parent, false);
        }
        // Uses the device's default time zone, so the day shown is the local day of that instant.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mDates.get(position));
        TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
        TextView tvWeek = (TextView) convertView.findViewById(R.id.tvWeek);
        tvDate.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        tvWeek.setText(WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1]);

        // Every style part is reset here because convertView may be a recycled, highlighted cell.
        int color = mContext.getResources().getColor(R.color.week_n);
        convertView.findViewById(R.id.llWeekBox).setBackgroundResource(R.drawable.x_week_border_radios_n);
        tvDate.setTextColor(color);
        tvWeek.setTextColor(color);
        convertView.findViewById(R.id.vLine).setBackgroundColor(color);
        // A strict millisecond comparison: a date equal to firstDate stays opaque, and only
        // earlier ones fade.
        convertView.setAlpha(mDates.get(position) < firstDate ? 0.4f : 1f);
        return convertView;
    }
}
