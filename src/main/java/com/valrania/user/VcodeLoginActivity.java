/*
 * Logs in with an SMS code. The user asks for a code (sendAuthCode), and a TimeCount locks the
 * button for 60 seconds. The phone and code then go to the validate endpoint, and the reply picks
 * the next step: success opens the register dialog, DUPLICATE_ACCOUNT_ID logs in at once through
 * LoginActivity.postLogin with the code as secret, and PASSWORD_NOT_INITIALIZE opens the
 * set-password dialog. A Baidu LocationClient started in onCreate saves longitude, latitude and
 * city to shared preferences, and checkAccount reads the city back for the register dialog, so the
 * dialog only gets a city after a fix has been saved. onDestroy stops both the location client and
 * the countdown.
 */
package com.valrania.user;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.trinea.android.common.util.StringUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valrania.user.bll.UiHelper;
import com.valrania.user.blur.NoExistUserRegDialogFragment;
import com.valrania.user.blur.SettingPasswordDialogFragment;
import com.valrania.user.model.ErrorModel;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.RegExpUtils;
import com.valrania.user.util.ShareDataUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 验证码登录：先验证手机号和验证码（POST /mobile/auth/validate）。新号码弹出设置密码并注册的对话框，
 * 没有密码的账号弹出设置密码对话框，已有账号直接用验证码登录。
 */
public class VcodeLoginActivity extends BaseAppCompatActivity {
    /**
     * Built from the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    public Context mContext = this;

    private EditText txtUserName;
    private EditText txtAuthCode;
    private Button btnGetVCode;
    /**
     * A new countdown is made on each code request. It is kept in this field so onDestroy can
     * cancel it.
     */
    private TimeCount time;

