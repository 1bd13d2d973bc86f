/*
 * Shows a blurred dialog in which a user whose phone number has no account yet sets a password,
 * then runs a chain of HTTP calls. Registration uses the phone and auth code passed in at
 * creation. Its success callback starts a login, and login's success callback stores the returned
 * token and binds the push client id under that token. A successful bind opens UserCenterActivity.
 * Each step starts only from the previous step's success callback, and a failure shows an alert
 * and ends the chain. Blur settings and the three strings travel in the arguments Bundle, written
 * by newInstance and read back in onAttach. A separate PUT sets a new password and hands off to
 * the host VcodeLoginActivity.
 */
package com.valrania.user.blur;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.trinea.android.common.util.StringUtils;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valrania.user.R;
import com.valrania.user.VcodeLoginActivity;
import com.valrania.user.bll.UiHelper;
import com.valrania.user.model.ErrorModel;
import com.valrania.user.usercenter.UserCenterActivity;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.ImageTools;
import com.valrania.user.util.ShareDataUtils;

import fr.tvbarthel.lib.blurdialogfragment.SupportBlurDialogFragment;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Supplies the base blur dialog fragment's six blur hooks from fields restored in onAttach; the
 * rest of the class is the registration and login flow.
 */
public class NoExistUserRegDialogFragment extends SupportBlurDialogFragment {
    private String TAG = "NoExistUserRegDialogFragment";
    /**
     * Keys for the blur settings in the arguments Bundle. newInstance writes them and onAttach
     * reads them, so renaming a key means changing both sides.
     */
    private static final String BUNDLE_KEY_BLUR_RADIUS = "bundle_key_blur_radius";
    private static final String BUNDLE_KEY_DOWN_SCALE_FACTOR = "bundle_key_down_scale_factor";
    private static final String BUNDLE_KEY_DIMMING = "bundle_key_dimming_effect";
    private static final String BUNDLE_KEY_DEBUG = "bundle_key_debug_effect";
    private static final String BUNDLE_KEY_BLURRED_ACTION_BAR = "bundle_key_blurred_action_bar";
    private static final String BUNDLE_KEY_USE_RENDERSCRIPT = "bundle_key_use_renderscript";
    /**
     * Filled from the arguments in onAttach. join overwrites cityName from shared data before
     * sending, so the value passed to newInstance is never the one sent.
     */
    private String authCode;
    private String phone;
    private String cityName;
    /**
     * Hold the Java defaults (0, false, 0f) until onAttach copies the arguments, so the blur hooks
     * below only return real settings after attach.
     */
    private int mRadius;
    private boolean mDimming;
    private float mDownScaleFactor;
    private boolean mDebug;
    private boolean mBlurredActionBar;
    private boolean mUseRenderScript;

    /**
     * Bound in onCreateDialog. The click listener and settingPassword read them, so they are null
     * until the dialog view has been built.
     */
    EditText txtPassword;
    Button btnSubJoin;

    /**
     * Create a new instance of the dialog fragment (mandatory for fragment)
     *
     * @param radius         used during the blur process.
     * @param downScaleFactor for the background resizing.
     * @param dimming        allow dimming.
     * @param debug          display additional information.
     * @return the new {@link NoExistUserRegDialogFragment}
     */
    public static NoExistUserRegDialogFragment newInstance(int radius, float downScaleFactor, boolean dimming, boolean debug, boolean blurredActionBar, boolean useRenderScript, String authCode, String phone, String cityName) {
        // Everything goes into the arguments Bundle rather than fields, because Android recreates
        // fragments through the no-argument constructor and keeps only the arguments; onAttach
        // refills the fields from them.
        NoExistUserRegDialogFragment blurDialogFragment = new NoExistUserRegDialogFragment();

        Bundle args = new Bundle();
        // These three keys are plain literals and must match the getString calls in onAttach
        // exactly, or those calls find nothing under the key.
        args.putString("authCode",authCode);
        args.putString("phone",phone);
        args.putString("cityName",cityName);
        args.putInt(BUNDLE_KEY_BLUR_RADIUS, radius);
        args.putFloat(BUNDLE_KEY_DOWN_SCALE_FACTOR, downScaleFactor);
        args.putBoolean(BUNDLE_KEY_DIMMING, dimming);
        args.putBoolean(BUNDLE_KEY_DEBUG, debug);
        args.putBoolean(BUNDLE_KEY_BLURRED_ACTION_BAR, blurredActionBar);
        args.putBoolean(BUNDLE_KEY_USE_RENDERSCRIPT, useRenderScript);

        blurDialogFragment.setArguments(args);

        return blurDialogFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // getArguments returns null for an instance not built through newInstance, and the reads
        // below would then fail.
        Bundle args = getArguments();
        mRadius = args.getInt(BUNDLE_KEY_BLUR_RADIUS);
        mDownScaleFactor = args.getFloat(BUNDLE_KEY_DOWN_SCALE_FACTOR);
        mDimming = args.getBoolean(BUNDLE_KEY_DIMMING);
        mDebug = args.getBoolean(BUNDLE_KEY_DEBUG);
        mBlurredActionBar = args.getBoolean(BUNDLE_KEY_BLURRED_ACTION_BAR);
        mUseRenderScript = args.getBoolean(BUNDLE_KEY_USE_RENDERSCRIPT);
        phone = args.getString("phone");
        authCode = args.getString("authCode");
        cityName = args.getString("cityName");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is a plain AlertDialog carrying a custom layout. A new view, bitmap and
        // listener binding are made each time the framework asks for the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_setting_password_again_fragment, null);

        RelativeLayout rlBox = (RelativeLayout) view.findViewById(R.id.rlBox);
        // Decodes the bg drawable and passes it with 4 to ImageTools.convertToRoundedCorner. The
        // resulting bitmap becomes the box background, so the rounding applies only to that box,
        // not to the whole dialog window.
        Bitmap roundedBitmap = ImageTools.convertToRoundedCorner(BitmapFactory.decodeResource(getResources(), R.drawable.bg), 4);
        Drawable background = new BitmapDrawable(roundedBitmap);
        rlBox.setBackgroundDrawable(background);

        txtPassword = (EditText) view.findViewById(R.id.txtPassword);
        btnSubJoin = (Button) view.findViewById(R.id.btnSubJoin);
        // btnClickListener is a field initialised when the fragment is constructed, so it already
        // exists when the button is bound here.
        btnSubJoin.setOnClickListener(btnClickListener);
        builder.setView(view);
        return builder.create();
    }

