/*
 * Shows each IconKeyValueModel as an IconTexts row, with its icon resource, its title as the name
 * and its description. Rows are built in code rather than inflated, and a recycled view is reused
 * only when it is already an IconTexts. A null list shows no rows.
 */
package com.valrania.user.bll;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrania.user.control.IconTexts;
import com.valrania.user.model.IconKeyValueModel;

import java.util.List;

/**
 * 订单地点（取车、保养、还车）列表：one IconTexts row per point, with its icon, title and address.
 */
public class OrderPositionListViewAdapter extends BaseAdapter {
    private List<IconKeyValueModel> mItems;
    private Context mContext;

    public OrderPositionListViewAdapter(Context context, List<IconKeyValueModel> mItems) {
        this.mContext = context;
        // Kept as given, not copied.
        this.mItems = mItems;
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
        // The instanceof test both guards the cast and handles a null convertView, which gets a
        // new IconTexts.
        IconTexts view = convertView instanceof IconTexts ? (IconTexts) convertView : new IconTexts(mContext);
        IconKeyValueModel model = mItems.get(position);
        view.setIconImageResource(model.getIcon());
        view.setName(model.getTitle());
        view.setDescription(model.getDescription());
        return view;
    }
}
