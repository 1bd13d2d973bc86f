/*
 * Binds a list of CarModel to item_cars_list rows. Each row shows the brand and model name, shows
 * tvDefault only for the default car, and loads the car photo through one shared KJBitmap. The
 * adapter keeps the caller's list itself rather than a copy, so addItem appends to that same list
 * and then refreshes the view.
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
 * 我的车库列表：picture, brand and model of each car, and a mark on the default one.
 */
public class CarsListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The caller's list, not a copy. It must not be null, since getCount reads its size without a
     * check.
     */
    private List<CarModel> mItems;
    /**
     * One loader, created with the adapter and used for every row.
     */
    private KJBitmap kjBitmap = new KJBitmap();

    public CarsListAdapter(Context context, List<CarModel> items) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = items;
    }

    public void addItem(CarModel item) {
        // The caller sees the new car in its own list too. notifyDataSetChanged makes the list
        // view redraw.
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
            // A row is inflated only when no recycled row is given. Every field below is rewritten
            // each time, so a reused row shows nothing of its previous car.
            convertView = mInflater.inflate(R.layout.item_cars_list, parent, false);
        }
        CarModel model = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(model.getBrandName() + " " + model.getCarModelName());
        // GONE rather than INVISIBLE, so the mark takes no space in the rows of other cars.
        convertView.findViewById(R.id.tvDefault).setVisibility(model.isDefault() ? View.VISIBLE : View.GONE);
        // car_default is shown when the photo from getFullAvatarUrl cannot be loaded.
        kjBitmap.displayWithErrorBitmap((ImageView) convertView.findViewById(R.id.ivCarPhoto),
                model.getFullAvatarUrl(), R.drawable.car_default);
        return convertView;
    }
}
