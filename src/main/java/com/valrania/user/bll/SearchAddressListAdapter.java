/*
 * Shows AddressModel entries as item_search_address rows, each with the name and, when showAddress
 * is true, the street address below it. The adapter shares the caller's list rather than copying
 * it. clearData therefore empties the caller's list as well, and items the caller adds appear at
 * the next notifyDataSetChanged.
 */
package com.valrania.user.bll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrania.user.R;
import com.valrania.user.model.AddressModel;

import java.util.List;

/**
 * 地址搜索结果和历史：the place name of each address, with its street address below when
 * showAddress is true. It shows the screen's own list, so clearData empties that list too.
 */
public class SearchAddressListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<AddressModel> mItems;
    /**
     * Set once in the constructor. It decides for every row whether tvAddress is shown.
     */
    private boolean showAddress;

    public SearchAddressListAdapter(Context context, List<AddressModel> mItems, boolean showAddress) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = mItems;
        this.showAddress = showAddress;
    }

    public void clearData() {
        // A null list is skipped, but the refresh still runs and the adapter shows zero rows.
        if (mItems != null) {
            mItems.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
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
            convertView = mInflater.inflate(R.layout.item_search_address, parent, false);
        }
        AddressModel model = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(model.getName());
        TextView tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
        tvAddress.setText(model.getAddress());
        // Set on every bind, because a recycled row may come from any position.
        tvAddress.setVisibility(showAddress ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
