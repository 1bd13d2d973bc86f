/*
 * Shows maintenance items as item_maintenance_item cells and colours the marked ones. In mode 1
 * the first packageCount cells are the package items: they are always marked and disabled, and any
 * extras follow them. In other modes every cell is enabled and is marked only when
 * GlobalVariable.tempAllSelectedMaintenance contains its item. The adapter copies the lists it is
 * given, but it reads the shared selection list on every getView, so code that changes that list
 * must call notifyDataSetChanged to see the new colours.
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
import com.valrania.user.service.GlobalVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * 保养项目格子。mode 1: the chosen package's items (always included) followed by the extra items
 * chosen so far; mode -1: the extra items on offer. A cell is marked when its item is in
 * GlobalVariable.tempAllSelectedMaintenance, and in mode 1 also when it belongs to the package.
 * In mode 1 the package's cells take no taps: only the extras can be tapped off.
 */
public class MaintenanceItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Always a list owned by the adapter, and never null.
     */
    private List<StoreMaintenanceModel> mItems = new ArrayList<>();
    private int mode;
    /**
     * The number of leading rows that belong to the package. It is 0 outside mode 1.
     */
    private int packageCount;

    public MaintenanceItemAdapter(Context context, List<StoreMaintenanceModel> items, int mode) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mode = mode;
        if (items != null) {
            mItems.addAll(items);
        }
        // In mode 1 every item given to the constructor counts as a package item. For example, 4
        // items give packageCount 4 and all four cells locked.
        packageCount = mode == 1 ? mItems.size() : 0;
    }

    /** Shows the package's items, then the chosen extras that are not in the package. */
    public void addItems(List<StoreMaintenanceModel> packageItems, List<StoreMaintenanceModel> selectedItems) {
        // A new list rather than clear(), so the earlier list is dropped whole.
        mItems = new ArrayList<>();
        if (packageItems != null) {
            mItems.addAll(packageItems);
        }
        // Taken before the extras are appended, so the positions below it are exactly the package
        // items.
        packageCount = mItems.size();
        if (selectedItems != null) {
            for (StoreMaintenanceModel model : selectedItems) {
                // Skips an extra that is already in the list, using contains and therefore equals.
                // For example, package [A,B] with selected [B,C] gives [A,B,C] and packageCount 2.
                if (!mItems.contains(model)) {
                    mItems.add(model);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Must agree with isEnabled: in mode 1 some cells are disabled, so the list view must not
        // treat all of them as enabled.
        return mode != 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // For example, in mode 1 with packageCount 2, positions 0 and 1 ignore taps and positions
        // from 2 onward respond. In any other mode every position responds.
        return mode != 1 || position >= packageCount;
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
            convertView = mInflater.inflate(R.layout.item_maintenance_item, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        StoreMaintenanceModel model = mItems.get(position);
        tvName.setText(model.getName());
        // Read again each time a cell is bound, from the shared selection list.
        boolean marked = GlobalVariable.tempAllSelectedMaintenance.contains(model)
                || (mode == 1 && position < packageCount);
        tvName.setBackgroundColor(mContext.getResources().getColor(marked ? R.color.views_item_selected_bg : R.color.views_item_bg));
        tvName.setTextColor(mContext.getResources().getColor(marked ? R.color.views_accent : R.color.views_text));
        return convertView;
    }
}
