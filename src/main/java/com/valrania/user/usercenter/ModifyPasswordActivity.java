/*
 * Lets the signed-in user change their password, checking three input fields and then sending a
 * JSON PUT with the old and new password to the server's password endpoint, authorised by the
 * user's token header. The submit button's listener checks the fields and only calls
 * modifyPassword once all three are filled and the two new entries match. A 200 reply clears a
 * stored string value, tells the user to log in again, opens LoginActivity and closes this screen.
 * A failed reply shows the server's error message when one can be parsed. onResume and onPause
 * open and close an analytics page view named by TAG.
 */
package com.valrania.user.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.trinea.android.common.util.StringUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valrania.user.LoginActivity;
import com.valrania.user.R;
import com.valrania.user.bll.UiHelper;
import com.valrania.user.model.ErrorModel;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.ShareDataUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Screen for changing the current user's password.
 */
public class ModifyPasswordActivity extends UserBaseActivity {

    /**
     * Simple class name, used as the page name for the analytics page-start and page-end calls.
     */
    private final String TAG = this.getClass().getSimpleName();

    // UI references.
    private EditText txtPassword1;// 新密码
    private EditText txtPassword; // 现在密码
    private EditText txtPassword2;// 重复输入新密码
    private Button btnSub;

    /**
     * Lets the anonymous listener and HTTP callbacks below reach this activity as a Context for
     * dialogs, requests and intents.
     */
    public Context mContext = this;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypassword);

        BaseInitView("修改密码");
        // Must come after setContentView, because initData looks the fields up with findViewById
        // in the inflated layout.
        initData();

    }

    protected void initData() {
        txtPassword1 = (EditText) findViewById(R.id.txtPassword1);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtPassword2 = (EditText) findViewById(R.id.txtPassword2);
        btnSub = (Button) findViewById(R.id.btnSub);
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three fields are read on each click, before any check runs.
                final String password1 = txtPassword1.getText().toString();
                final String password = txtPassword.getText().toString();
                final String password2 = txtPassword2.getText().toString();
                switch (v.getId()) {
                    case R.id.btnSub:
                        // The checks run in order (current, new, repeat), and each returns after
                        // its alert. If all three are empty, only the "current password" alert
                        // appears.
                        if (password.isEmpty()) {
                            DialogHelper.Alert(mContext, "请输入现在密码！");
                            return;
                        }
                        if (password1.isEmpty()) {
                            DialogHelper.Alert(mContext, "请输入新密码！");
                            return;
                        }
                        if (password2.isEmpty()) {
                            DialogHelper.Alert(mContext, "请再次输入新密码！");
                            return;
                        }
                        // The comparison is exact: "abc" against "abc " counts as a mismatch, so
                        // only the alert is shown and no request is sent.
                        if (password1.equals(password2)) {
                            modifyPassword(password, password1);
                        } else {
                            DialogHelper.Alert(mContext, "两次密码输入不一致！");
                        }
                        break;
                    default:

                }
            }
        };
        btnSub.setOnClickListener(btnClickListener);
    }

    /**
     * password is the current password and password1 the new one, matching the argument order at
     * the click handler.
     */
    private void modifyPassword(String password, String password1) {


        if (password1.isEmpty())
            return;

        if (password.isEmpty())
            return;
        // With no connection it returns before the loading indicator is shown.
        if (!netIsConnected()) {
            return;
        }

        showLoading();

        // Values are quoted and escaped so that any character is valid inside the JSON body
        String strParam = "{\"oldPassword\":" + JSONObject.quote(password) + ",\"newPassword\":" + JSONObject.quote(password1) + "}";
        final AsyncHttpClient client = new AsyncHttpClient();
        HttpEntity entity = null;
        try {
            // The JSON text is encoded as UTF-8 bytes, so non-ASCII characters in a password reach
            // the server intact.
            entity = new StringEntity(strParam, "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        final String urlString = AppConfig.API_SERVER + "/mobile/password";
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        client.put(mContext, urlString, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Only status 200 leads to the re-login flow; any other code passed to onSuccess
                // just closes the loading indicator.
                if (statusCode == 200) { // 成功
                    // Overwrites the value stored under this key with an empty string.
                    ShareDataUtils.setSharedStringData(getApplicationContext(), "Os3J2PuS4WCQQlvqj", "");
                    closeLoading();
                    DialogHelper.Alert(getApplicationContext(), "密码修改成功，请重新登录");
                    Intent intentX = new Intent();
                    intentX.setClass(mContext, LoginActivity.class);
                    startActivity(intentX);
                    // Closing this screen keeps Back from returning to it after LoginActivity
                    // opens.
                    finish();
                } else {
                    closeLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                closeLoading();
                // The response body is parsed into an ErrorModel, and an alert appears only when
                // it carries a non-empty message.
                ErrorModel errorModel = UiHelper.baseOnFailure(mContext, responseBody);
                if (errorModel != null
                        && !StringUtils.isEmpty(errorModel.getMessage())) {
                    DialogHelper.Alert(mContext, errorModel.getMessage());
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);    //友盟统计
        MobclickAgent.onResume(this);
    }
}
