/*
 * Hosts a car pickup, delivery or return step screen. onCreate initializes the map SDK, picks a
 * step title from the order type and order status, shows the button info and registers the
 * activity with the application. The drawer callback swaps fragments in the container, reusing any
 * fragment already added under the same tag. Pause and resume report page timing to the analytics
 * agent.
 */
package com.valrania.user.immediate;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.valrania.user.R;
import com.valrania.user.bll.SysApplication;
import com.umeng.analytics.MobclickAgent;

public class S1TakeCar extends MainBase {

	private String TAG = getClass().getSimpleName();
	private Context mContext = this;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		// Stays -1 when no status matches, in which case no title is set.
		int titleStatus = -1;
		// 根据订单类型和订单状态设置标题
		if (getIntOrderType() == 4) {
			Log.e(TAG, "当前的汽车的状态：" + model.getOrderStatus());
			// For order type 4, OCCUPIED gives "取车(1/4)", while PAID, DRIVER_ARRIVED and RETURN
			// all give "还车(2/4)".
			switch (model.getOrderStatus()) {
			case "OCCUPIED":
				titleStatus = 0;
				break;
			case "PAID":
				titleStatus = 1;
				break;

			case "DRIVER_ARRIVED":
			case "RETURN":
				titleStatus = 2;
				break;
			default:

				break;
			}

			switch (titleStatus) {
			case 0:
				setTitle("取车(1/4)");
				break;

			case 2:// 还车
			case 1:
				setTitle("还车(2/4)");
				break;
			default:
				break;
			}
		} else if (getIntOrderType() == 5) {
			// For order type 5, OCCUPIED gives "取车(2/4)", and DRIVER_ARRIVED, RETURN and PAID give
			// "送车(3/4)".
			switch (model.getOrderStatus()) {
			case "DRIVER_ARRIVED":
				titleStatus = 3;
				break;
			case "OCCUPIED":
				titleStatus = 0;
				break;

			case "RETURN":
				titleStatus = 2;
				break;
			case "PAID":
				titleStatus = 1;
				break;

			default:
				break;
			}

			switch (titleStatus) {
			case 0:
				setTitle("取车(2/4)");
				break;

			case 3:// 送车
			case 2:// 送车
			case 1:
				setTitle("送车(3/4)");
				break;
			default:
				break;
			}
		} else if (getIntOrderType() == 6
				|| getIntOrderType() == 7) {
			// Types 6 and 7 get a fixed title whatever the status is.
			setTitle("送车(1/4)");
		} else {
			// Seven-step flow: DELIVERING gives 3/7, OCCUPIED gives 2/7, and DRIVER_ARRIVED,
			// RETURN or PAID give 6/7.
			if (model != null) {
				String status = model.getOrderStatus();
				switch (status) {
				case "DELIVERING":
					titleStatus = 1;
					break;
				case "OCCUPIED":
					titleStatus = 0;
					break;
				case "DRIVER_ARRIVED":
				case "RETURN":
				case "PAID":
					titleStatus = 3;
					break;
				default:
					break;
				}
				switch (titleStatus) {
				case 1:// 送车
					setTitle("送车(3/7)");
					break;
				case 3:// 还车
					setTitle("还车(6/7)");
					break;

				case 0:
					setTitle("取车(2/7)");
					break;
				default:
					break;
				}
			}
		}

		showBtnInfo(true);
		SysApplication.getInstance().addActivity(S1TakeCar.this);
	}

	@Override
	public void onNavigationDrawerItemSelected(String title) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		// A fragment already added under this title is reused, not rebuilt.
		currentFragment = fragmentManager.findFragmentByTag(title);
		if (currentFragment == null) {
			if ("ValraNia".equals(title)) {
				currentFragment = new S1TakeCarFragmentView();
				Bundle bundle = new Bundle();
				currentFragment.setArguments(bundle);
			} else {
				currentFragment = ContentFragment.newInstance(title);
			}
			ft.add(R.id.container, currentFragment, title);
		}
		if (lastFragment != null) {
			ft.hide(lastFragment);
		}
		// A detached fragment must be reattached before it can be shown.
		if (currentFragment.isDetached()) {
			ft.attach(currentFragment);
		}
		ft.show(currentFragment);
		lastFragment = currentFragment;
		ft.commit();
	}

	public void finishThisActivity() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The onPageEnd/onPageStart pair uses TAG as the page name.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

}
