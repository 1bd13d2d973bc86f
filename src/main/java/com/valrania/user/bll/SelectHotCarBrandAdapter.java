/*
 * Feeds the horizontal list of popular brands. Each CarModel becomes an item_select_hot_car_brand
 * cell with its title and its logo from getIcon, loaded through one shared KJBitmap, with
 * car_default shown when loading fails. The caller's list is used as given: a null list gives no
 * cells, and a changed list shows only after notifyDataSetChanged.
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
 * 热门品牌（HorizontalListView）：logo over name for each brand.
 */
public class SelectHotCarBrandAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CarModel> mItems;
    /**
     * Shared by all cells for the life of the adapter.
     */
    private KJBitmap kjBitmap = new KJBitmap();

    public SelectHotCarBrandAdapter(Context context, List<CarModel> mItems) {
        this.mInflater = LayoutInflater.from(context);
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
        if (convertView == null) {
            // Inflated only when no cell is recycled. Title and logo are rebound every time, so a
            // reused cell takes the new brand's text and image.
            convertView = mInflater.inflate(R.layout.item_select_hot_car_brand, parent, false);
        }
        CarModel model = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(model.getTitle());
        kjBitmap.displayWithErrorBitmap((ImageView) convertView.findViewById(R.id.ivIcon), model.getIcon(), R.drawable.car_default);
        return convertView;
    }
}