    // 定位相关：注册对话框需要城市
    LocationClient mLocClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcode_login);
        setTopTitle("验证码登录");
        BaseInitView();

        PushManager.getInstance().initialize(getApplicationContext());

        // Address lookup is enabled because getCity needs it. With a 3000 ms scan span the client
        // keeps reporting every 3 seconds until the listener stops it.
        mLocClient = new LocationClient(mContext);
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null location is ignored and the client keeps scanning. The first non-null fix
                // is saved and scanning stops, since one fix is enough.
                if (location != null) {
                    ShareDataUtils.setSharedStringData(mContext, "FRTY567526GoFyK", String.valueOf(location.getLongitude()));
                    ShareDataUtils.setSharedStringData(mContext, "OjtWFKCd4lOyxLKR", String.valueOf(location.getLatitude()));
                    ShareDataUtils.setSharedStringData(mContext, "xnP4CucsHrlGbwr0", location.getCity());
                    mLocClient.stop();
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(3000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        txtUserName = (EditText) findViewById(R.id.txtUserName);
        txtAuthCode = (EditText) findViewById(R.id.txtAuthCode);
        btnGetVCode = (Button) findViewById(R.id.btnGetVCode);

        // Both buttons share the phone checks, but only login needs a code. For example, a valid
        // phone with an empty code field still sends a code when btnGetVCode is tapped, while
        // tapping login alerts "请输入验证码！".
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = txtUserName.getText().toString();
                String authCode = txtAuthCode.getText().toString();
                if (phone.isEmpty()) {
                    DialogHelper.Alert(mContext, "请输入手机号！");
                } else if (!RegExpUtils.isMobileNO(phone)) {
                    DialogHelper.Alert(mContext, "手机号格式错误！");
                } else if (v.getId() == R.id.btnGetVCode) {
                    sendAuthCode(phone);
                } else if (authCode.isEmpty()) {
                    DialogHelper.Alert(mContext, "请输入验证码！");
                } else {
                    checkAccount(phone, authCode);
                }
            }
        };
        btnGetVCode.setOnClickListener(btnClickListener);
        findViewById(R.id.btnSubLogin).setOnClickListener(btnClickListener);
    }

    /**
     * 用验证码登录（SettingPasswordDialogFragment 设置密码后也调用），成功后绑定推送ID并进入用户中心。
     */
    public void vcodeLogin(String phone, String authCode) {
        showLoading();
        // Uses the same postLogin as the password screen, with the field "authCode". closeLoading
        // runs on every outcome, and bindPushClientId runs only after a token was saved.
        LoginActivity.postLogin(mContext, phone, "authCode", authCode, new Runnable() {
            @Override
            public void run() {
                bindPushClientId(mContext);
            }
        }, new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        });
    }

    /**
     * 验证码通过且号码未注册时成功返回；已注册为 DUPLICATE_ACCOUNT_ID，未设密码为 PASSWORD_NOT_INITIALIZE。
     */
    private void checkAccount(final String phone, final String authCode) {
        // Returns when offline, before any loading dialog is shown.
        if (!netIsConnected()) {
            return;
        }
        // JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes. For
        // phone 13800000000 and code 1234 the body is
        // {"account":"13800000000","authCode":"1234","roleTag":"U"}.
        String jsonStr = "{\"account\":" + JSONObject.quote(phone) + ",\"authCode\":" + JSONObject.quote(authCode)
                + ",\"roleTag\":\"U\"}";
        HttpEntity jsonEntity;
        try {
            jsonEntity = new StringEntity(jsonStr, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        showLoading();
        String urlString = AppConfig.API_SERVER + "/mobile/auth/validate";
        new AsyncHttpClient().post(mContext, urlString, jsonEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Every 2xx reply is treated as "number not registered". The body is not read.
                closeLoading();
                // The city the location listener saved earlier. It is only present once a fix has
                // arrived.
                String cityName = ShareDataUtils.getSharedStringData(mContext, "xnP4CucsHrlGbwr0");
                NoExistUserRegDialogFragment.newInstance(8, 4.0f, true, false, false, false, authCode, phone, cityName)
                        .show(getSupportFragmentManager(), "NoExistUserRegDialogFragment");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                closeLoading();
                // When baseOnFailure returns null, handling stops here with no alert from this
                // method.
                ErrorModel errorModel = UiHelper.baseOnFailure(mContext, responseBody);
                if (errorModel == null) {
                    return;
                }
                Log.e(TAG, "errorModel的Code为：" + errorModel.getErrorCode());
                switch (errorModel.getErrorCode()) {
                    case "DUPLICATE_ACCOUNT_ID": // 已注册
                        // The code was accepted and the account exists, so the same code is used
                        // to log in. return skips the alert at the end.
                        vcodeLogin(phone, authCode);
                        return;
                    case "PASSWORD_NOT_INITIALIZE": // 密码未初始化
                        SettingPasswordDialogFragment.newInstance(8, 4.0f, true, false, false, false, authCode, phone)
                                .show(getSupportFragmentManager(), "SettingPasswordDialogFragment");
                        return;
                    case "AUTH_CODE_NOT_CORRECT":
                        // These two codes get local texts. Any other code keeps the message that
                        // baseOnFailure put in the model.
                        errorModel.setMessage("验证码错误");
                        break;
                    case "AUTH_CODE_OVERDUE":
                        errorModel.setMessage("验证码超时");
                        break;
                    default:
                        break;
                }
                // A null or empty message shows no alert.
                if (!StringUtils.isEmpty(errorModel.getMessage())) {
                    DialogHelper.Alert(mContext, errorModel.getMessage());
                }
            }
        });
    }

    /**
     * 发送短信验证码（同注册页），按钮锁定一分钟。
     */
    private void sendAuthCode(String phone) {
        if (!netIsConnected()) {
            return;
        }
        // 60000 ms in steps of 1000 ms. onTick shows whole seconds left (45300 ms gives "45秒").
        // The timer starts before the request, so even a failed send locks the button for the full
        // minute.
        time = new TimeCount(60000, 1000);
        time.start();
        showLoading();
        String urlString = AppConfig.API_SERVER + "/mobile/auth/sms";
        new AsyncHttpClient().get(mContext, urlString, new RequestParams("phone", phone), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 gets the "sent" alert. Other 2xx replies just close loading.
                if (statusCode == 200) {
                    DialogHelper.Alert(getApplicationContext(), "短信认证码发送成功");
                }
                closeLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String errorStr = getResources().getString(R.string.default_error);
                try {
                    // A null body, a non-JSON body or a missing errorCode throws and gives
                    // server_error. An errorCode not listed keeps default_error.
                    switch (new JSONObject(new String(responseBody)).getString("errorCode")) {
                        case "FIELD_VALIDATION_ERROR":
                            errorStr = "验证码发送失败";
                            break;
                        case "VERIFY_TOO_FREQUENCE":
                            errorStr = "发送验证码太频繁, 请等待一分钟后重试";
                            break;
                    }
                } catch (Exception e) {
                    errorStr = getResources().getString(R.string.server_error);
                }
                DialogHelper.Alert(mContext, errorStr);
                closeLoading();
            }
        });
    }

    /**
     * An inner class, so it can reach btnGetVCode. Each tick keeps the button unclickable, and
     * onFinish restores the "获取" label and makes it clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnGetVCode.setText("获取");
            btnGetVCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnGetVCode.setClickable(false);
            btnGetVCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    @Override
    protected void onDestroy() {
        // 退出时停止定位和倒计时
        mLocClient.stop();
        // time is null when no code was requested on this screen.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }
}
