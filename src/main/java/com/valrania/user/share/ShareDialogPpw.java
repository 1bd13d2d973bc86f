/*
 * Builds a full-width share popup from util_share_popup: a four-cell grid whose clicks go straight
 * to the caller's listener, and a cancel button that closes it. The caller shows it with
 * showAtLocation and may check isShowing or call dismiss; all three pass through to the one
 * PopupWindow built in the constructor.
 */
package com.valrania.user.share;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.valrania.user.R;

/**
 * 分享弹出框。点击的位置交给调用者的监听：0 微信，1 朋友圈，2 QQ，3 QQ空间；
 * 调用者据此用 ShareAction 分享。
 * It wraps a PopupWindow instead of extending it: callers pass findViewById(...) straight to
 * showAtLocation, which is ambiguous against PopupWindow's hidden IBinder overload.
 */
public class ShareDialogPpw {
    private final PopupWindow popupWindow;

    public ShareDialogPpw(Activity context, AdapterView.OnItemClickListener itemClickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.util_share_popup, null);
        GridView gvShare = (GridView) view.findViewById(R.id.gvUtilShare);
        // The listener gets the array index as its position, so the order of these labels must
        // match the caller's 0 to 3 mapping.
        gvShare.setAdapter(new ArrayAdapter<String>(context, R.layout.util_share_item,
                new String[]{"微信", "朋友圈", "QQ", "QQ空间"}));
        gvShare.setOnItemClickListener(itemClickListener);
        view.findViewById(R.id.btnUtilShareCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The final true makes the popup focusable, so it takes input until it is dismissed.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // 有背景时点击外部才会关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
