/*
 * Adapts a private copy of a store list. getView binds the store fields through
 * StoresListAdapter.bindStore and rebuilds the row of slices from nothing each time. A slice click
 * stamps the slice with GlobalVariable.selectedBookingYearMonthDay and starts
 * ApplicationMaintenanceActivity with orderType 2. The store and the slice travel in the bundle
 * under two keys that the receiving screen has to read back.
 */
package com.valrania.user.bll;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrania.user.R;
import com.valrania.user.model.StoreBookingTimeSliceModel;
import com.valrania.user.model.StoreModel;
import com.valrania.user.puborder.ApplicationMaintenanceActivity;
import com.valrania.user.service.GlobalVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约门店列表：each store of the chosen day with its free time slices. Tapping a slice books it:
 * ApplicationMaintenanceActivity opens as a booking (orderType 2) for that store and slice.
 */
public class BookStoresListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<StoreModel> mItems = new ArrayList<>();

    public BookStoresListAdapter(Context context, List<StoreModel> items) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        setItems(items);
    }

    /**
     * Copies the list, so later changes to the caller's list do not show until setItems is called
     * again. A null list gives an empty adapter.
     */
    public void setItems(List<StoreModel> items) {
        mItems = new ArrayList<>();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_book_stores_list, parent, false);
        }
        final StoreModel store = mItems.get(position);
        StoresListAdapter.bindStore(convertView, store);
        LinearLayout llSlices = (LinearLayout) convertView.findViewById(R.id.llSlices);
        // The row may be recycled, so slices from its previous store are removed first.
        llSlices.removeAllViews();
        List<StoreBookingTimeSliceModel> slices = store.getTimeSlices();
        // A null or empty slice list shows one disabled "fully booked" entry with no click
        // listener, and returns early.
        if (slices == null || slices.isEmpty()) {
            TextView tvNone = (TextView) mInflater.inflate(R.layout.item_book_time_slice, llSlices, false);
            tvNone.setText("当日已约满");
            tvNone.setEnabled(false);
            llSlices.addView(tvNone);
            return convertView;
        }
        for (final StoreBookingTimeSliceModel slice : slices) {
            TextView tvSlice = (TextView) mInflater.inflate(R.layout.item_book_time_slice, llSlices, false);
            // The label is the start and end time joined by a hyphen, as the model returns them.
            tvSlice.setText(slice.getStartTime() + "-" + slice.getEndTime());
            tvSlice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The slices come with the day's list, so the day picked in the strip is theirs.
                    slice.setYearMonthDay(GlobalVariable.selectedBookingYearMonthDay);
                    Intent intent = new Intent();
                    intent.setClass(mContext, ApplicationMaintenanceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderType", 2);
                    // Store and slice travel as Serializable extras; the booking screen needs
                    // these exact keys and orderType 2.
                    bundle.putSerializable("fghfhqjB62qVK", store);
                    bundle.putSerializable("s3df55dss6df76h8gfh", slice);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
            llSlices.addView(tvSlice);
        }
        return convertView;
    }
}
