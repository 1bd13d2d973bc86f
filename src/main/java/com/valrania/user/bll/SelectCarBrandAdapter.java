/*
 * Lists brands as item_select_car_brand rows and puts a letter header on the first row of each
 * sort letter. A section is the first char of getSortLetters, read as an int.
 * getPositionForSection scans from the top for the first row with that char, so the list must be
 * sorted by letter for each letter's rows to sit together under one header. When showIcon is true,
 * the logo is loaded through one shared KJBitmap, with car_default shown when loading fails.
 */
package com.valrania.user.bll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrania.user.R;
import com.valrania.user.model.CarModel;

import org.kymjs.kjframe.KJBitmap;

import java.util.List;

/**
 * 品牌列表（按拼音首字母排序）：the first brand of each letter carries the letter as a header;
 * getPositionForSection lets the SideBar jump to a letter. Logos are shown when showIcon is true.
 */
public class SelectCarBrandAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CarModel> mItems;
    private boolean showIcon;
    private KJBitmap kjBitmap = new KJBitmap();

    public SelectCarBrandAdapter(Context context, List<CarModel> mItems, boolean showIcon) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = mItems;
        this.showIcon = showIcon;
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

    /** The sort letter (as a char) of the row at position. */
    public int getSectionForPosition(int position) {
        // Returns the char's code, so "B" gives 66. An empty sort-letter string would throw here.
        return mItems.get(position).getSortLetters().charAt(0);
    }

    /** The first row whose sort letter is section, or -1. */
    public int getPositionForSection(int section) {
        // A linear scan from the top, so it returns the earliest match, and its cost grows with
        // the length of the list.
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        // -1 tells the caller that no brand has that letter.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_select_car_brand, parent, false);
        }
        CarModel model = mItems.get(position);
        TextView tvLetter = (TextView) convertView.findViewById(R.id.tvLetter);
        // A row shows the header only when it is the first row of its letter. For example, with
        // rows A, A, B, rows 0 and 2 show A and B and row 1 hides its letter.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            tvLetter.setVisibility(View.VISIBLE);
            tvLetter.setText(model.getSortLetters());
        } else {
            tvLetter.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tvName)).setText(model.getTitle());
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
        // Visibility is set in both branches because rows are recycled.
        if (showIcon) {
            ivIcon.setVisibility(View.VISIBLE);
            kjBitmap.displayWithErrorBitmap(ivIcon, model.getIcon(), R.drawable.car_default);
        } else {
            ivIcon.setVisibility(View.GONE);
        }
        return convertView;
    }
}
