/*
 * Runs the sign-up screen: it checks the phone number, asks the server for an SMS code, checks
 * that code as it is typed, registers the account, logs in, binds the push client id and then
 * opens the user center. Each step after registration starts from the success callback of the one
 * before, so register, login and bind always run in that order. A location client started in
 * initData writes longitude, latitude and city to shared data, and join reads that city back. A
 * countdown timer keeps the code button disabled while a sent code is pending.
 */
package com.valrania.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.valrania.user.model.ErrorModel;
import com.valrania.user.usercenter.InternetActivity;
import com.valrania.user.usercenter.UserCenterActivity;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.RegExpUtils;
import com.valrania.user.util.ShareDataUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class JoinActivity extends BaseActivity {
	/**
	 * Used as the log tag and also as the page name passed to the analytics page start and end
	 * calls.
	 */
	private final String TAG = getClass().getSimpleName();

	private Button btnSubJoin;// 点击注册按钮
	private Button btnGetVCode;

	private EditText txtUserName;
	private EditText txtPassword;
	private EditText txtAuthCode;// 验证码
	private EditText txtIntroduceMobileNumber;// 介绍人手机

	private CheckBox chbAgree;

	/**
	 * Null until the first code request; sendAuthCode makes a new timer each time, and onDestroy
	 * cancels the latest one.
	 */
	private TimeCount time;

	public Context mContext = this;

	// 定位相关
	LocationClient mLocClient;
	/**
	 * Registered with the location client in initData; its first non-null fix fills the shared
	 * values that join needs.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initData, because every findViewById call there depends on
		// it.
		this.setContentView(R.layout.activity_join);

		this.setTopTitle("注册");

		BaseInitView();
		initData();
	}

	protected void initData() {

		// Push is started as the screen opens; login and bindPushClientId start it again only when
		// no client id is stored.
		PushManager.getInstance().initialize(getApplicationContext());

		// 定位初始化
		mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// The client asks for a fix every 3000 ms until the listener stops it after the first
		// non-null location.
		option.setScanSpan(3000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 定位 结束

		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtAuthCode = (EditText) findViewById(R.id.txtAuthCode);
		txtIntroduceMobileNumber = (EditText) findViewById(R.id.txtIntroduceMobileNumber);
		btnSubJoin = (Button) findViewById(R.id.btnSubJoin);
		btnGetVCode = (Button) findViewById(R.id.btnGetVCode);

		chbAgree = (CheckBox) findViewById(R.id.chbAgree);

		// Once more than three characters are typed, each edit to the code field sends a
		// validation request.
		txtAuthCode.addTextChangedListener(watcher);

		// Both buttons share this listener: the phone checks below apply to both, and then the
		// view id picks the action.
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = txtUserName.getText().toString();
				String password = txtPassword.getText().toString();
				String authCode = txtAuthCode.getText().toString();
				String introduceMobileNumber = txtIntroduceMobileNumber.getText().toString();

				// The empty check comes first so an empty field gets its own message rather than
				// the format error.
				if (userName.isEmpty()) {
					DialogHelper.Alert(mContext, "请输入手机号！");
					return;
				} else if (!RegExpUtils.isMobileNO(userName)) {
					DialogHelper.Alert(mContext, "手机号格式错误！");
					return;
				}

				// Requesting a code needs only a valid phone; registering needs every field
				// checked below.
				switch (v.getId()) {
					case R.id.btnGetVCode:
						sendAuthCode(userName); // 发送短信
						break;
					case R.id.btnSubJoin:
						// The checks run in order (code, password, agreement, referee), and the
						// first one that fails shows its alert and stops the click.
						if (authCode.isEmpty()) {
							DialogHelper.Alert(mContext, "请输入验证码！");
							return;
						}
						if (password.isEmpty()) {
							DialogHelper.Alert(mContext, "请输入密码！");
							return;
						}
						if (!chbAgree.isChecked()) {
							DialogHelper.Alert(mContext, "请阅读声明！");
							return;
						}
						// The referee number is optional: an empty value passes, while a non-empty
						// one such as "123" fails the mobile format and is rejected.
						if (!StringUtils.isEmpty(introduceMobileNumber) && !RegExpUtils.isMobileNO(introduceMobileNumber)) {
							DialogHelper.Alert(mContext, "介绍人手机号格式错误！");
							return;
						}
						join(userName, password, authCode, introduceMobileNumber);
						break;
				}
			}
		};
		this.btnSubJoin.setOnClickListener(btnClickListener);
		this.btnGetVCode.setOnClickListener(btnClickListener);

		// Every change to checked opens the agreement page again; unchecking opens nothing.
		chbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Intent intent = new Intent();
					intent.putExtra("title", "隐私条款");
					intent.putExtra("url", "https://www.company.example/html/agreement.html");
					intent.setClass(mContext, InternetActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

			}
		});

	}

	/**
	 * Returns before showing the loading view if either value is empty or there is no network.
	 * Success only hides the loading view; failure turns known error codes into readable messages.
	 */
	private void phoneIsExist(String userName, String authCode) {
		//判断电话是否存在
		if (userName.isEmpty() || authCode.isEmpty() || !netIsConnected()) {
			return;
		}
		showLoading();
		// The code goes through JSONObject.quote, which adds the quotes and escapes; the account
		// is placed between literal quotes.
		String jsonStr = "{" +
			"\"account\":\"" + userName + "\"," +
			"\"authCode\":" + JSONObject.quote(authCode) + "," +
			"\"roleTag\":\"U\"" +
			"}";
		AsyncHttpClient client = new AsyncHttpClient();
		HttpEntity jsonEntity = null;
		try {
			jsonEntity = new StringEntity(jsonStr, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String urlString = AppConfig.API_SERVER + "/mobile/auth/validate";
		client.post(mContext, urlString, jsonEntity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				closeLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A null model from the helper skips the message handling, so only the loading
				// view is closed.
				ErrorModel errorModel = UiHelper.baseOnFailure(mContext, responseBody);
				if (errorModel != null) {
					Log.e(TAG, "errorModel的Code为：" + errorModel.getErrorCode());
					// Codes not listed keep whatever message the helper put in the model.
					switch (errorModel.getErrorCode()) {
						case "DUPLICATE_ACCOUNT_ID":
							errorModel.setMessage("账号已存在");
							break;
						case "AUTH_CODE_NOT_CORRECT":// 验证码错误
							errorModel.setMessage("验证码错误");
							break;
						case "AUTH_CODE_OVERDUE": // 验证码超时
							errorModel.setMessage("验证码超时");
							break;
						case "PASSWORD_NOT_INITIALIZE": // 密码未初始化
							errorModel.setMessage("密码未初始化");
							break;
						default:
							break;
					}
					// Here the alert appears only for a non-empty message; join's failure handler
					// alerts without this check.
					if (!StringUtils.isEmpty(errorModel.getMessage())) {
						DialogHelper.Alert(mContext, errorModel.getMessage());
					}
				}
				closeLoading();
			}
		});
	}

	private void join(String userName, String password, String authCode, String introduceMobileNumber) {
		if (userName.isEmpty() || password.isEmpty() || authCode.isEmpty() || !netIsConnected()) {
			return;
		}
		showLoading();

		// This is the key the location listener writes the city under; before the first fix it
		// yields nothing.
		String cityName = ShareDataUtils.getSharedStringData(mContext, "xnP4CucsHrlGbwr0");
		if (StringUtils.isEmpty(cityName)) {
			// With no city yet, one more fix is requested and the attempt ends with only a log
			// line, so the user must tap register again.
			mLocClient.requestLocation();
			Log.e(TAG, "cityName 没有获取到。");
			closeLoading();
			return;
		} else {
			// Password and code are escaped with JSONObject.quote; phone, city and referee go
			// between literal quotes. An empty referee is sent as "refereePhone":"".
			String jsonStr = "{" +
				"\"phone\":\"" + userName + "\"," +
				"\"password\":" + JSONObject.quote(password) + "," +
				"\"authCode\":" + JSONObject.quote(authCode) + "," +
				"\"cityName\":\"" + cityName + "\"," +
				"\"refereePhone\":\"" + introduceMobileNumber + "\"" +
				"}";

			AsyncHttpClient client = new AsyncHttpClient();
			HttpEntity jsonEntity = null;
			try {
				// The body carries cityName and the password, which may hold non-ASCII text, so the
				// charset is set to utf-8 here, as for the other bodies with typed text.
				jsonEntity = new StringEntity(jsonStr, "utf-8");
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			String urlString = AppConfig.API_SERVER + "/mobile/owner/register";
			client.post(mContext, urlString, jsonEntity, "application/json", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Log.e(TAG, "注册成功了：statusCode " + statusCode);
					// The success alert uses the application context; login then runs with the
					// same phone and password.
					DialogHelper.Alert(getApplicationContext(), "注册成功");
					 closeLoading();
					JoinActivity.this.login(userName, password);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					ErrorModel errorModel = UiHelper.baseOnFailure(mContext, responseBody);
					if (errorModel != null) {
						switch (errorModel.getErrorCode()) {
							case "DUPLICATE_ACCOUNT_ID":
								errorModel.setMessage("账号已存在");
								break;
							case "AUTH_CODE_NOT_CORRECT": // 验证码错误
								errorModel.setMessage("验证码错误");
								break;
							case "AUTH_CODE_OVERDUE": // 验证码超时
								errorModel.setMessage("验证码超时");
								break;
							case "PASSWORD_NOT_INITIALIZE": // 密码未初始化
								errorModel.setMessage("密码未初始化");
								break;
							default:
								break;
						}
						// Unlike phoneIsExist, this alerts for every non-null model, even when its
						// message is empty.
						DialogHelper.Alert(mContext, errorModel.getMessage());
					}

					closeLoading();
				}
			});
		}
	}

	/**
	 * Logs in right after registration; bindPushClientId then binds the push client id.
	 */
	private void login(String userName, String password) { //登录
		// bindPushClientId reads the same key; here it only decides whether push is started again.
		String gtClientId = ShareDataUtils.getSharedStringData(mContext, "1d456fgdfS6W00");
		Log.e(TAG, "ShareDataUtils中的gtClientId：" + gtClientId);
		// Without a stored push client id, push is re-initialised before the login request.
		if (StringUtils.isEmpty(gtClientId)) { // 推送 clientId 为空时重新初始化推送
			PushManager.getInstance().initialize(getApplicationContext());
		}
			// deviceType and roleTag are fixed values; only the account and password vary.
			String jsonStr = "{" +
				"\"account\":\"" + userName + "\"," +
				"\"password\":" + JSONObject.quote(password) + "," +
				"\"deviceType\":\"ANDROID\"," +
				"\"roleTag\":\"U\"" +
				"}";
			AsyncHttpClient client = new AsyncHttpClient();
			HttpEntity jsonEntity;
			try {
				jsonEntity = new StringEntity(jsonStr, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			String urlString = AppConfig.API_SERVER + "/mobile/auth/login";
			client.post(mContext, urlString, jsonEntity, "application/json", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						String objStr = new String(responseBody);
						if (AppConfig.IS_DEBUG)
							Log.e(TAG, "login suc:" + objStr);
						JSONObject jsObject = new JSONObject(objStr);
						// A missing "token" field throws here and lands in the catch, so the
						// format-error alert shows and the bind step is skipped.
						String token = jsObject.getString("token");


						// The token is saved first; bindPushClientId then sends getUserToken() as
						// its EVA-ACCESS-TOKEN header.
						ShareDataUtils.setSharedStringData(getApplicationContext(), "Os3J2PuS4WCQQlvqj", token);

						//登录成功后给后台传送推送ID
						bindPushClientId();

					} catch (Exception e) {
						DialogHelper.Alert(getApplicationContext(), "返回数据格式错误");
						e.printStackTrace();
					}
					// Runs after a parsed or a failed response alike, so the loading view closes
					// right after the bind request is sent.
					closeLoading();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Known codes replace this default; "2005" shares the message of
					// OWNER_NOT_EXIST. A null error or body, non-JSON text, or a missing errorCode
					// throws into the catch, which shows the busy message instead.
					String errorStr = getResources().getString(R.string.default_error);
					String objStr;
					try {
						Log.e(TAG, statusCode + error.getMessage());
						objStr = new String(responseBody);
						Log.e(TAG, objStr);
						JSONObject jsObject = new JSONObject(objStr);
						String errorCode = jsObject.getString("errorCode");
						switch (errorCode) {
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
					DialogHelper.Alert(mContext, errorStr);
					closeLoading();
				}
			});

	}

	//登录成功后 执行绑定手机端ID
	private void bindPushClientId() {
		String gtClientId = ShareDataUtils.getSharedStringData(mContext, "1d456fgdfS6W00");
		if (StringUtils.isEmpty(gtClientId)) { // 推送 clientId 为空时重新初始化推送
			PushManager.getInstance().initialize(getApplicationContext());
			// The receiver stores the id only later, so the SDK is asked for it; with none yet
			// nothing is bound and the user logs in later.
			gtClientId = PushManager.getInstance().getClientid(getApplicationContext());
			if (StringUtils.isEmpty(gtClientId)) {
				DialogHelper.Alert(mContext, "推送服务尚未就绪，请稍后重新登录");
				return;
			}
		}
		// The client id is placed between literal quotes as it is.
		String jsonStr = "{\"clientId\":\"" + gtClientId + "\"}";
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("EVA-ACCESS-TOKEN", getUserToken());

		HttpEntity jsonEntity;
		try {
			// No charset is passed here, so the library default applies instead of the utf-8 the
			// other bodies use.
			jsonEntity = new StringEntity(jsonStr);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String urlString = AppConfig.API_SERVER + "/mobile/owner/client-id";
		client.post(mContext, urlString, jsonEntity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e(TAG, "个推推送ID绑定成功");

				//绑定成功后直接跳到用户中心
				Intent intent = new Intent();
				// The user center receives NO_CAR set to "1" and from set to "login".
				intent.putExtra("NO_CAR", "1");
				intent.putExtra("from", "login");
				intent.setClass(mContext, UserCenterActivity.class);
				// setFlags replaces every earlier flag, so it has to come before addFlags, or the
				// new-task flag would be lost.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   //清除目标Activity之上的所有Activity
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// This screen finishes only after a successful bind; on failure the user stays
				// here.
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				String objStr;
				try {
					objStr = new String(responseBody);
					Log.e(TAG, "gettui " + objStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The login token is already stored at this point; only the bind failed.
				DialogHelper.Alert(mContext, "推送ID绑定失败，请重新登录");

			}
		});
	}


	/**
	 * The countdown starts before the request is sent, so the button stays disabled for the full
	 * minute even if sending fails.
	 */
	private void sendAuthCode(String phone) {
		if (phone.isEmpty() || !netIsConnected()) {
			return;
		}
		// 启动倒计时
		time = new TimeCount(60000, 1000);
		// 60000 ms at 1000 ms steps gives about sixty ticks, each updating the button label.
		time.start();
		showLoading();

		AsyncHttpClient client = new AsyncHttpClient();
		// The phone goes in the query string of a GET request, not in a JSON body.
		RequestParams requestParams = new RequestParams("phone", phone);

		String urlString = AppConfig.API_SERVER + "/mobile/auth/sms";
		client.get(mContext, urlString, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Any other success status closes the loading view without an alert.
				if (statusCode == 200) {
					DialogHelper.Alert(getApplicationContext(), "短信认证码发送成功");
				}
				closeLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				String errorStr = getResources().getString(R.string.default_error);
				String objStr;
				try {
					objStr = new String(responseBody);
					Log.e(TAG, objStr);
					JSONObject jsObject = new JSONObject(objStr);
					String errorCode = jsObject.getString("errorCode");
					// Only these two codes get their own text; others keep the default error, and
					// a body that does not parse gives the server error text.
					switch (errorCode) {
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
	 * Drives the code button: each tick disables it and shows the seconds left, and onFinish
	 * restores the label and makes it clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetVCode.setText("获取");
			btnGetVCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetVCode.setClickable(false);
			// Integer division drops the remainder: 42500 ms left shows "42秒".
			btnGetVCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	protected void onDestroy() {
		// 退出时停止定位和倒计时
		mLocClient.stop();
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}


	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and the 3 s scans go on; the first non-null fix writes all
			// three values and stops the client.
			if (location != null) {
				ShareDataUtils.setSharedStringData(mContext, "FRTY567526GoFyK", String.valueOf(location.getLongitude()));
				ShareDataUtils.setSharedStringData(mContext, "OjtWFKCd4lOyxLKR", String.valueOf(location.getLatitude()));
				ShareDataUtils.setSharedStringData(mContext, "xnP4CucsHrlGbwr0", location.getCity());
				Log.e(TAG, "当前车主的位置：" + location.getLongitude() + location.getCity());
				mLocClient.stop();
			}
		}
	}


	// ------------------------------------------------

	// 通过验证短信
	private TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {

			String authCode = s.toString();
			// With four characters one request is sent, and each later edit such as a fifth
			// character sends another.
			if (authCode.length() > 3) {
				String userName = txtUserName.getText().toString();
				// Only the format is checked, so an empty phone also gets this alert.
				if (!RegExpUtils.isMobileNO(userName)) {
					DialogHelper.Alert(mContext, "手机号码格式错误！");
					return;
				} else {
					Log.e(TAG, "开始验证:" + s.toString());
					phoneIsExist(userName, authCode);
				}

			}
		}
	};


	@Override
	protected void onPause() {
		super.onPause();
		// The page end is reported before the pause, mirroring onResume, which reports the page
		// start before the resume.
		MobclickAgent.onPageEnd(TAG); // 统计页面
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面

		MobclickAgent.onResume(this);
	}

}
