/*
 * Lists StoreMaintenanceModel items as item_mainenace_price rows. Each row has the name and, only
 * when the adapter was built with showPrice true, the price formatted by
 * FormatUtil.doubleToStrFormat2 and followed by 元. Rows are recycled through a ViewHolder kept in
 * the row's tag, so findViewById runs only when a row is first inflated. The list is the caller's
 * own, and a null list shows no rows.
 */
package com.valrania.user.bll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrania.user.R;
import com.valrania.user.model.StoreMaintenanceModel;
import com.valrania.user.util.FormatUtil;

import java.util.List;

/**
 * 保养项目价格列表：one row per item with its name; the price is shown only for items charged one
 * by one (showPrice true), not for the items of the package, whose price is the package's.
 */
public class MainenacePriceItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<StoreMaintenanceModel> mItems;
    /**
     * Set once in the constructor and applied the same way to every row.
     */
    private boolean showPrice;

    public MainenacePriceItemAdapter(Context context, List<StoreMaintenanceModel> mItems, boolean showPrice) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = mItems;
        this.showPrice = showPrice;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data is given.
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_mainenace_price, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            // A recycled row hands back its views through getTag instead of repeating the lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StoreMaintenanceModel model = mItems.get(position);
        holder.tvName.setText(model.getName());
        // Visibility is set in both branches, because a recycled row keeps whatever its last
        // binding left.
        if (showPrice) {
            holder.tvPrice.setVisibility(View.VISIBLE);
            holder.tvPrice.setText(FormatUtil.doubleToStrFormat2(model.getPrice()) + "元");
        } else {
            holder.tvPrice.setVisibility(View.GONE);
        }
        return convertView;
    }

    final class ViewHolder {
        public TextView tvName;
        public TextView tvPrice;
    }
}
