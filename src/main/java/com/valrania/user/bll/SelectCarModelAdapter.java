/*
 * Lists car series, models or years in the same item_select_car_brand layout that brands use. Each
 * row shows only the title and, when showIcon is true, the picture from getFullAvatarUrl, with
 * car_default shown when loading fails. The caller's list is kept as given, and a null list shows
 * no rows.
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
 * 车系、车型、年款列表：the title of each entry, with its picture when showIcon is true.
 */
public class SelectCarModelAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CarModel> mItems;
    private boolean showIcon;

    public SelectCarModelAdapter(Context context, List<CarModel> mItems, boolean showIcon) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_select_car_brand, parent, false);
            // The layout's letter header is hidden once, when the row is inflated. Nothing here
            // shows it again, so recycled rows keep it hidden.
            convertView.findViewById(R.id.tvLetter).setVisibility(View.GONE);
        }
        CarModel model = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(model.getTitle());
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
        // Visibility is set in both branches, because a recycled row keeps its last state.
        if (showIcon) {
            ivIcon.setVisibility(View.VISIBLE);
            new KJBitmap().displayWithErrorBitmap(ivIcon, model.getFullAvatarUrl(), R.drawable.car_default);
        } else {
            ivIcon.setVisibility(View.GONE);
        }
        return convertView;
    }
}