    /**
     * These overrides only return the values onAttach copied from the arguments. They add no
     * logic, so the blur settings cannot change after creation.
     */
    @Override
    protected boolean isDebugEnable() {
        return mDebug;
    }

    @Override
    protected boolean isDimmingEnable() {
        return mDimming;
    }

    @Override
    protected boolean isActionBarBlurred() {
        return mBlurredActionBar;
    }

    @Override
    protected float getDownScaleFactor() {
        return mDownScaleFactor;
    }

    @Override
    protected int getBlurRadius() {
        return mRadius;
    }

    @Override
    protected boolean isRenderScriptEnable() {
        return mUseRenderScript;
    }


    /**
     * Rejects an empty password with an alert before anything is sent. The switch dispatches by
     * view id, and btnSubJoin is the only view given this listener. Registration always sends an
     * empty refereePhone.
     */
    View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String password = txtPassword.getText().toString();
            if(password.isEmpty()){
                DialogHelper.Alert(getActivity(),"请输入密码！");
            }else{
                switch (v.getId()){
                    case R.id.btnSubJoin:
                        join(phone,password,authCode,"");
                        break;
                }
            }
        }
    };

    /**
     * Does nothing, not even an alert, when phone, password or authCode is empty. Otherwise it
     * builds the register request and returns at once; the outcome arrives later in the callbacks.
     */
    private void join(String userName, String password, String authCode, String refereePhone){
        if (!userName.isEmpty() && !password.isEmpty() && !authCode.isEmpty()) {
            // The city is read from shared data, not from the arguments. With nothing stored, the
            // user is asked to turn on GPS and no request is sent.
            cityName = ShareDataUtils.getSharedStringData(getActivity(),"xnP4CucsHrlGbwr0");
            if(StringUtils.isEmpty(cityName)){
                DialogHelper.Alert(getActivity(),"抱歉，没有获取到您的城市，请打开GPS开关。");
                Log.e(TAG,"cityName 没有获取到。");
            }else {
                // Only the password passes through JSONObject.quote, which adds the surrounding
                // quotes and escapes special characters. For example, the password ab"c is written
                // as "ab\"c". The other values go between literal quotes as they stand.
                String jsonStr = "{\"phone\":\"" + userName + "\",\"password\":" + JSONObject.quote(password) + ",\"authCode\":\"" + authCode + "\",\"cityName\":\""+cityName+"\",\"refereePhone\":\""+refereePhone+"\"}";
                AsyncHttpClient client = new AsyncHttpClient();
                HttpEntity jsonEntity = null;
                try {
                    // The explicit UTF-8 encodes non-ASCII characters as UTF-8. If building the
                    // entity throws, join returns without a request and without telling the user.
                    jsonEntity = new StringEntity(jsonStr, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                String urlString = AppConfig.API_SERVER + "/mobile/owner/register";
                client.post(getActivity(), urlString, jsonEntity, "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // AsyncHttpResponseHandler calls onSuccess only for a successful status,
                        // so no code check is done here. The same phone and password are then
                        // reused for the login call.
                        Log.e(TAG,"注册成功了："+"statusCode "+statusCode);
                        DialogHelper.Alert(getActivity(), "注册成功");
                        // The success alert and the login request start together. The login result
                        // can later show its own alert. A closed dialog has no screen to log in for.
                        if (getActivity() != null) {
                            login(userName,password);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // baseOnFailure2 turns the body into an ErrorModel or null, and null means
                        // no alert here. Four known codes replace the message with local text; any
                        // other code keeps the message the model already has.
                        ErrorModel errorModel = UiHelper.baseOnFailure2(getActivity(), responseBody);
                        if (errorModel != null) {
                            switch (errorModel.getErrorCode()) {
                                case "DUPLICATE_ACCOUNT_ID":
                                    errorModel.setMessage("账号已存在");
                                    break;
                                case "AUTH_CODE_NOT_CORRECT":
                                    errorModel.setMessage("验证码错误");
                                    break;
                                case "AUTH_CODE_OVERDUE":
                                    errorModel.setMessage("验证码超时");
                                    break;
                                case "PASSWORD_NOT_INITIALIZE":
                                    errorModel.setMessage("密码未初始化");
                                    break;
                            }
                            DialogHelper.Alert(getActivity(), errorModel.getMessage());
                        }
                    }
                });
            }
        }
    }


    /**登录**/
    private void login(String userName,String password){
        // The stored push id is read here only to decide whether to start the push SDK.
        // bindPushClientId reads it again later, after login succeeds.
        String gtClientId = ShareDataUtils.getSharedStringData(getActivity(), "1d456fgdfS6W00");
        Log.e(TAG,"ShareDataUtils中的gtClientId："+gtClientId);
        // With no stored push client id, push SDK initialization starts before the login.
        if(StringUtils.isEmpty(gtClientId)){
            PushManager.getInstance().initialize(getActivity());
        }
            // Same quoting as in join: only the password is escaped. deviceType and roleTag are
            // fixed, so this call always logs in as an Android client with roleTag U.
            String jsonStr = "{\"account\":\"" + userName + "\",\"password\":" + JSONObject.quote(password) + ",\"deviceType\":\"ANDROID\",\"roleTag\":\"U\"}";
            AsyncHttpClient client = new AsyncHttpClient();
            HttpEntity jsonEntity = null;
            try {
                // UTF-8 like the register body, so the password reads the same in both.
                jsonEntity = new StringEntity(jsonStr, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            //未登陆的登录接口
            String urlString = AppConfig.API_SERVER + "/mobile/auth/login";
            // As in join, login returns right after posting. Binding and navigation happen only
            // through this handler's onSuccess.
            client.post(getActivity(), urlString, jsonEntity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // new String(byte[]) decodes with the platform default charset. A null
                        // body, non-JSON text or a missing token key all land in the catch, which
                        // alerts and skips the push binding.
                        String objStr = new String(responseBody);
                        if(AppConfig.IS_DEBUG) {
                            Log.e(TAG, "login suc:" + objStr);
                        }
                        JSONObject jsonObject = new JSONObject(objStr);
                        String token = jsonObject.getString("token");
                        // The token must be stored before the bind call, because bindPushClientId
                        // reads it back through getUserToken for its request header.
                        ShareDataUtils.setSharedStringData(getActivity(), "Os3J2PuS4WCQQlvqj", token);
                        bindPushClientId();
                    } catch (Exception e) {
                        DialogHelper.Alert(getActivity(),"返回数据格式错误");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() == null) { // the dialog has closed
                    return;
                }
                    // Starts from the default error string. A known errorCode overrides it, an
                    // unknown code keeps it, and any parse failure replaces it with the busy
                    // message. For example, a body {"errorCode":"OWNER_NOT_EXIST"} takes the same
                    // branch as "2005".
                    String errorStr = getResources().getString(R.string.default_error);
                    try {
                        Log.e(TAG,statusCode+error.getMessage());
                        String objStr = new String(responseBody);
                        Log.e(TAG,objStr);
                        JSONObject jsonObject = new JSONObject(objStr);
                        switch (jsonObject.getString("errorCode")) {
                            case "AUTHENTICATION_NOT_EXISTED":
                                errorStr = "用户不存在或密码不正确";
                                break;
                            case "NOT_PERMITTED":
                                errorStr = "当前状态不能登陆";
                                break;
                            case "DRIVER_CANNOT_LOGIN_FROM_MOBILE":
                                errorStr = "未允许登录app";
                                break;
                            case "OWNER_NOT_EXIST":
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
                    DialogHelper.Alert(getActivity(), errorStr);
                }
            });
        }

    /**获取LoginToken**/
    public String getUserToken(){
        // Reads the token login stored. It calls getActivity, so it needs the fragment to be
        // attached; bindPushClientId uses it for the access-token header.
        return ShareDataUtils.getSharedStringData(getActivity(), "Os3J2PuS4WCQQlvqj");
    }


    /**绑定个推的客户端ID**/
    private void bindPushClientId(){
        String gtClientId = ShareDataUtils.getSharedStringData(getActivity(), "1d456fgdfS6W00");
        // The receiver stores the id only after initializing, so the SDK is asked for it; with
        // no id yet nothing is bound and the user logs in again later.
        if(StringUtils.isEmpty(gtClientId)){
            PushManager.getInstance().initialize(getActivity());
            gtClientId = PushManager.getInstance().getClientid(getActivity());
            if (StringUtils.isEmpty(gtClientId)) {
                DialogHelper.Alert(getActivity(), "推送服务尚未就绪，请稍后重新登录");
                return;
            }
        }
        // The id is placed between literal quotes without escaping, and the header below carries
        // the login token stored just before this call.
        String jsonStr = "{\"clientId\":\""+gtClientId+"\"}";
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        HttpEntity jsonEntity = null;
        try {
            // No charset is given here, unlike the other bodies, so StringEntity uses its own
            // default. That matters only if the id holds non-ASCII characters.
            jsonEntity = new StringEntity(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String urlString = AppConfig.API_SERVER + "/mobile/owner/client-id";
        client.post(getActivity(), urlString, jsonEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e(TAG,"个推推送ID绑定成功");
                if (getActivity() == null) { // the dialog has closed
                    return;
                }
                // The extras are plain strings ("1" and "login"); UserCenterActivity decides what
                // they mean.
                Intent intentX = new Intent();
                intentX.putExtra("NO_CAR", "1");
                intentX.putExtra("from","login");
                intentX.setClass(getActivity(), UserCenterActivity.class);
                // CLEAR_TOP removes activities above an existing UserCenterActivity, and NEW_TASK
                // is added as well. Navigation happens only after binding succeeds. On a binding
                // failure the user is told and stays on this dialog.
                intentX.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentX.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentX);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The try only guards the logging, so a null or unreadable body cannot stop the
                // alert that follows.
                try {
                    String objStr = new String(responseBody);
                    Log.e(TAG,"gettui " + objStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DialogHelper.Alert(getActivity(), "推送ID绑定失败，请重新登录");
            }
        });
    }


    /**
     * PUTs a new password for the phone, checked against the auth code. The button is disabled
     * while the request runs and both callbacks enable it again, so the form cannot be sent twice
     * at once. Like join, it does nothing when any input is empty.
     */
    private void settingPassword(String userName, String newPwd, String authCode) {
        if (!userName.isEmpty() && !newPwd.isEmpty() && !authCode.isEmpty()) {
            btnSubJoin.setEnabled(false);
            // roleTag is fixed to U as in login, and newPwd is the only value escaped by
            // JSONObject.quote.
            String jsonStr = "{\"phone\":\"" + userName + "\",\"newPwd\":" + JSONObject.quote(newPwd) + ",\"authCode\":\"" + authCode + "\",\"roleTag\":\"U\"}";
            AsyncHttpClient client = new AsyncHttpClient();
            HttpEntity jsonEntity = null;
            try {
                jsonEntity = new StringEntity(jsonStr, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            String urlString = AppConfig.API_SERVER + "/mobile/forgetPwd";
            client.put(getActivity(), urlString, jsonEntity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // onSuccess also requires exactly 200. Another success status such as 204
                    // shows nothing and skips the login, though the button is still enabled again.
                    if (statusCode == 200) {
                        DialogHelper.Alert(getActivity(), "您的密码已设置成功");
                        // A closed dialog has no screen left to log in from.
                        if (getActivity() != null) {
                            ((VcodeLoginActivity) getActivity()).vcodeLogin(userName, authCode);
                        }
                    }
                    btnSubJoin.setEnabled(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Uses baseOnFailure here, where join uses baseOnFailure2. An alert appears
                    // only when the resulting message is not empty, after any known code has
                    // replaced it.
                    ErrorModel errorModel = UiHelper.baseOnFailure(getActivity(), responseBody);
                    if (errorModel != null) {
                        Log.e(TAG,"errorModel的Code为："+errorModel.getErrorCode());
                        switch (errorModel.getErrorCode()) {
                            case "AUTH_CODE_NOT_CORRECT":
                                errorModel.setMessage("验证码错误");
                                break;
                            case "AUTH_CODE_OVERDUE":
                                errorModel.setMessage("验证码超时");
                                break;
                            case "AUTHENTICATION_NOT_EXISTED":
                                errorModel.setMessage("用户不存在！");
                                break;
                        }
                        if(!StringUtils.isEmpty(errorModel.getMessage())) {
                            DialogHelper.Alert(getActivity(), errorModel.getMessage());
                        }
                    }
                    btnSubJoin.setEnabled(true);
                }
            });
        }
    }

}
