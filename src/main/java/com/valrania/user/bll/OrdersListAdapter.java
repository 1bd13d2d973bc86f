/*
 * Binds OrderTempModel entries to item_orders_list rows. The car text joins the brand, category
 * and type names; getStatusText turns the status code into a label; the package and creation time
 * are shown as given, and the payment is followed by 元. The adapter keeps the list it was given
 * and uses an empty list for null, so addItem appends to the caller's list whenever there is one.
 */
package com.valrania.user.bll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrania.user.R;
import com.valrania.user.model.OrderTempModel;
import com.valrania.user.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单列表：car, package, amount, status and creation time of each order. The rows are the list
 * given; addItem appends to it.
 */
public class OrdersListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<OrderTempModel> mItems;

    public OrdersListAdapter(Context context, List<OrderTempModel> items) {
        this.mInflater = LayoutInflater.from(context);
        // A null argument gets a fresh list, so getCount and addItem never meet null.
        this.mItems = items != null ? items : new ArrayList<OrderTempModel>();
    }

    public void addItem(OrderTempModel item) {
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
        // Every field is rewritten below, so a recycled row keeps nothing of the earlier order.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_orders_list, parent, false);
        }
        OrderTempModel model = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.tvCarInfo)).setText(
                model.getBrandName() + " " + model.getCategoryName() + " " + model.getCarTypeName());
        ((TextView) convertView.findViewById(R.id.tvOrderStatus)).setText(getStatusText(model.getOrderStatus()));
        ((TextView) convertView.findViewById(R.id.tvPackage)).setText(model.getMaintenancePackage());
        ((TextView) convertView.findViewById(R.id.tvPayment)).setText(FormatUtil.doubleToStrFormat2(model.getPayment()) + "元");
        ((TextView) convertView.findViewById(R.id.tvOrderDate)).setText(model.getTimeCreated());
        return convertView;
    }

    /** 订单状态文字 (AppEnum.OrderStatus). */
    private static String getStatusText(String status) {
        // Returns an empty text for null, because switching on a null String throws
        // NullPointerException.
        if (status == null) {
            return "";
        }
        switch (status) {
            case "CANCEL": return "已取消";
            case "CANCEL_WAITING": return "取消中";
            case "NEW": return "等待接单";
            case "OCCUPIED": return "司机已接单";
            case "BOOK_OCCUPIED": return "已预约";
            case "DELIVERING": return "送车中";
            case "MAINTAINING": return "保养中";
            case "MAINTAIN_OVER": return "保养完毕";
            case "PAID": return "已付款";
            // Falls through, so DRIVER_REPORTED shows the same 还车中 label as RETURN.
            case "DRIVER_REPORTED":
            case "RETURN": return "还车中";
            case "DRIVER_ARRIVED": return "司机已还车";
            case "ARRIVED": return "已收车";
            case "COMMENTED": return "已评价";
            // An unknown code is shown as the raw code itself: "FOO" appears as FOO.
            default: return status;
        }
    }
}
