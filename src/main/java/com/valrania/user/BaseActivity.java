/*
 * Gives plain activities shared behaviour. At creation it copies the current order from
 * GlobalVariable into model, and getIntOrderType, the info button and the order refresh all read
 * that field. Subclasses call setTopTitle before BaseInitView to set up the title bar. They
 * override updateOrderInfoUi to react when getOwnerOrderDetail replaces the order, and they pair
 * showLoading with closeLoading around slow work. The stored token goes out as the
 * EVA-ACCESS-TOKEN header when bindPushClientId posts the push id, and a successful post opens the
 * user center.
 */
package com.valrania.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valrania.user.immediate.IOrderDetailActivity;
import com.valrania.user.model.ErrorModel;
import com.valrania.user.model.OrderModel;
import com.valrania.user.service.ApiResponseInterface;
import com.valrania.user.service.GlobalVariable;
import com.valrania.user.service.NetApiUtil;
import com.valrania.user.usercenter.UserCenterActivity;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.NetUtils;
import com.valrania.user.util.OrderUtil;
import com.valrania.user.util.ShareDataUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 基础启动
 */
public class BaseActivity extends Activity {
    /**
     * Built from the runtime class, so log lines carry the subclass name rather than this base
     * class.
     */
    private final String TAG = this.getClass().getSimpleName();
    public ImageButton ibtnInfo, ibtnTopLeft;
    public TextView tvBackTitle;
    /**
     * Holds the loading dialog, or null when there is none: showLoading creates it on demand and
     * closeLoading clears it.
     */
    Dialog dialog = null;
    /**
     * Starts as the order held globally at creation and may be null; getOwnerOrderDetail replaces
     * it with the refreshed order.
     */
    public OrderModel model;
    /**
     * Shown only when BaseInitView runs, so a later setTopTitle does not change text already on
     * screen.
     */
    private String title = "ValraNia";
    /**
     * Holds the time of the last back press in milliseconds. Starting at 0 makes the first press
     * always count as outside the two-second window.
     */
    private long exitTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the reference once, so a later change to the global is seen here only after
        // getOwnerOrderDetail assigns both.
        this.model = GlobalVariable.currentOrderModel;
    }

    /**
     * 获取订单服务类型，无订单时返回 1
     */
    public int getIntOrderType() {
        // Combines order type and service type through OrderUtil; with no order the fallback is 1.
        if (model != null)
            return OrderUtil.getIntOrderType(model.getOrderType(), model.getServiceType());
        return 1;
    }

    /**
     * 获取订单详情
     */
    public void getOwnerOrderDetail(String orderId) {
        // onStart and onFailure are empty, so a failed fetch leaves model and the UI as they were,
        // with no message.
        ApiResponseInterface apiResponseInterface = new ApiResponseInterface() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Object object) {
                OrderModel orderModel = (OrderModel) object;
                // A null result is ignored, which keeps the previous order.
                if (orderModel != null) {
                    // Both the global and this.model take the refreshed order, so the UI hook and
                    // the info button read it.
                    GlobalVariable.currentOrderModel = orderModel;
                    model = orderModel;
                    updateOrderInfoUi();
                }
            }

            @Override
            public void onFailure(ErrorModel errorModel) {

            }
        };
        // The request runs through NetApiUtil, and the answer comes back through the callbacks
        // above.
        NetApiUtil netApiUtil = new NetApiUtil(BaseActivity.this, apiResponseInterface);
        netApiUtil.getOrderInfo(orderId);
    }


    /**
     * 刷新订单状态后同步更新UI
     */
    public void updateOrderInfoUi() {

    }

    /**
     * Only stores the text; it must be called before BaseInitView to appear in the title bar.
     */
    public void setTopTitle(String title) {
        this.title = title;
    }

    /**
     * Must run after the content view is set. The layout needs ibtnBack and tvBackTitle, while
     * ibtnInfo is optional.
     */
    public void BaseInitView() {
        ibtnInfo = (ImageButton) findViewById(R.id.ibtnInfo);
        ibtnTopLeft = (ImageButton) findViewById(R.id.ibtnBack);
        tvBackTitle = (TextView) findViewById(R.id.tvBackTitle);
        tvBackTitle.setText(title);
        // Screens without an info button skip the detail link.
        if (ibtnInfo != null)
            ibtnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), IOrderDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Reads model when the click happens, so an order refreshed after BaseInitView
                    // is still what gets passed on.
                    bundle.putSerializable("i4444444444O0gf56jB62qVK", model);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        // The back button only finishes this activity.
        ibtnTopLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public String getUserToken() {
        // The token is read from shared preferences under a fixed key, and bindPushClientId sends
        // it as a request header.
        return ShareDataUtils.getSharedStringData(getApplicationContext(), "Os3J2PuS4WCQQlvqj");
    }

    /**
     * When offline it shows an alert and returns false; the caller decides whether to skip its
     * request.
     */
    public boolean netIsConnected() {
        boolean isConnected = NetUtils.isConnected(getApplicationContext());
        if (!isConnected)
            DialogHelper.Alert(getApplicationContext(), "请检查您的网络");
        return isConnected;
    }

    public String getUserName() {
        return ShareDataUtils.getSharedStringData(getApplicationContext(), "W4wM5Ya8vQ6Xd0hZz");
    }

    /**
     * Inflates the loading layout, starts the animation on its image, and sets the message. The
     * dialog is not cancelable, so the back key cannot close it; only closeLoading does.
     */
    private Dialog createLoadingDialog(Context context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.cl_dialog_loading, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,
                R.anim.loading1);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        tipTextView.setText(msg);

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);
        // The dialog gets the dialog_view child of the inflated view, stretched to fill the
        // window.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        return loadingDialog;

    }

    /**
     * Reuses a dialog that exists and has not been closed, so repeated calls build no second
     * dialog.
     */
    public void showLoading() {
        if (dialog == null)
            dialog = createLoadingDialog(BaseActivity.this, "正在加载中....");
        dialog.show();
    }

    /**
     * Clears the field so the next showLoading builds a new dialog; with no dialog this does
     * nothing.
     */
    public void closeLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    protected void updateDistanceUI(final int distance, final int gotoTimes) {

    }

    /**
     * Example: with exitTime 0, a press at 10000 ms alerts and stores 10000. A press at 11500
     * differs by 1500, which is not over 2000, so the app exits. A press at 12500 instead differs
     * by 2500 and only alerts again.
     */
    protected void existApp() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            DialogHelper.Alert(getApplicationContext(), "再按一次退出");
            exitTime = System.currentTimeMillis();
        } else {
            // The home screen comes forward first, then the process is killed.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Uses the push id saved in preferences. If there is none, it initializes the push SDK and
     * asks it directly.
     */
    public void bindPushClientId(final Context mContext) {
        String gtClientId = ShareDataUtils.getSharedStringData(mContext, "1d456fgdfS6W00");
        // The receiver stores the id only after initializing, so the SDK is asked for it; with
        // no id yet nothing is bound and the user logs in again later.
        if (StringUtils.isEmpty(gtClientId)) {
            PushManager.getInstance().initialize(this.getApplicationContext());
            gtClientId = PushManager.getInstance().getClientid(this.getApplicationContext());
            if (StringUtils.isEmpty(gtClientId)) {
                DialogHelper.Alert(mContext, "推送服务尚未就绪，请稍后重新登录");
                return;
            }
        }
        // For an id abc the body becomes {"clientId":"abc"}.
        String jsonStr = "{\"clientId\":" + "\"" + gtClientId + "\"}";
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        HttpEntity jsonEntity;
        try {
            // If the body cannot be built, the method returns without an alert.
            jsonEntity = new StringEntity(jsonStr);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        String urlString = AppConfig.API_SERVER + "/mobile/owner/client-id";
        // The post is asynchronous, so this method returns before either callback runs.
        client.post(mContext, urlString, jsonEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e(TAG, "个推推送ID绑定成功");
                Intent intent = new Intent();
                intent.setClass(mContext, UserCenterActivity.class);
                intent.putExtra("from", "login");
                // CLEAR_TOP drops any activities above an existing user center. finish then closes
                // this screen behind it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A null body makes new String throw; catching it lets the alert below still show.
                try {
                    String objStr = new String(responseBody);
                    Log.e(TAG, "gettui " + objStr);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                DialogHelper.Alert(mContext, "推送ID绑定失败，请重新登录");
            }
        });
    }
}
