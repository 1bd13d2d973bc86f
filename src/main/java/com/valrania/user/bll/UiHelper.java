/*
 * Turns the body of a failed response into an ErrorModel and reacts to expired logins. parse
 * decodes the body as UTF-8 JSON and takes the first element when it is an array.
 * baseOnFailure(byte[]) adds a fallback model and the login handling, and baseOnFailure2 returns
 * the parse result alone. baseOnFailure(ErrorModel) only logs and alerts for errors already parsed
 * elsewhere. toLogin clears a stored value and opens LoginActivity unless the current screen is
 * already a login screen.
 */
package com.valrania.user.bll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valrania.user.LoginActivity;
import com.valrania.user.VcodeLoginActivity;
import com.valrania.user.model.ErrorModel;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.ShareDataUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 界面公共处理：接口失败时的错误解析与登录失效处理
 */
public class UiHelper {
    private static final String TAG = "UiHelper";

    /**
     * 解析失败返回的 {errorCode, message}（对象或数组的第一个元素）。
     * 登录失效类错误码统一改为 TOKEN_LOGOUT，清除 token 并打开登录页。
     * 无法解析时返回 errorCode "0000" 和一条提示，从不返回 null。
     */
    public static ErrorModel baseOnFailure(Context context, byte[] responseBody) {
        // A null result here means the body was empty or could not be parsed.
        ErrorModel errorModel = parse(responseBody);
        if (errorModel == null) {
            errorModel = new ErrorModel();
            errorModel.setErrorCode("0000");
            errorModel.setMessage("请求失败，请稍后再试");
            return errorModel;
        }
        // Checked on the code as the server sent it, before it is rewritten. For example,
        // INVALID_ACCESS_TOKEN becomes TOKEN_LOGOUT and the login page opens.
        if (isTokenError(errorModel.getErrorCode())) {
            // Callers then need to check only one code for every kind of expired login.
            errorModel.setErrorCode("TOKEN_LOGOUT");
            toLogin(context);
        }
        return errorModel;
    }

    /**
     * 已由 NetApiUtil 解析过的错误：只记录日志；登录失效时提示重新登录（NetApiUtil 已打开登录页）。
     */
    public static ErrorModel baseOnFailure(Context context, ErrorModel errorModel) {
        // A null model is passed through, so callers of this overload must handle null, unlike
        // callers of the byte[] overload.
        if (errorModel == null) {
            return null;
        }
        Log.e(TAG, "onFailure errorCode：" + errorModel.getErrorCode() + " message：" + errorModel.getMessage());
        // The null check means no alert is attempted without a context to show it in.
        if ("TOKEN_LOGOUT".equals(errorModel.getErrorCode()) && context != null) {
            DialogHelper.Alert(context, "登录已失效，请重新登录");
        }
        return errorModel;
    }

    /**
     * 注册等登录前的请求使用：只解析错误，不做登录失效处理；无法解析时返回 null。
     */
    public static ErrorModel baseOnFailure2(Context context, byte[] responseBody) {
        return parse(responseBody);
    }

    private static ErrorModel parse(byte[] responseBody) {
        // Missing or empty bodies return null without being logged.
        if (responseBody == null || responseBody.length == 0) {
            return null;
        }
        try {
            String resStr = new String(responseBody, "UTF-8").trim();
            Log.e(TAG, "baseOnFailure resStr：" + resStr);
            // Only the first element of an array is read, so [{"errorCode":"X"},{...}] yields X.
            // An empty array throws and ends in the catch.
            JSONObject jObj = resStr.startsWith("[") ? new JSONArray(resStr).getJSONObject(0) : new JSONObject(resStr);
            ErrorModel errorModel = new ErrorModel();
            // A missing or JSON-null errorCode becomes "0000", the same code the fallback in
            // baseOnFailure uses.
            errorModel.setErrorCode(jObj.isNull("errorCode") ? "0000" : jObj.getString("errorCode"));
            errorModel.setMessage(jObj.isNull("message") ? "" : jObj.getString("message"));
            return errorModel;
        } catch (Exception ex) {
            Log.e(TAG, "baseOnFailure parse error", ex);
            return null;
        }
    }

    /** AUTHENTICATION_NOT_EXISTED is not one: for the calls made before login it means "no such user". */
    private static boolean isTokenError(String errorCode) {
        return "INVALID_ACCESS_TOKEN".equals(errorCode) || "TOKEN_LOGOUT".equals(errorCode)
                || "UNAUTHORIZED".equals(errorCode)
                || "TOKEN_CANCELED_BY_OTHERS".equals(errorCode)
                || "REQUEST_FROM_NON_MOBILE_DEVICE".equals(errorCode);
    }

    /** 清除 token 并打开登录页（已在登录页时不再打开） */
    private static void toLogin(Context context) {
        if (context == null) {
            return;
        }
        // Cleared before the login-screen check, so the stored value is wiped even when no new
        // screen opens.
        ShareDataUtils.setSharedStringData(context, "Os3J2PuS4WCQQlvqj", "");
        // Keeps another login page from being stacked on top of one of the login screens.
        if (context instanceof LoginActivity || context instanceof VcodeLoginActivity) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
