/*
 * Lists RecommendMainenanceItemModel entries, each with a check box, a name and a price followed
 * by 元. The checked state is kept outside the views, in the static position-to-flag map that
 * getIsSelected returns. The constructor replaces that map with a new one holding false for each
 * position, getView sets each box from it, and the screen changes a flag together with the box it
 * reaches through the ViewHolder tag. Because the map is static, building a second adapter resets
 * the flags the first one reads.
 */
package com.valrania.user.bll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valrania.user.R;
import com.valrania.user.model.RecommendMainenanceItemModel;
import com.valrania.user.util.FormatUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 推荐保养项（多选）：name, price and a check box per item. Which rows are checked is kept in the
 * static map getIsSelected(), position to flag, filled with false for every row by the
 * constructor; the screen toggles it and reads it back.
 */
public class RecommendMaintenancesListAdapter extends BaseAdapter {
    /**
     * Keyed by row position, so it only matches the list as it was when the adapter was built.
     */
    private static HashMap<Integer, Boolean> isSelected = new HashMap<>();
    private LayoutInflater mInflater;
    private List<RecommendMainenanceItemModel> mItems;

    public RecommendMaintenancesListAdapter(Context context, List<RecommendMainenanceItemModel> mItems) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = mItems;
        // A new map each time, so a fresh adapter starts with no row checked. A map reference
        // taken earlier from getIsSelected is then no longer the live one.
        isSelected = new HashMap<>();
        // Sized through getCount, so a null list leaves the map empty.
        for (int i = 0; i < getCount(); i++) {
            isSelected.put(i, false);
        }
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        // Returns the live map, not a copy. Writes through it change what getView shows at the
        // next redraw.
        return isSelected;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_recommend_maintenance, parent, false);
            holder = new ViewHolder();
            holder.cbItem = (CheckBox) convertView.findViewById(R.id.cbItem);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecommendMainenanceItemModel model = mItems.get(position);
        holder.tvName.setText(model.getName());
        holder.tvPrice.setText(FormatUtil.doubleToStrFormat2(model.getPrice()) + "元");
        // Boolean.TRUE.equals treats a missing key, which returns null, as unchecked, for example
        // a position beyond the map's size.
        holder.cbItem.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
        return convertView;
    }

    /** The tag of every row; the screen toggles cbItem through it. */
    public static class ViewHolder {
        /**
         * Set from the map on every bind, so a change made only to the box is overwritten unless
         * the map is changed too.
         */
        public CheckBox cbItem;
        public TextView tvName;
        public TextView tvPrice;
    }
}
