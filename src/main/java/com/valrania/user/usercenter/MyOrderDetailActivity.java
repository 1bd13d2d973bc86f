/*
 * Shows the details of one order passed in through the launching intent and lets the user cancel
 * it. onCreate picks one of two layouts from the combined order type and the order status, then
 * runs initData for the shared header and cancel button. It then runs initData4 for types 4 and 5
 * or initData1 for all others, filling the views from the OrderModel. Pressing the cancel button
 * opens showIsCancelOrder, which stores the target state in changeState. Confirming passes that
 * state to cancelOrder, which sends a PUT to the server and returns to the user center on success.
 */
package com.valrania.user.usercenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valrania.user.BaseActivity;
import com.valrania.user.R;
import com.valrania.user.bll.MainenacePriceItemAdapter;
import com.valrania.user.bll.SysApplication;
import com.valrania.user.bll.UiHelper;
import com.valrania.user.control.LeftPointRightWithText;
import com.valrania.user.control.LeftRightWithText;
import com.valrania.user.control.NoScrollListView;
import com.valrania.user.control.RoundAngleImageView;
import com.valrania.user.immediate.CheckItemsReportActivity;
import com.valrania.user.model.AddressModel;
import com.valrania.user.model.OrderModel;
import com.valrania.user.model.StoreMaintenanceModel;
import com.valrania.user.model.StoreMaintenancePackageModel;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.FormatUtil;
import com.valrania.user.util.OrderUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;
import org.kymjs.kjframe.KJBitmap;

