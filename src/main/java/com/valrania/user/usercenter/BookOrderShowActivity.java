/*
 * Shows a booked maintenance order that arrives as a serialized OrderModel extra and picks one of
 * two layouts from its order type. For type 7 (self-drive), bindSelfDriveOrderInfo shows only the
 * store, and a confirm button either returns to UserCenterActivity or sends a PUT that moves the
 * order to DELIVERING and then opens S1TakeCar. For every other type, bindOrderInfo shows pickup,
 * store and return points plus the driver's name, avatar and a dial button. Both bind methods also
 * store the order in GlobalVariable.currentOrderModel. onResume and onPause report this screen to
 * the analytics SDK under TAG.
 */
package com.valrania.user.usercenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valrania.user.BaseActivity;
import com.valrania.user.R;
import com.valrania.user.bll.OrderPositionListViewAdapter;
import com.valrania.user.bll.SysApplication;
import com.valrania.user.control.RoundAngleImageView;
import com.valrania.user.immediate.S1TakeCar;
import com.valrania.user.model.IconKeyValueModel;
import com.valrania.user.model.OrderModel;
import com.valrania.user.service.GlobalVariable;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.CommonUtil;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.OrderUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

/**
 * 订单信息（当任务为预约订单的时候）
 * Activity.
 */
