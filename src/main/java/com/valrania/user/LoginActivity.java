/*
 * Runs the password login screen: it checks the phone number and password on the device, then
 * signs in through the static postLogin, which the code login screen also calls with a different
 * secret field. postLogin builds the JSON body and posts it. On success it saves the returned
 * token and the account in shared preferences, then runs its two callbacks in a fixed order:
 * onEnd, which closes the loading dialog, and then onToken, which calls the inherited
 * bindPushClientId. onCreate initializes push before any login can start, and the three text links
 * only open the join, find-password and code login screens.
 */
package com.valrania.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.RegExpUtils;
import com.valrania.user.util.ShareDataUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 登录页面：手机号 + 密码登录；可进入注册、找回密码和验证码登录。
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    /**
     * Holds the activity itself, so the anonymous listener and Runnables can pass it where `this`
     * would mean the inner class.
     */
    public Context mContext = this;

    private EditText txtUserName;
    private EditText txtPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTopTitle("登录");
        BaseInitView();

        // 先启动推送，登录后绑定时才有 clientId
        PushManager.getInstance().initialize(getApplicationContext());
        // 首页因没有定位（没有门店）而回到登录页
        if ("1".equals(getIntent().getStringExtra("nolocation"))) {
            // The check is written as "1".equals, so a missing extra (null) is simply false and no
            // alert is shown.
            DialogHelper.Alert(mContext, "没有获取到您的位置，请打开GPS开关后重新登录。");
        }

        txtUserName = (EditText) findViewById(R.id.txtUserName);
        txtPassword = (EditText) findViewById(R.id.txtPassword);

        // One listener serves all four views and branches on the view id; any other id falls
        // through the switch and does nothing.
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnSubLogin:
                        login();
                        break;
                    case R.id.tvToJoin:
                        startActivity(new Intent(mContext, JoinActivity.class));
                        break;
                    case R.id.tvToFindPassword:
                        startActivity(new Intent(mContext, FindPasswordActivity.class));
                        break;
                    case R.id.tvToVcodeLogin:
                        startActivity(new Intent(mContext, VcodeLoginActivity.class));
                        break;
                }
            }
        };
        findViewById(R.id.btnSubLogin).setOnClickListener(btnClickListener);
        findViewById(R.id.tvToJoin).setOnClickListener(btnClickListener);
        findViewById(R.id.tvToFindPassword).setOnClickListener(btnClickListener);
        findViewById(R.id.tvToVcodeLogin).setOnClickListener(btnClickListener);
    }

    /**
     * The checks run in order (empty phone, phone format, empty password, network) and only the
     * first failing one alerts. If netIsConnected is false, this method itself shows nothing
     * further.
     */
    private void login() {
        String userName = txtUserName.getText().toString();
        String password = txtPassword.getText().toString();
        if (userName.isEmpty()) {
            DialogHelper.Alert(mContext, "请输入手机号！");
        } else if (!RegExpUtils.isMobileNO(userName)) {
            DialogHelper.Alert(mContext, "手机号格式错误！");
        } else if (password.isEmpty()) {
            DialogHelper.Alert(mContext, "请输入密码！");
        } else if (netIsConnected()) {
            // The loading dialog opened here is closed only by the onEnd Runnable. postLogin runs
            // onEnd on every path shown: a body build error, an unreadable reply, success, and
            // failure.
            showLoading();
            postLogin(mContext, userName, "password", password, new Runnable() {
                @Override
                public void run() {
                    //登录成功后给后台传送推送ID，成功后进入用户中心
                    bindPushClientId(mContext);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    closeLoading();
                }
            });
        }
    }

    /**
     * POST /mobile/auth/login，请求与错误文字同注册页。secretKey 为 "password"（密码登录）或
     * "authCode"（验证码登录）。成功时保存 token 和用户名（手机号）后执行 onToken；结束时执行 onEnd。
     */
    static void postLogin(final Context ctx, final String account, String secretKey, String secret,
                          final Runnable onToken, final Runnable onEnd) {
        // secretKey picks the field name that carries the secret. For example, this screen sends
        // "password":"abc" and VcodeLoginActivity sends "authCode":"1234", so one request serves
        // both kinds of login.
        HttpEntity jsonEntity;
        try {
            JSONObject json = new JSONObject();
            json.put("account", account);
            json.put(secretKey, secret);
            json.put("deviceType", "ANDROID");
            json.put("roleTag", "U");
            jsonEntity = new StringEntity(json.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            onEnd.run();
            return;
        }
        String urlString = AppConfig.API_SERVER + "/mobile/auth/login";
        new AsyncHttpClient().post(ctx, urlString, jsonEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String token;
                try {
                    String objStr = new String(responseBody);
                    if (AppConfig.IS_DEBUG)
                        Log.e(TAG, "login suc:" + objStr);
                    // A body that is not JSON, or has no "token" key, throws here. It is reported
                    // as a bad format, and onToken is skipped.
                    token = new JSONObject(objStr).getString("token");
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogHelper.Alert(ctx, "返回数据格式错误");
                    onEnd.run();
                    return;
                }
                // token 要在绑定推送ID之前保存，绑定请求要带上它
                ShareDataUtils.setSharedStringData(ctx, "Os3J2PuS4WCQQlvqj", token);
                // Saves the account exactly as typed, which is the phone number the validation
                // above accepted.
                ShareDataUtils.setSharedStringData(ctx, "W4wM5Ya8vQ6Xd0hZz", account);
                // onEnd runs before onToken, so loading is already closed when binding starts. On
                // the error paths only onEnd runs.
                onEnd.run();
                onToken.run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // This default message stays when the errorCode is not in the switch. The server
                // code "2005" shares the OWNER_NOT_EXIST text.
                String errorStr = ctx.getResources().getString(R.string.default_error);
                try {
                    String objStr = new String(responseBody);
                    Log.e(TAG, statusCode + " " + objStr);
                    switch (new JSONObject(objStr).getString("errorCode")) {
                        case "AUTHENTICATION_NOT_EXISTED": // 用户不存在或密码错误
                            errorStr = "用户不存在或密码不正确";
                            break;
                        case "NOT_PERMITTED": // 状态不是正常状态
                            errorStr = "当前状态不能登陆";
                            break;
                        case "DRIVER_CANNOT_LOGIN_FROM_MOBILE": // 不允许使用Driver登录
                            errorStr = "未允许登录app";
                            break;
                        case "OWNER_NOT_EXIST": // OWNER不存在
                        case "2005":
                            errorStr = "登录者信息不存在";
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorStr = "服务器繁忙，请稍候再试";
                }
                DialogHelper.Alert(ctx, errorStr);
                onEnd.run();
            }
        });
    }
}
