/*
 * Shows a web page whose URL and title come from intent extras, and keeps any link navigation
 * inside the same WebView. Only when the title equals the "关于我们" text does the share button
 * appear. It then opens a share dialog, and ItemClickListener maps the tapped row to WeChat,
 * WeChat Moments, QQ or QZone through the social share SDK. Share results come back through
 * umShareListener as toasts, and onActivityResult passes activity results on to the SDK. Page
 * visits are reported to analytics in onResume and onPause.
 */
package com.valrania.user.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valrania.user.R;
import com.valrania.user.share.ShareDialogPpw;
import com.valrania.user.util.CommonUtil;
import com.valrania.user.util.ShareDataUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class InternetActivity extends UserBaseActivity {

	private String TAG = "InternetActivity";
	private WebView wvInternet; // 显示网页
	private ImageButton ibtnShare;
	UMImage umImage;
	String shareContent;
	ShareDialogPpw shareDialogPpw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Both extras are read before super.onCreate. The title sets the header and decides
		// whether sharing is offered.
		String url = intent.getStringExtra("url"); // 要显示的网页地址
		String title = intent.getStringExtra("title"); // 页面标题
		// 设置友盟分享事件Activity
		Config.OpenEditor = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internet);
		BaseInitView(title);

		// 初始化分享工具
		ibtnShare = (ImageButton) findViewById(R.id.ibtnShare);
		if (title.equals("关于我们")) {
			umImage = new UMImage(this, "https://www.carcare.example/dl/app/ios/resources/driver/icon_512x512.png");
			ibtnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The user name is read from shared preferences under this key to fill the
					// share text.
					String userName = ShareDataUtils.getSharedStringData(InternetActivity.this, "W4wM5Ya8vQ6Xd0hZz");
					shareContent = "我在使用CarCare APP，足不出户就可享受跟踪式的汽车保养。".replace("@", userName);
					// A new dialog is built on each tap, with ItemClickListener handling its rows.
					shareDialogPpw = new ShareDialogPpw(InternetActivity.this, new ItemClickListener());
					// The dialog is anchored to the bottom centre of the rlBox view.
					shareDialogPpw.showAtLocation(
							InternetActivity.this.findViewById(R.id.rlBox),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
		} else {
			ibtnShare.setVisibility(View.INVISIBLE);
		}
		wvInternet = (WebView) findViewById(R.id.wvInternet);
		wvInternet.setWebViewClient(new WebViewClient() {
			// 网页跳转的时候，使用自定义webiview来显示，而不是android默认的
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps followed links in this WebView
				// instead of handing them to an external browser.
				view.loadUrl(url);
				return true;
			}
		});
		showWebView(url);
	}

	/**
	 * 根据url显示网页内容
	 * 
	 * @param url
	 */
	private void showWebView(String url) {
		// JavaScript is enabled and the built-in zoom controls are off before loadUrl runs, so the
		// first page loads with these settings.
		WebSettings ws = wvInternet.getSettings();
		// 启用javascript
		ws.setJavaScriptEnabled(true);
		// 禁用内置缩放控件
		ws.setBuiltInZoomControls(false);
		wvInternet.loadUrl(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results from the share platforms' own screens on to the SDK, which is what makes
		// umShareListener fire for those shares.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}



	// 分享监听
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			// The platform enum becomes a display name, and the result word is appended to make
			// the toast.
			String pfStr = CommonUtil.getShareMeda(platform);
			Toast.makeText(InternetActivity.this, pfStr + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			String pfStr = CommonUtil.getShareMeda(platform);
			Toast.makeText(InternetActivity.this, pfStr + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			String pfStr = CommonUtil.getShareMeda(platform);
			Toast.makeText(InternetActivity.this, pfStr + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Handles taps in the share dialog by row position: 0 WeChat friend, 1 WeChat Moments, 2 QQ, 3
	 * QZone. Any other position does nothing.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The dialog is dismissed first, so it closes even when the position matches no
			// platform.
			shareDialogPpw.dismiss();
			switch (position) {
				case 0:// 微信 好友

					// Each share sends shareContent as text, a fixed title, a fixed target link
					// and the app icon image built in onCreate.
					new ShareAction(InternetActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withText(shareContent).withTitle("这个软件你们都要试试！")

							.withTargetUrl(
									"http://mp.weixin.qq.com/s?__biz=MzIzMzAzNjcxOQ==&mid=406227577&idx=1&sn=386f63eb6c07451026f5cb850131480c&scene=1&srcid=0323XqDJpwodohgt9lP8giBF&from=groupmessage&isappinstalled=0#wechat_redirect")
							.withMedia(umImage).share();
					break;
				case 1:// 微信 朋友圈
					// For Moments, shareContent is used as the title and no separate text is set.
					new ShareAction(InternetActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withTitle(shareContent)
							 .withTitle(shareContent)
							.withTargetUrl(
									"http://mp.weixin.qq.com/s?__biz=MzIzMzAzNjcxOQ==&mid=406227577&idx=1&sn=386f63eb6c07451026f5cb850131480c&scene=1&srcid=0323XqDJpwodohgt9lP8giBF&from=groupmessage&isappinstalled=0#wechat_redirect")
							.withMedia(umImage).share();
					break;
				case 2:// QQ好友
					new ShareAction(InternetActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withText(shareContent).withTitle("这个软件你们都要试试！")

							.withTargetUrl(
									"http://mp.weixin.qq.com/s?__biz=MzIzMzAzNjcxOQ==&mid=406227577&idx=1&sn=386f63eb6c07451026f5cb850131480c&scene=1&srcid=0323XqDJpwodohgt9lP8giBF&from=groupmessage&isappinstalled=0#wechat_redirect")
							.withMedia(umImage).share();
					break;
				case 3:// QQ空间
					new ShareAction(InternetActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener).withText(shareContent).withTitle("这个软件你们都要试试！")

							.withTargetUrl(
									"http://mp.weixin.qq.com/s?__biz=MzIzMzAzNjcxOQ==&mid=406227577&idx=1&sn=386f63eb6c07451026f5cb850131480c&scene=1&srcid=0323XqDJpwodohgt9lP8giBF&from=groupmessage&isappinstalled=0#wechat_redirect")
							.withMedia(umImage).share();
					break;
				default:
					break;
			}
		}
	}
}