public class BookOrderShowActivity extends  BaseActivity {
	/**
	 * Also used as the page name in the analytics onPageStart and onPageEnd calls, so the two stay
	 * paired under the same name.
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * Kept so that the adapter and the error dialog inside anonymous callbacks get this activity
	 * as their Context.
	 */
	public Context mContext = this;
	private LinearLayout llDriveBox;//自驾游订单底部框
	private TextView tvCarInfo;
	private TextView tvBookingDate;
	private TextView tvBookingTime;
	private TextView tvUserName;
	private RoundAngleImageView ivFace;
	private ImageView ivCarPhoto;
	private ListView lvOrderPosition; 
	private ImageButton ibtnTel;
	private Button btnConfirm;
	private String tel;
	/**
	 * Read from the launching intent; it picks the self-drive button's label and what a click on
	 * it does, either closing back to the user center or starting the trip.
	 */
	private boolean confirmClose =false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTopTitle("已预约保养服务");
		// The model field is read later by initData, both bind methods and
		// startSelfDriveBookingOrder, so everything after this depends on the extra being present.
		model = (OrderModel) getIntent().getSerializableExtra("i4444444444O0gf56jB62qVK");
		confirmClose = getIntent().getBooleanExtra("VNz7zmiFPBuzbpTK", false);
		// With no model, no layout is set and nothing is bound, so the activity stays open with
		// whatever the base class shows.
		if (model == null) {
			Log.e(TAG,"model==null 订单模型为空了");
		}else{
			// Set before initData, because initData and the bind methods look up their views with
			// findViewById in this layout.
			setContentView(R.layout.activity_book_occupied_order);
			BaseInitView(); // 调用基类控件初始化方法
			initData();
			ibtnTopLeft.setVisibility(View.VISIBLE);
		}
	}

	protected void initData() {
		ibtnTopLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivFace = (RoundAngleImageView)findViewById(R.id.ivFace); 
		ivCarPhoto = (ImageView)findViewById(R.id.ivCarPhoto);
		tvCarInfo  = (TextView)findViewById(R.id.tvCarInfo);
		tvBookingDate  = (TextView)findViewById(R.id.tvBookingDate);
		tvBookingTime  = (TextView)findViewById(R.id.tvBookingTime);
		tvUserName  = (TextView)findViewById(R.id.tvUserName);
		ibtnTel = (ImageButton)findViewById(R.id.ibtnTel); 
		llDriveBox   = (LinearLayout)findViewById(R.id.llDriveBox);
		// Maps the order type and service type to one integer, and the branch below tests it for
		// 7.
		int intOrderType = OrderUtil.getIntOrderType(model.getOrderType(), model.getServiceType());
		Log.e(TAG,"当前的intOrderType" + intOrderType);
		lvOrderPosition = (ListView)findViewById(R.id.lvOrderPosition); 
		if(intOrderType==7){//自驾游订单
			// The confirm button is looked up only in this branch, so btnConfirm stays null for
			// other order types.
			btnConfirm = (Button) findViewById(R.id.btnConfirm);
			if(confirmClose){
				btnConfirm.setText("确定");
			}else{
				btnConfirm.setText("出发");
			}

			btnConfirm.setVisibility(View.VISIBLE);
			bindSelfDriveOrderInfo(model);
			// The driver box is hidden because a self-drive order has no assigned driver to show
			// or call.
			llDriveBox.setVisibility(View.GONE);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentX = new Intent();
					if (BookOrderShowActivity.this.confirmClose) {
						intentX.setClass(BookOrderShowActivity.this, UserCenterActivity.class);
						// Finishes every tracked activity before starting the user center in a new
						// task, so Back cannot return into the order flow.
						SysApplication.getInstance().killAllActivity();
						intentX.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intentX);
						finish();
					} else {
						// The screen moves on only after the server accepts the status change,
						// which is handled in the response callback.
						startSelfDriveBookingOrder();
					}
				}
			});
		}else{
			bindOrderInfo(model);

			// Read again here so the dial handler has a number even if bindOrderInfo threw before
			// it set tel.
			tel = model.getDriverInfo().getContactNumber();
			ibtnTel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// ACTION_DIAL only opens the dialer with the number filled in, and the user
					// still has to place the call.
					intent.setAction(Intent.ACTION_DIAL);  //设置动作  
					intent.setData(Uri.parse("tel:" + tel));   //设置数据  
					startActivity(intent);
				}
			});
		}

	}

	/*******************************************
	 * 通过接口 自驾游预约订单开始 *
	 ********************************************/
	public void startSelfDriveBookingOrder() {
		// 请求网络SERVER
		AsyncHttpClient client = new AsyncHttpClient();
		String orderId = model.getUuid();
		// For example, uuid "abc" gives API_SERVER + "/mobile/order/abc/DELIVERING", sent as a PUT
		// with no body.
		final String urlString = AppConfig.API_SERVER + "/mobile/order/" + orderId + "/DELIVERING";
		// The user token goes in a header on every request this client makes.
		client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
		client.put(urlString, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only 200 and 201 lead on to S1TakeCar; any other success code leaves the screen
				// unchanged with no message.
				if (statusCode == 200 || statusCode == 201) {
					try {
						Intent intentX = new Intent();
						intentX.setClass(BookOrderShowActivity.this, S1TakeCar.class);
						intentX.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intentX);
						finish();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The generic message is used when the body parses but carries an unknown
				// errorCode.
				String errorStr = getResources().getString(R.string.default_error);
				try {
					// A null or non-JSON body, or one without errorCode, throws and is caught
					// below, which turns the message into server_error.
					String objStr = new String(responseBody);
					Log.e(TAG, urlString + objStr);
					JSONObject jsobj = new JSONObject(objStr);
					String errorCode = jsobj.getString("errorCode");
					switch (errorCode) {
						// Only this one server code gets a specific message, asking the user to
						// start on the booked day.
						case "BOOKING_ORDER_MUST_START_ONTHEDAY": errorStr = "请在预约当日出发"; break;
						default: break;
					}
				} catch (Exception ex) {
					errorStr = getResources().getString(R.string.server_error);
				}
				DialogHelper.Alert(mContext, errorStr);
			}
		});
	}


	/**
	 * 绑定自驾游订单数据到页面
	 * @param orderModel
	 */
	private void bindSelfDriveOrderInfo(OrderModel orderModel) {
		try {

			// Stored in a global so that code outside this activity can read the order being
			// shown.
			GlobalVariable.currentOrderModel = orderModel;
			//绑定服务地址
			ArrayList<IconKeyValueModel> models = new ArrayList<IconKeyValueModel>();//其他点的信息类

			// A self-drive order has no pickup or return legs, so only the maintenance store is
			// listed.
			IconKeyValueModel model2 = new IconKeyValueModel();
			model2.setIcon(R.drawable.ic_order_position_2);//保养
			model2.setTitle("保养地点");
			model2.setDescription(orderModel.getStore().getName() + "["+orderModel.getStore().getAddress()+"]");

			models.add(model2);


			OrderPositionListViewAdapter mAdapter = new OrderPositionListViewAdapter(mContext, models);

			lvOrderPosition.setAdapter(mAdapter);
			//绑定车辆信息
			String brandName = orderModel.getVehicle().getBrandName();
			String carTypeName = orderModel.getVehicle().getCarModelName();

			String carPhoto = orderModel.getVehicle().getFullBrandPictureLink(); //车辆头像
			// The brand and model name are joined with an HTML line break, which Html.fromHtml
			// turns into two lines.
			String carinfo = brandName + "<br/>" + carTypeName;
			tvCarInfo.setText(Html.fromHtml(carinfo));

			String bookingTimeStr = orderModel.getDayTime();

			Log.e(TAG, "carPhoto："+carPhoto+"  bookingTimeStr："+bookingTimeStr);

			// dayTime is expected as yyyyMMdd. Any other length skips the date and time views, so
			// they keep their layout text.
			if(bookingTimeStr.length()==8){
				// For example, "20160512" becomes "2016-05-12", and with bookingStart "18:00" the
				// parsed string is "2016-05-12 18:00:00".
				bookingTimeStr = bookingTimeStr.substring(0, 4) + "-" + bookingTimeStr.substring(4, 6) + "-" + bookingTimeStr.substring(6);
				String bookingTimeTemp = bookingTimeStr + " " +orderModel.getBookingStart()+":00";//2016-05-12 18:00:00格式
				Date bookingTime = CommonUtil.strToDate2(bookingTimeTemp);
				// The weekday name (E) and the AM/PM marker (a) come from the default locale, so
				// the same time can show different words on different devices.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd(E)");
				String date = simpleDateFormat.format(bookingTime);

				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("a HH:mm");
				String time = simpleDateFormat1.format(bookingTime);

				// The leading space and newline put the value on a second line under the label.
				tvBookingDate.setText(" \n"+date);
				tvBookingTime.setText(" \n"+time);
			}
			KJBitmap kjBitmap = new KJBitmap();
			// Falls back to car_default if the picture link fails to load.
			kjBitmap.displayWithErrorBitmap(ivCarPhoto, carPhoto, R.drawable.car_default);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 绑定订单数据到页面
	 * @param orderModel
	 */
	private void bindOrderInfo(OrderModel orderModel) {
		try {
			GlobalVariable.currentOrderModel = orderModel;
			//绑定服务地址
			ArrayList<IconKeyValueModel> models = new ArrayList<IconKeyValueModel>();//其他点的信息类
			// Rows are added in route order: pickup, maintenance store, then return.
			IconKeyValueModel model1 = new IconKeyValueModel();
			model1.setIcon(R.drawable.ic_order_position_1);//取车
			model1.setTitle("取车地点");
			model1.setDescription(orderModel.getPickupAddress().getName() + "["+orderModel.getPickupAddress().getAddress()+"]");

			IconKeyValueModel model2 = new IconKeyValueModel();
			model2.setIcon(R.drawable.ic_order_position_2);//保养
			model2.setTitle("保养地点");
			model2.setDescription(orderModel.getStore().getName() + "["+orderModel.getStore().getAddress()+"]");

			IconKeyValueModel model3 = new IconKeyValueModel();//还车
			model3.setIcon(R.drawable.ic_order_position_3);
			model3.setTitle("还车地点");
			model3.setDescription(orderModel.getBackAddress().getName()+ "["+orderModel.getBackAddress().getAddress()+"]");
			models.add(model1);
			models.add(model2);
			models.add(model3);


			OrderPositionListViewAdapter mAdapter = new OrderPositionListViewAdapter(mContext, models);
			lvOrderPosition.setAdapter(mAdapter);
			//绑定车辆信息
			String brandName = orderModel.getVehicle().getBrandName();
			//获得电话号码
			tel = orderModel.getDriverInfo().getContactNumber();
			String carTypeName = orderModel.getVehicle().getCarModelName();
			String carPhoto = orderModel.getVehicle().getFullBrandPictureLink(); //车辆头像
			String carinfo = brandName + "<br/>" + carTypeName;
			//提取服务人员
			tvCarInfo.setText(Html.fromHtml(carinfo));
			tvUserName.setText(orderModel.getDriverInfo().getName());
			String bookingTimeStr = orderModel.getDayTime();

			if(bookingTimeStr.length()==8){
				bookingTimeStr = bookingTimeStr.substring(0, 4) + "-" + bookingTimeStr.substring(4, 6) + "-" + bookingTimeStr.substring(6);
				String bookingTimeTemp = bookingTimeStr + " " +orderModel.getBookingStart()+":00";//2016-05-12 18:00:00格式
				Log.e(TAG,"bookingTimeTemp" + bookingTimeTemp);
				Date bookingTime = CommonUtil.strToDate2(bookingTimeTemp);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd(E)");
				String date = simpleDateFormat.format(bookingTime);

				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("a HH:mm");
				String time = simpleDateFormat1.format(bookingTime);

				tvBookingDate.setText(" \n"+date);
				tvBookingTime.setText(" \n"+time);
			}
			KJBitmap kjBitmap = new KJBitmap();
			kjBitmap.displayWithErrorBitmap(ivCarPhoto, carPhoto, R.drawable.car_default);
			Log.e(TAG,orderModel.getDriverInfo().getAvatarLink()+"头像："+orderModel.getDriverInfo().getAvatarLink());
			// The driver avatar falls back to user_driver_default when its link fails.
			kjBitmap.displayWithErrorBitmap(ivFace, orderModel.getDriverInfo().getAvatarLink(), R.drawable.user_driver_default);
		} catch (Exception e) {
			e.printStackTrace();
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
