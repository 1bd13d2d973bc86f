/*
 * Lists stores as item_stores_list rows. Each row shows the name, the brand in brackets before the
 * address, a star rating from getLevel and a distance text. The adapter owns a private copy of its
 * rows: the constructor and setItems copy the given list, and addItem appends only to that copy.
 * The static bindStore does the row filling, so other code in this package can fill the same views
 * inside a layout that includes them.
 */
package com.valrania.user.bll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valrania.user.R;
import com.valrania.user.model.StoreModel;
import com.valrania.user.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店列表：name, brand, address, rating and distance of each store. The adapter keeps its own
 * copy of the rows, so the screen's list and addItem never add a store twice.
 */
public class StoresListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Never null, because setItems always builds a new list.
     */
    private List<StoreModel> mItems = new ArrayList<>();

    public StoresListAdapter(Context context, List<StoreModel> items) {
        this.mInflater = LayoutInflater.from(context);
        // Goes through setItems, so construction and later reloads copy the list in the same way.
        setItems(items);
    }

    public void setItems(List<StoreModel> items) {
        // Replaces the list rather than clearing it, so the list passed in earlier is never
        // modified.
        mItems = new ArrayList<>();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItem(StoreModel item) {
        // Only the adapter's copy grows; the caller's list stays as it was.
        mItems.add(item);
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
            convertView = mInflater.inflate(R.layout.item_stores_list, parent, false);
        }
        bindStore(convertView, mItems.get(position));
        return convertView;
    }

    /** Fills the store part of a row (item_stores_list, also used inside item_book_stores_list). */
    static void bindStore(View view, StoreModel model) {
        ((TextView) view.findViewById(R.id.tvName)).setText(model.getName());
        // A null brand adds nothing. Otherwise brand X and address Y give "[X] Y".
        String brand = model.getBrandName() == null ? "" : "[" + model.getBrandName() + "] ";
        ((TextView) view.findViewById(R.id.tvAddress)).setText(brand + model.getAddress());
        ((RatingBar) view.findViewById(R.id.rbStoreScore)).setRating((float) model.getLevel());
        ((TextView) view.findViewById(R.id.tvDistance)).setText(CommonUtil.distanceKmStr((int) model.getDistance()));
    }
}
