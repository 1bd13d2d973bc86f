/*
 * Fetches a signed Alipay order for the order id in the launching intent, then lets the user start
 * the payment and shows its outcome. onCreate posts to the server's prepay endpoint, and onSuccess
 * parses the JSON reply into the shared model field. pay reads that model, calls PayTask on a
 * worker thread and sends the raw result to mHandler, which runs on the main thread and picks a
 * toast by status code. pay only proceeds after the prepay reply has been parsed; before that it
 * shows a warning dialog that closes the activity.
 */
package com.valrania.user.pay.alipay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valrania.user.BaseActivity;
import com.valrania.user.R;
import com.valrania.user.model.AliPrepayModel;
import com.valrania.user.util.AppConfig;

import org.apache.http.Header;
import org.json.JSONObject;

public class PayDemoActivity extends BaseActivity {

    /**
     * Message codes for mHandler: 1 carries the string returned by PayTask.pay, 2 carries the
     * Boolean from check.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private final String TAG = PayDemoActivity.class.getSimpleName();
    /**
     * Stays null until a prepay reply parses fully; pay reads it later from a worker thread.
     */
    AliPrepayModel model;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Only status 9000 closes the activity; 8000 and any other status leave it
                        // open.
                        Toast.makeText(PayDemoActivity.this, "支付成功", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayDemoActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(PayDemoActivity.this, "支付失败，请稍候再试",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // msg.obj is a Boolean here, so the toast ends in true or false.
                    Toast.makeText(PayDemoActivity.this, "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_main);
        // If the extra is missing this is null, and string concatenation puts the text null into
        // the URL.
        String orderId = getIntent().getStringExtra("orderId");
        getAlipayPrepayInfo(orderId);
    }

    public void getAlipayPrepayInfo(String orderId) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Example: orderId 42 gives API_SERVER + /pay/alipay/42/prepay.
        final String urlString = AppConfig.API_SERVER + "/pay/alipay/" + orderId
                + "/prepay";
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        client.post(urlString, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                try {
                    // Decoded with the platform default charset.
                    String objStr = new String(response);
                    // An empty body leaves model untouched, so pay keeps showing the warning
                    // dialog.
                    if (!StringUtils.isEmpty(objStr)) {
                        if (AppConfig.IS_DEBUG) {
                            Log.w(TAG, urlString + " getOrderInfo:" + objStr);
                        }
                        JSONObject jObj = new JSONObject(objStr);
                        // getString throws if any of the five keys is missing; the catch below
                        // then leaves model as it was.
                        String signedString = jObj.getString("signedString");
                        String it_b_pay = jObj.getString("it_b_pay");
                        String seller_id = jObj.getString("seller_id");
                        String total_fee = jObj.getString("total_fee");
                        String partner = jObj.getString("partner");
                        // The model is assigned only after every field has parsed, so a partial
                        // reply never replaces it.
                        model = new AliPrepayModel();
                        model.setIt_b_pay(it_b_pay);
                        model.setSeller_id(seller_id);
                        model.setTotal_fee(total_fee);
                        model.setPartner(partner);
                        model.setSignedString(signedString);
                        Log.w(TAG, " 000 orderStr：" + signedString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves model unchanged, so pay falls into its warning dialog.
            @Override
            public void onFailure(int i, Header[] headers, byte[] errorResponse, Throwable error) {

            }
        });
    }

    /**
     * Runs the Alipay payment on a background thread and posts its result to the handler.
     */
    public void pay(View v) {
        // Covers a tap before the prepay reply has arrived, and a reply with an empty partner;
        // confirming the dialog closes the activity.
        if (model == null || TextUtils.isEmpty(model.getPartner())) {
            new AlertDialog.Builder(this).setTitle("警告")
                    .setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            finish();
                        }
                    }).show();
            return;
        }
        model.getSignedString();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayDemoActivity.this);
                // PayTask.pay blocks until the payment flow ends, which is why it runs on this
                // thread and not the main one.
                String result = alipay.pay(model.getSignedString(), true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The handler moves the result back to the main thread, where the toast and finish
                // run.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Posts the account check result (always false) to the handler on a background thread.
     */
    public void check(View v) {
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(PayDemoActivity.this);
                boolean isExist = false;
                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();

    }

    /**
     * get the sdk version. 获取SDK版本号
     */
    public void getSDKVersion() {
        // Unlike pay, this runs on the calling thread, and the version only appears as a toast.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }
}