public class MyOrderDetailActivity extends BaseActivity {
	/**
	 * Used both as the log tag and as the page name reported to MobclickAgent in onResume and
	 * onPause.
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * Kept so anonymous listeners and adapters can reach the activity without writing
	 * MyOrderDetailActivity.this.
	 */
	public Context mContext = this;
	private LeftRightWithText lrtTotalPrice, lrtMaintenancePrice, lrtDrivePrice,
			lrtBaseMaintenancePrice;
	private LeftPointRightWithText lprtDriveCouponPrice, lprtMainenacePrice;
	private LinearLayout llMMBox, llCouponInfoBox, llTJBox,llAppendItemsBox;
	/**
	 * Filled only by initData1, from the order's maintenance data; it stays null on the initData4
	 * path.
	 */
	StoreMaintenancePackageModel storeMaintenancePackageModel;
	private Button btnRight;
	private ImageView iv4SPictureUrl;
	private TextView tvPickupAddress, tvReturnAddress, tv4SName, tvAddress4S,
			tvCarInfo, tvTel, tvOrderNo,tvAppendItems,tvTjMaintenanceItems,tvMoreMaintenanceItems;
	private NoScrollListView  lvMoreMaintenanceItemsList,lvTjMaintenanceItemsList,lvFdAppendItemsList;
	private RatingBar rbUserScore;
	List<StoreMaintenanceModel> moreStoreMaintenanceModels,additionalMaintenance;
	 /**
	  * Set from a different model getter on each path: initData4 reads the driver estimate
	  * payment, while initData1 reads the drive payment.
	  */
	 private double driverPrice;
	 List<StoreMaintenanceModel> appendItems;
	 /**
	  * Each adapter is built in initData1 only when its list is shown; the adapter for the append
	  * items is a local variable instead of a field.
	  */
	 private MainenacePriceItemAdapter moreMainenacePriceItemAdapter,baseMainenacePriceItemAdapter,tjMainenacePriceItemAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order arrives as a Serializable extra under this fixed key. If it is absent, no
		// layout is set and no view is initialized; only the registration below still runs.
		model = (OrderModel) getIntent().getSerializableExtra(
				"i4444444444O0gf56jB62qVK");
		if (model != null) {
			// The helper folds the order type and service type into one int. Types 4 and 5 always
			// use the second layout and the initData4 path.
			int orderType = OrderUtil.getIntOrderType(model.getOrderType(),
					model.getServiceType());
			if (orderType == 4 || orderType == 5) {
				setContentView(R.layout.activity_my_order_detail2);
				initData();
				initData4(orderType);
			} else {
				// For every other type, only COMMENTED or CANCEL orders share the second layout;
				// any other status gets the first layout.
				if ((model.getOrderStatus().equals("COMMENTED")||model.getOrderStatus().equals("CANCEL")) ) {
					setContentView(R.layout.activity_my_order_detail2);
				} else {
					setContentView(R.layout.activity_my_order_detail);
				}
				// initData must run first, because both initData1 and initData4 use btnRight,
				// llCouponInfoBox and the coupon rows it looks up.
				initData();
				initData1(orderType);
			}
		}
		// Registers the activity with the application singleton on every path, including when no
		// order was passed.
		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * Sets up views found in both layouts: the title, a back button that just finishes, and the
	 * right button labelled as cancel. The click listener is stored in a field, and its switch
	 * sends only btnRight to the cancel dialog.
	 */
	protected void initData() {
		tvBackTitle = (TextView) findViewById(R.id.tvBackTitle);
		tvBackTitle.setText("订单明细");
		ibtnTopLeft = (ImageButton) findViewById(R.id.ibtnBack);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText("取消");
		ibtnTopLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llCouponInfoBox = (LinearLayout) findViewById(R.id.llCouponInfoBox);
		lprtDriveCouponPrice = (LeftPointRightWithText) findViewById(R.id.lprtDriveCouponPrice);
		lprtMainenacePrice = (LeftPointRightWithText) findViewById(R.id.lprtMainenacePrice);
		btnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnRight:
					showIsCancelOrder();
					break;
				default:
					break;
				}
			}
		};
		btnRight.setOnClickListener(btnClickListener);
	
	}

	/**
	 * 初始化代驾实现
	 */
	protected void initData4(int orderType) {

		// Fills the layout for types 4 and 5 with vehicle, store, driver, addresses and prices.
		// The store rating here, unlike in initData1, has no touch-blocking listener.
		driverPrice = model.getDriverEstimatePayment();

		// The order's own car
		String carName = model.getVehicle().getBrandName() + " " + model.getVehicle().getCarModelName();
		String carYear = model.getVehicle().getYear();
		tvCarInfo = (TextView) findViewById(R.id.tvCarInfo);
		llMMBox = (LinearLayout) findViewById(R.id.llMMBox);
		tvMoreMaintenanceItems=(TextView)findViewById(R.id.tvMoreMaintenanceItems);
		tvCarInfo.setText(carName + "\t" + carYear);
		tvPickupAddress = (TextView) findViewById(R.id.tvPickupAddress);
		tvReturnAddress = (TextView) findViewById(R.id.tvReturnAddress);

		lrtMaintenancePrice = (LeftRightWithText) findViewById(R.id.lrtMaintenancePrice);
		lrtDrivePrice = (LeftRightWithText) findViewById(R.id.lrtDrivePrice);
		lrtTotalPrice = (LeftRightWithText) findViewById(R.id.lrtTotalPrice);
		tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
		tv4SName = (TextView) findViewById(R.id.tv4SName);
		tvAddress4S = (TextView) findViewById(R.id.tvAddress4S);
		tvTel = (TextView) findViewById(R.id.tvTel);
		rbUserScore = (RatingBar) findViewById(R.id.rbUserScore);
		iv4SPictureUrl = (ImageView) findViewById(R.id.iv4SPictureUrl);

		tv4SName.setText(model.getStore().getName());
		tvAddress4S.setText(model.getStore().getAddress());
		tvTel.setText(model.getStore().getContactNumber());
		rbUserScore.setMax(5);
		rbUserScore.setStepSize(1);
		// One KJBitmap instance loads both the store picture and the driver avatar, falling back
		// to the same default drawable when loading fails.
		KJBitmap kjBitmap = new KJBitmap();
		kjBitmap.displayWithErrorBitmap(iv4SPictureUrl, model.getStore()
				.getFullPictureUrl(), R.drawable.user_driver_default);
		rbUserScore.setRating((float) model.getStore().getLevel());
		TextView tvOrderDate = (TextView) findViewById(R.id.tvOrderDate);
		tvOrderDate.setText(model.getTimeCreated());
		RoundAngleImageView ivDriverFace = (RoundAngleImageView) findViewById(R.id.ivDriverFace);
		kjBitmap.displayWithErrorBitmap(ivDriverFace, model.getDriverInfo()
				.getAvatarLink(), R.drawable.user_driver_default);
		TextView tvDriverName = (TextView) findViewById(R.id.tvDriverName);
		tvDriverName.setText(model.getDriverInfo().getName());
		TextView tvDriverTel = (TextView) findViewById(R.id.tvDriverTel);
		// The leading tab only indents the displayed number; the dial intent builds its tel: URI
		// from the raw contact number instead.
		tvDriverTel.setText("\t"
				+ model.getDriverInfo().getContactNumber());
		tvDriverTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"
						+ model.getDriverInfo()
								.getContactNumber()));
				startActivity(intent);
			}
		});
		// The route depends on the type. For type 4, pickup shows the store name and return shows
		// the back address. For type 5 it is the reverse: the store is the return point and the
		// pickup address is the start.
		if (orderType == 4) {
			tvPickupAddress.setText("\t" + model.getStore().getName());
			tvReturnAddress.setText("\t"
					+ model.getBackAddress().getName());
		} else if (orderType == 5) {
			tvReturnAddress.setText("\t" + model.getStore().getName());
			tvPickupAddress.setText("\t"
					+ model.getPickupAddress().getName());
		}

		tvOrderNo.setText(model.getOrderSn());
	    lrtDrivePrice.setName("代驾金额");
		lrtDrivePrice.setValue(FormatUtil.doubleToStrFormat2(driverPrice));
		// On this path the box that is only for orders that are not cancelled is always hidden,
		// whatever the cancel status.
		findViewById(R.id.llOnlyNoCancelOrderBox).setVisibility(View.GONE);
		
		// The coupon box appears only when a coupon exists with a non-empty code. Here only coupon
		// types 1 and 2 add the drive discount row; for type 0 the box is shown but this method
		// adds no row.
		if (model.getCoupon() != null&&!StringUtils.isEmpty(model.getCoupon().getCode())) {
			llCouponInfoBox.setVisibility(View.VISIBLE);
			int couponTypeInt = OrderUtil.getCouponType(model
					.getCoupon().getCouponType());
			if (couponTypeInt == 1
					|| couponTypeInt == 2) {
				lprtDriveCouponPrice.setVisibility(View.VISIBLE);
				lprtDriveCouponPrice.setName("\t代驾优惠金额");
				lprtDriveCouponPrice.setValue("-"
						+ FormatUtil.doubleToStrFormat2(model
								.getCoupon().getDihongDiscount()));
			}
		}else{llCouponInfoBox.setVisibility(View.GONE);}
		// The total comes straight from the order's payment and is not computed from the rows
		// shown above it.
		double totalPrice = model.getPayment();
		
		lrtTotalPrice.setName("总金额");
		lrtTotalPrice.setValue(FormatUtil.doubleToStrFormat2(totalPrice));
		   // INVISIBLE rather than GONE keeps the button's space in the title bar, so these order
		   // types can never be cancelled from this screen.
		   btnRight.setVisibility(View.INVISIBLE);
      
	}
	
	

	/**
	 * 初始化保养数据
	 */
	protected void initData1(int orderType) {
		// Fills the layout for the other order types. It covers the base package, recommended,
		// price-change and extra maintenance lists, prices, coupon rows, the cancel button and
		// sections that depend on status.
		moreStoreMaintenanceModels = model.getMaintenance()
				.getMaintenanceItems();

		storeMaintenancePackageModel = model.getMaintenance()
				.getMaintenancePackage();
		
		additionalMaintenance=model.getMaintenance().getAdditionalItems();
		appendItems=model.getMaintenance().getAppendItems();
		driverPrice = model.getDrivePayment();

		String carName = model.getVehicle().getBrandName() + " " + model.getVehicle().getCarModelName();
		String carYear = model.getVehicle().getYear();
		tvCarInfo = (TextView) findViewById(R.id.tvCarInfo);
		llMMBox = (LinearLayout) findViewById(R.id.llMMBox);
		tvMoreMaintenanceItems=(TextView)findViewById(R.id.tvMoreMaintenanceItems);
		llTJBox=(LinearLayout)findViewById(R.id.llTJBox);
		llAppendItemsBox=(LinearLayout)findViewById(R.id.llAppendItemsBox);
		tvAppendItems=(TextView)findViewById(R.id.tvAppendItems);
		lvFdAppendItemsList=(NoScrollListView)findViewById(R.id.lvFdAppendItemsList);
		tvTjMaintenanceItems=(TextView)findViewById(R.id.tvTjMaintenanceItems);
		lvTjMaintenanceItemsList=(NoScrollListView)findViewById(R.id.lvTjMaintenanceItemsList);
		tvCarInfo.setText(carName + "\t" + carYear);
		lvMoreMaintenanceItemsList= (NoScrollListView) findViewById(R.id.lvMoreMaintenanceItemsList);
		NoScrollListView lvBaseMaintenanceItemsList = (NoScrollListView) findViewById(R.id.lvBaseMaintenanceItemsList);
		tvPickupAddress = (TextView) findViewById(R.id.tvPickupAddress);
		tvReturnAddress = (TextView) findViewById(R.id.tvReturnAddress);

		lrtMaintenancePrice = (LeftRightWithText) findViewById(R.id.lrtMaintenancePrice);
		lrtBaseMaintenancePrice = (LeftRightWithText) findViewById(R.id.lrtBaseMaintenancePrice);
		lrtDrivePrice = (LeftRightWithText) findViewById(R.id.lrtDrivePrice);
		lrtTotalPrice = (LeftRightWithText) findViewById(R.id.lrtTotalPrice);
		tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
		tv4SName = (TextView) findViewById(R.id.tv4SName);
		tvAddress4S = (TextView) findViewById(R.id.tvAddress4S);
		tvTel = (TextView) findViewById(R.id.tvTel);
		rbUserScore = (RatingBar) findViewById(R.id.rbUserScore);
		iv4SPictureUrl = (ImageView) findViewById(R.id.iv4SPictureUrl);

		tv4SName.setText(model.getStore().getName());
		tvAddress4S.setText(model.getStore().getAddress());
		tvTel.setText(model.getStore().getContactNumber());
		rbUserScore.setMax(5);
		rbUserScore.setStepSize(1);
		KJBitmap kjBitmap = new KJBitmap();
		kjBitmap.displayWithErrorBitmap(iv4SPictureUrl, model.getStore()
				.getFullPictureUrl(), R.drawable.user_driver_default);
		rbUserScore.setRating((float) model.getStore().getLevel());
		// Rating is display-only: swallow touches
		rbUserScore.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		tvPickupAddress.setText("\t"
				+ model.getPickupAddress().getName());
		tvReturnAddress.setText("\t"
				+ model.getBackAddress().getName());
		lrtMaintenancePrice.setName("保养金额");
		lrtMaintenancePrice.setValue(FormatUtil.doubleToStrFormat2(model
				.getMaintenanceTotalPayment()));
		lrtBaseMaintenancePrice.setName(storeMaintenancePackageModel.getName());
		lrtBaseMaintenancePrice.setValue(FormatUtil
				.doubleToStrFormat2(storeMaintenancePackageModel.getPrice()));
		// The base package items use the adapter with false as its last argument, while the other
		// three lists pass true.
		baseMainenacePriceItemAdapter = new MainenacePriceItemAdapter(
				this, storeMaintenancePackageModel.getItems(),false);
		lvBaseMaintenanceItemsList.setAdapter(baseMainenacePriceItemAdapter);

		// The recommended section is made visible only for a non-null, non-empty list, and its
		// header shows the count; for 3 items the label ends in "(3)".
		if (additionalMaintenance!=null&&additionalMaintenance .size() > 0) {// 推荐保养项
			llTJBox.setVisibility(View.VISIBLE);
			tvTjMaintenanceItems.setText("推荐保养项("+additionalMaintenance.size()+")");
			Log.e(TAG, "additionalMaintenance："+additionalMaintenance.size());
			tjMainenacePriceItemAdapter = new MainenacePriceItemAdapter(
					mContext, additionalMaintenance,true);
			lvTjMaintenanceItemsList.setAdapter(tjMainenacePriceItemAdapter);
		
		}
		
		// The price-change section follows the same rule: it is shown only when the list has
		// items, with the count in its label.
		if (appendItems!=null&&appendItems.size() > 0) {
			llAppendItemsBox.setVisibility(View.VISIBLE);
			tvAppendItems.setText("价格浮动("+appendItems.size()+")");
			MainenacePriceItemAdapter	 fdMainenacePriceItemAdapter = new MainenacePriceItemAdapter(
					mContext, appendItems, true);
			lvFdAppendItemsList.setAdapter(fdMainenacePriceItemAdapter);
		
		}
		// The extra maintenance box is the only list section hidden explicitly when its list is
		// empty; the other two are only ever made visible.
		if (moreStoreMaintenanceModels != null && moreStoreMaintenanceModels.size() > 0) {// 追加保养
			tvMoreMaintenanceItems.setText("追加保养("+moreStoreMaintenanceModels.size()+")");
			moreMainenacePriceItemAdapter = new MainenacePriceItemAdapter(
					this, moreStoreMaintenanceModels,true);
			lvMoreMaintenanceItemsList.setAdapter(moreMainenacePriceItemAdapter);
		}else {
			llMMBox.setVisibility(View.GONE);
		}
		
		// The box for orders that are not cancelled is hidden when the cancel status is
		// CANCEL_WAITING or CANCEL; any other cancel status leaves it as the layout defines it.
		if (model.getCancelStatus().equals("CANCEL_WAITING")||model.getCancelStatus().equals("CANCEL")) {
			View noCancelOrderBox = findViewById(R.id.llOnlyNoCancelOrderBox);
			noCancelOrderBox.setVisibility(View.GONE);
		}
		
		tvOrderNo.setText(model.getOrderSn());
		lrtDrivePrice.setName("代驾金额");
		lrtDrivePrice.setValue(FormatUtil.doubleToStrFormat2(driverPrice));
		 // The coupon type decides which discount rows appear: 0 shows only the maintenance
		 // discount, 1 only the drive discount, and 2 both. Each value is shown negated; a drive
		 // discount of 20 displays as "-" followed by the formatted 20.
		 if (model.getCoupon() != null && !StringUtils.isEmpty(model.getCoupon().getCode())) {
					llCouponInfoBox.setVisibility(View.VISIBLE);
					int couponTypeInt = OrderUtil.getCouponType(model.getCoupon()
							.getCouponType());
					if (couponTypeInt == 0 || couponTypeInt == 2) {
						lprtMainenacePrice.setVisibility(View.VISIBLE);
						lprtMainenacePrice.setName("\t保养优惠金额");
						lprtMainenacePrice.setValue("-"
								+ FormatUtil.doubleToStrFormat2(model.getCoupon()
										.getFoursDiscount()));

					}
					if (couponTypeInt == 1 || couponTypeInt == 2) {
						lprtDriveCouponPrice.setVisibility(View.VISIBLE);
						lprtDriveCouponPrice.setName("\t代驾优惠金额");
						lprtDriveCouponPrice.setValue("-"
								+ FormatUtil.doubleToStrFormat2(model.getCoupon()
										.getDihongDiscount()));
					}
		 }else{llCouponInfoBox.setVisibility(View.GONE);}
		
		double totalPrice = model.getPayment();
		lrtTotalPrice.setName("总金额");
		lrtTotalPrice.setValue(FormatUtil.doubleToStrFormat2(totalPrice));
        // The cancel button is visible only for OCCUPIED, DELIVERING and BOOK_OCCUPIED, the same
        // three statuses for which showIsCancelOrder sets a message.
        if (model.getOrderStatus().equals("OCCUPIED")||model.getOrderStatus().equals("DELIVERING")||model.getOrderStatus().equals("BOOK_OCCUPIED")) {
			btnRight.setVisibility(View.VISIBLE);
		}else { btnRight.setVisibility(View.INVISIBLE);}
        // Only COMMENTED orders get the report button, the order date and the driver details. The
        // report button opens CheckItemsReportActivity with the order uuid as the "orderId" extra.
        if (model.getOrderStatus().equals("COMMENTED")) {
        	Button btnShowMaintenanceReport=(Button)findViewById(R.id.btnShowMaintenanceReport);
        	btnShowMaintenanceReport.setVisibility(View.VISIBLE);
        	btnShowMaintenanceReport.setText("查看检查报告");
        	btnShowMaintenanceReport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentX=new Intent();
				intentX.setClass(mContext, CheckItemsReportActivity.class);
				intentX.putExtra("orderId", model.getUuid());
				startActivity(intentX);
				}
			});
        	TextView tvOrderDate = (TextView) findViewById(R.id.tvOrderDate);
        	tvOrderDate.setText(model.getTimeCreated());
        	
        // This type check runs only inside the COMMENTED branch. Types below 6 show the driver's
        // avatar, name and a tap-to-dial phone number, while types 6 and above hide the driver
        // title.
        if (orderType<6) {
        	  RoundAngleImageView ivDriverFace = (RoundAngleImageView) findViewById(R.id.ivDriverFace);
        	  kjBitmap.displayWithErrorBitmap(ivDriverFace, model.getDriverInfo()
  					.getAvatarLink(), R.drawable.user_driver_default);
        	  TextView tvDriverName = (TextView) findViewById(R.id.tvDriverName);
        	  tvDriverName.setText(model.getDriverInfo().getName());
        	  TextView tvDriverTel = (TextView) findViewById(R.id.tvDriverTel);
        	  tvDriverTel.setText(model.getDriverInfo().getContactNumber());
        	  tvDriverTel.setOnClickListener(new View.OnClickListener() {
      			@Override
      			public void onClick(View v) {
      				Intent intent = new Intent();
      				intent.setAction(Intent.ACTION_DIAL);
      				intent.setData(Uri.parse("tel:"
      						+ model.getDriverInfo()
      								.getContactNumber()));
      				startActivity(intent);
      			}
      		   });
        }else {
        	findViewById(R.id.tvDriverTitle).setVisibility(View.GONE);
		}
      }
        // Cancelled orders show the creation date but hide the whole driver section.
        if (model.getOrderStatus().equals("CANCEL")) {
    		TextView tvOrderDate = (TextView) findViewById(R.id.tvOrderDate);
			tvOrderDate.setText(model.getTimeCreated());
			findViewById(R.id.tvDriverTitle).setVisibility(View.GONE);
			findViewById(R.id.llDriveBox).setVisibility(View.GONE);
		}
        // Types 6 and 7 have no address or drive sections, and their drive price row is hidden
        // too, whatever the status.
        if (orderType==6||orderType==7) {
        	findViewById(R.id.tvAddressTitle).setVisibility(View.GONE);
			findViewById(R.id.llAddressesBox).setVisibility(View.GONE);
			LinearLayout llDriveBox=(LinearLayout)findViewById(R.id.llDriveBox);
			llDriveBox.setVisibility(View.GONE);
			lrtDrivePrice.setVisibility(View.GONE);
		}
	}


	/**
	 * 显示是否取消订单
	 */
	protected void showIsCancelOrder() {
		// The target state depends on the status. DELIVERING maps to CANCEL_WAITING, with a
		// warning that the full driver estimate payment is owed. OCCUPIED and BOOK_OCCUPIED map to
		// CANCEL. Any other status leaves changeState at its previous value, which starts as
		// CANCEL, and sets no message.
		AlertDialog.Builder builer = null;
		builer = new AlertDialog.Builder(this);
		builer.setTitle("提示");
		if (model.getOrderStatus().equals("DELIVERING")) {
			changeState = "CANCEL_WAITING";
			builer.setMessage("取消订单需支付全额代驾费用"
					+ FormatUtil.doubleToStrFormat2(model
							.getDriverEstimatePayment()) + "元，您确定要取消订单吗？");
		} else if (model.getOrderStatus().equals("OCCUPIED")||model.getOrderStatus().equals("BOOK_OCCUPIED")) {
			changeState = "CANCEL";
			builer.setMessage("您确定要取消订单吗？");
		}
		// The listener reads changeState when clicked, so it sends whatever value was set just
		// before the dialog opened.
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelOrder(model.getUuid(), changeState);
			}
		});
		// The negative button, labelled as continuing the order, has an empty handler; the dialog
		// simply closes and nothing is sent.
		builer.setNegativeButton("继续订单", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builer.create();
		// The dialog cannot be dismissed with back or by tapping outside, and the key listener
		// also consumes the search key. Every other key falls through unhandled.
		builer.setCancelable(false);
		builer.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		});
		builer.show();
	}

	@SuppressWarnings("deprecation")
	public void cancelOrder(String orderId, final String orderStatus) {
		AsyncHttpClient userRequest = new AsyncHttpClient();
		String url = AppConfig.API_SERVER + "/mobile/order/" + orderId + "/"
				+ orderStatus;
		userRequest.addHeader("EVA-ACCESS-TOKEN", getUserToken());
		userRequest.put(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Intent intentX = new Intent();
				if (orderStatus.equals("CANCEL")) {
					DialogHelper.Alert(mContext, "您的订单已成功取消了");
					intentX.setClass(MyOrderDetailActivity.this,
							UserCenterActivity.class);
					intentX.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentX);
					finish();
				} else {
					DialogHelper.Alert(mContext, "您的订单已成功取消，请收车后支付代驾费");
					intentX.setClass(MyOrderDetailActivity.this,
							UserCenterActivity.class);
					intentX.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentX);
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] data,
					Throwable error) {
				// Failure handling, including showing the response body to the user, is left to
				// UiHelper; nothing on this screen changes, so the user can try again.
				UiHelper.baseOnFailure(mContext, data);
				error.printStackTrace();
			}
		});
	}

	/**
	 * Shared between showIsCancelOrder, which sets it, and the dialog's positive button, which
	 * passes it to cancelOrder.
	 */
	String changeState = "CANCEL";

	/**
	 * Assigned in initData and attached only to btnRight.
	 */
	View.OnClickListener btnClickListener;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch checks the result code, not the request code. A result of 7 carries an
		// AddressModel under a fixed key, and only a non-null model updates the return address
		// text.
		switch (resultCode) {
		case 7:
			AddressModel currentAddressModel = (AddressModel) data
					.getSerializableExtra("sffgh567dfews23dfsff");
			if (currentAddressModel != null) {
				tvReturnAddress.setText("\t"
						+ currentAddressModel.getName());
			}
			break;
		default:
			break;
		}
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
}
