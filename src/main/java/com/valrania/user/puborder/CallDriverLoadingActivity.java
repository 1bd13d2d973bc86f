/*
 * Shows a waiting screen while a driver order is being placed or watched, and lets the user cancel
 * it or call again. onCreate reads the order type from the intent, and initData takes one of two
 * paths. When `model` is null it builds a new order from intent extras and saved data and posts it
 * (callDriverNull). Otherwise it rebuilds a request body from `model` without posting
 * (callDriver). A Timer sends a message every 5 seconds to a main-thread Handler, which asks the
 * user to cancel or re-call once 180 seconds have passed since createTime. Types 1 and 2 post
 * through orderPubServer and types 3 to 5 through startCallDriver3; both store the returned id in
 * newOrderId, which cancelMyPubOrder then uses.
 */
package com.valrania.user.puborder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import cn.trinea.android.common.util.StringUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valrania.user.BaseActivity;
import com.valrania.user.R;
import com.valrania.user.bll.OrderPositionListViewAdapter;
import com.valrania.user.bll.SysApplication;
import com.valrania.user.bll.UiHelper;
import com.valrania.user.control.NoScrollListView;
import com.valrania.user.model.AddressModel;
import com.valrania.user.model.ErrorModel;
import com.valrania.user.model.IconKeyValueModel;
import com.valrania.user.model.OnlyDriverOrderPubModel;
import com.valrania.user.model.OrderPubModel;
import com.valrania.user.model.StoreBookingTimeSliceModel;
import com.valrania.user.model.StoreMaintenanceModel;
import com.valrania.user.model.StoreMaintenancePackageModel;
import com.valrania.user.model.StoreModel;
import com.valrania.user.service.GlobalVariable;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.DateUtils;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.JSONUtil;
import com.valrania.user.util.ShareDataUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.kymjs.kjframe.KJDB;

/**
 * 呼叫代驾界面
 */
public class CallDriverLoadingActivity extends BaseActivity  {
	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * This activity itself, used as the context for dialogs, HTTP posts and shared-preference
	 * reads.
	 */
	public Context mContext = this;
	Intent intent;

	/**
	 * Both addresses are filled only by callDriverNull for a new type 1 or 2 order, and
	 * startCallDriver1 reads them only when model is null.
	 */
	AddressModel returnCarAddressModel = null;
	AddressModel getCarAddressModel = null;
	/**
	 * Request body for types 3 to 5, taken from the intent or rebuilt from model; startCallDriver3
	 * posts nothing while it is null.
	 */
	OnlyDriverOrderPubModel onlyDriverOrderPubModel = null;
	
	/**
	 * Taken from the "orderType" extra, with 0 when it is missing; 0, 100 and any other value
	 * match no publishing branch, so nothing is posted for them.
	 */
	int qeryOrderType = 0;	//1 代驾+保养  2 代驾+保养 预约  3 保养+代驾 预约  4 单独代驾  5 单独异地接驾  100 查看订单流程

	private NoScrollListView lvOrderPosition;
	private Button btnRight;
	private ImageView ivTaLoading;
	private ImageView ivTaShadow;
	/**
	 * Sent as is for a new type 1 or 2 order, so it is null when the extra is absent.
	 */
	private String couponCode;
	
	/**
	 * Created with the activity. initData replaces the Timer before scheduling, and onResume
	 * replaces both the Timer and the task, because a cancelled Timer or TimerTask cannot be
	 * scheduled again.
	 */
	Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's background thread, so it only posts a message; the time check
            // and any dialog run on the handler's thread.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    
    /**
     * Built during field initialization, so it is bound to the thread that constructs the activity
     * (the main thread), where showing a dialog is allowed.
     */
    private Handler handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//每隔5秒检测一次呼叫代驾显示情况
				if(orderIsTimeOut()){//时间到了可以显示了
					Log.e(TAG, "时间到了可以弹出提示了，repeatCallDriver" + repeatCallDriver);
					// repeatCallDriver stays true while either prompt is open, so the 5-second
					// ticks after the deadline do not stack another dialog on top.
					if(!repeatCallDriver){
						showRepeatCallDriver();
					}
				}
				break;
			}
			return false;
		}
    	
    });
	
    /**
     * Local database used here only to keep the booking time slice of a type 2 order between a new
     * publish and a later reopen.
     */
    KJDB kjdb;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must exist before initData, whose callDriverNull and callDriver paths read and write it.
		kjdb = KJDB.create(mContext, AppConfig.IS_DEBUG);
		setContentView(R.layout.activity_calldriver_loading);
		intent = getIntent();
		qeryOrderType = intent.getIntExtra("orderType", 0);
		couponCode = intent.getStringExtra("couponCode");

		if(qeryOrderType == 1 || qeryOrderType == 2){
			setTopTitle("呼叫代驾(1/7)");
		}else if(qeryOrderType == 3){
			setTopTitle("呼叫代驾(1/3)");
		}else if(qeryOrderType == 4 || qeryOrderType == 5){
			setTopTitle("呼叫代驾(1/4)");
		}else if(qeryOrderType == 100){
			//页面动态加载的
			createTime = DateUtils.strToDate("yyyy-MM-dd HH:mm:ss",  model.getTimeCreated());
			// For type 100 both values come from model before initData, which sets createTime
			// again; callDriverNull and callDriver have no branch for 100, so nothing is posted or
			// listed.
			newOrderId = model.getUuid();
		}

		BaseInitView();
		// The top-left button is hidden and back is swallowed in dispatchKeyEvent, so the screen
		// closes only through the cancel flows or a failed publish.
		ibtnTopLeft.setVisibility(View.INVISIBLE);
		initData();
		
		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * Sets up the views and animations, chooses the new-order or existing-order path, then starts
	 * the 5-second check and wires the cancel button. createTime is set before the timer is
	 * scheduled, so the first tick already has a start time.
	 */
	protected void initData() {

		btnRight = (Button) findViewById(R.id.btnRight);
		lvOrderPosition = (NoScrollListView) findViewById(R.id.lvOrderPosition);
		
		btnRight.setText("取消");
		
		moreStoreMaintenanceModels = GlobalVariable.tempAllSelectedMaintenance;
		
		ivTaLoading = (ImageView) findViewById(R.id.ivTaLoading);
		ivTaShadow = (ImageView) findViewById(R.id.ivTaShadow);
		
		
		Animation aBg = AnimationUtils.loadAnimation(this, R.anim.call_driver_icon_bg);
		ivTaShadow.startAnimation(aBg);
		

        // The loading icon slides 60 pixels down over 800 ms while accelerating, then back up,
        // without end, because REVERSE mode plays every other repeat backwards.
        TranslateAnimation taLoading = new TranslateAnimation(0, 0, 0, 60);
        taLoading.setDuration(800);
        taLoading.setInterpolator(mContext, android.R.anim.accelerate_interpolator);
        taLoading.setRepeatCount(Animation.INFINITE);
        taLoading.setRepeatMode(Animation.REVERSE);
        
        ivTaLoading.setAnimation(taLoading);
        taLoading.start();

        // The countdown starts now for a new order, and from its creation time for an order that
        // model holds. A successful publish resets it again.
        createTime = model == null ? new Date() : DateUtils.strToDate("yyyy-MM-dd HH:mm:ss",  model.getTimeCreated());
        
        // With no model a new order is built from the extras and posted at once; otherwise the
        // existing order is only shown and a body is prepared for a re-call.
        if(model == null){
        	callDriverNull();
        }else{
        	callDriver();
        }

        Log.e(TAG, "新的订单号：int newOrderId：" + newOrderId);
        
        //延时5秒、每隔5秒的任务调用
        if (timer != null) {
            // timer is never null here because of its field initializer, so it is always replaced.
            // The original task has not been scheduled yet, so it can still be scheduled this
            // once.
            timer.cancel();
            timer = new Timer();
        }
        // The first check runs after 5 seconds and then every 5 seconds, so the prompt appears on
        // the first tick past 180 seconds, around 185 seconds in.
        timer.schedule(task, 5000, 5000);
		
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showIsCancelCallDriver(newOrderId);
			}
		});
		
	}

	/**
	 * New-order path. Types 1 and 2 read the package, addresses and store from extras, post
	 * through startCallDriver1 and list three stops. Types 3 to 5 read a ready request body and
	 * the store name, post through startCallDriver3 and list two stops. The same extra key carries
	 * a StoreModel for types 1 and 2 and an OnlyDriverOrderPubModel for types 3 to 5.
	 */
	private void callDriverNull(){
		if(qeryOrderType == 1 || qeryOrderType == 2){
			storeMaintenancePackageModel = (StoreMaintenancePackageModel) intent.getSerializableExtra("selectedPakage");
			getCarAddressModel = (AddressModel) intent.getSerializableExtra("getAddress");
			returnCarAddressModel = (AddressModel) intent.getSerializableExtra("returnAddress");
			storeModel = (StoreModel) intent.getSerializableExtra("fghfhqjB62qVK");
			if(qeryOrderType == 2){
				storeBookingTimeSliceModel = (StoreBookingTimeSliceModel) intent.getSerializableExtra("s3df55dss6df76h8gfh");
				//清除之前保存的预约订单
				kjdb.deleteByWhere(StoreBookingTimeSliceModel.class, "id>0");
				// Together with the delete above, this leaves only the current slice in the table,
				// which callDriver later reads back as the first row.
				kjdb.save(storeBookingTimeSliceModel);
				Log.w(TAG, "获取到的time为：" + storeBookingTimeSliceModel.getYearMonthDay());
			}
			startCallDriver1();
			// startCallDriver1 fills the three addressName fields, so it must run before this
			// call.
			bindOrderPosition1(addressName1, addressName2, addressName3);
		}else if(qeryOrderType == 3 || qeryOrderType == 4 || qeryOrderType == 5){
			onlyDriverOrderPubModel = (OnlyDriverOrderPubModel) intent.getSerializableExtra("fghfhqjB62qVK");
			driverStoreName = intent.getStringExtra("storeName");

			startCallDriver3();
			bindOrderPosition3(driverStoreName);
		}
	}
	
	/**
	 * Existing-order path; nothing is posted here. For types 1 and 2, startCallDriver1 fills
	 * orderPubModel from model for a later re-call. Types 3 to 5 rebuild onlyDriverOrderPubModel
	 * from model, replacing whatever came from the intent.
	 */
	private void callDriver(){
		Log.e(TAG, "qeryOrderType：" + qeryOrderType);
		if(qeryOrderType == 1 || qeryOrderType == 2){
			if(qeryOrderType == 2){
				// Recovers the slice saved by callDriverNull, so a re-call of a type 2 order still
				// posts to the booking endpoint with its times. If the table is empty the field
				// stays null and orderPubServer sends a plain order.
				List<StoreBookingTimeSliceModel> storeBookingTimeSliceModels = kjdb.findAll(StoreBookingTimeSliceModel.class);
				if(storeBookingTimeSliceModels != null && storeBookingTimeSliceModels.size() >0){
					storeBookingTimeSliceModel = storeBookingTimeSliceModels.get(0);
				}
			}
			startCallDriver1();
			bindOrderPosition1(addressName1, addressName2, addressName3);
		}else if(qeryOrderType == 3 || qeryOrderType == 4 || qeryOrderType == 5){
			onlyDriverOrderPubModel = (OnlyDriverOrderPubModel) intent.getSerializableExtra("fghfhqjB62qVK");
			driverStoreName = intent.getStringExtra("storeName");
			if(model!=null){
				newOrderId = model.getUuid();
				onlyDriverOrderPubModel = new OnlyDriverOrderPubModel();
				if(qeryOrderType == 3){
					onlyDriverOrderPubModel.setOrderType("BOOKING");
					onlyDriverOrderPubModel.setServiceType("MAINTENANCE");
				}else if(qeryOrderType == 4){
					onlyDriverOrderPubModel.setOrderType("IMMEDIATE");
					onlyDriverOrderPubModel.setServiceType("DRIVE");
				}else if(qeryOrderType == 5){
					onlyDriverOrderPubModel.setOrderType("IMMEDIATE");
					onlyDriverOrderPubModel.setServiceType("OPPOSITE_DRIVE");
				}
				
				driverStoreName = model.getStore().getName();
				// Type 5 is posted with "back" renamed "pickup", so its point is the pickup address.
				AddressModel point = qeryOrderType == 5 ? model.getPickupAddress() : model.getBackAddress();
				onlyDriverOrderPubModel.setBackAddress(point.getAddress());
				onlyDriverOrderPubModel.setBackLatitude(point.getLatitude());
				onlyDriverOrderPubModel.setBackLongitude(point.getLongitude());
				onlyDriverOrderPubModel.setBackName(point.getName());
				// A non-numeric vehicle id makes Integer.valueOf throw, which is caught here; the
				// store uuid is set first, so it survives that failure.
				try{
					onlyDriverOrderPubModel.setStoreUuid(model.getStore().getUuid());
					onlyDriverOrderPubModel.setVehicleId(Integer.valueOf(model.getVehicleId()));
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			bindOrderPosition3(driverStoreName);
		}
	}
	
    boolean repeatCallDriver = false; //是否弹出过提示？
    
    private String newOrderId = "";

    /**
     * 取消订单时，取消的是哪个订单
     * @param orderId
     */
	private void cancelMyPubOrder(String orderId){
		// An empty id means the server has not returned an order yet, so the screen just closes
		// without a request; an order whose id comes back after that is cancelled then.
		if(StringUtils.isEmpty(orderId)){
			DialogHelper.Alert(this.mContext, "您的订单已成功取消！");
			finish();
			return;
		}
		
		// Sends a PUT to the order's CANCEL path with the user token header. Only a 200 closes the
		// screen; a failure shows the server message when one is parsed and leaves the screen open
		// for another try.
		AsyncHttpClient client = new AsyncHttpClient();
		
		String urlString = AppConfig.API_SERVER + "/mobile/order/"+ orderId +"/CANCEL";
		client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
		
		client.put(urlString, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				String responseString = new String(responseBody);
				Log.e(TAG, "responseString" + responseString);
				if (statusCode == 200) {
					// Restarts the shared static countdown before the screen closes.
					createTime = new Date();
					DialogHelper.Alert(mContext, "您的订单已成功取消！");
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ErrorModel errorModel = UiHelper.baseOnFailure(
						mContext, responseBody);

				if(errorModel != null && !StringUtils.isEmpty(errorModel.getMessage())){
					DialogHelper.Alert(mContext, errorModel.getMessage());
				}
			}

		});
		
	}

	/**
	 * Static, so it is shared by every instance of this screen and outlives it; publish callbacks,
	 * the retry button and a successful cancel all reset it.
	 */
	static Date createTime;
	
	/**
	 * The prompt shown once the wait passes 180 seconds. It is skipped when the activity is
	 * already finishing, and it is attached to the top-level parent activity.
	 */
	protected void showRepeatCallDriver(){
		
		//当前Activity必须是运行状态的，如果不是运行状态的，则不弹出Dialog对话框
		Activity context=CallDriverLoadingActivity.this;
		if(!context.isFinishing()){
			/**
			 * 查找上下文是属于哪个Activity的
			 * 当前Activity可能有上一级Activity。
			 */
			 while (context.getParent() != null) {
				 context = context.getParent(); // 得到父级(上一层)的上下文。
			 }
			
			// Set before the dialog shows, so the following ticks skip it until a button clears
			// the flag.
			repeatCallDriver = true;
			AlertDialog.Builder builer = new AlertDialog.Builder(context);
			builer.setTitle("提示");
			builer.setMessage("目前用车需求量较大，暂无司机接单，需要重新呼叫代驾吗？");
			
			// The positive button, labeled cancel, cancels the order; the negative button calls
			// again.
			builer.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which){
					repeatCallDriver = false;
					Log.e(TAG, "要取消的订单号：" + newOrderId);
					//取消订单
					cancelMyPubOrder(newOrderId);
				}
			});
			
			builer.setNegativeButton("重新呼叫代驾", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which){
					
					repeatCallDriver = false;
					// A fresh start time gives the new attempt another full 180 seconds before the
					// next prompt; for types 1 and 2 a successful publish resets it once more.
					createTime = new Date();
					// Types 1 and 2 resubmit orderPubModel and the other types resubmit
					// onlyDriverOrderPubModel; the new server id then replaces newOrderId.
					if(qeryOrderType == 1 || qeryOrderType == 2){
						orderPubServer();
					}else{
						startCallDriver3();
					}
				}
			});
			
			
			builer.create();
			// Back and outside touches do not close the dialog, so a button must be chosen, and
			// each button clears repeatCallDriver.
			builer.setCancelable(false);//设置为无法取消dialog提示框
			builer.setOnKeyListener(new DialogInterface.OnKeyListener() {   
	            @Override  
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {   
	                if (keyCode == KeyEvent.KEYCODE_SEARCH) {//屏蔽搜索键
	                    return true;   
	                } else {   
	                    return false;   
	                }   
	            }    
	        });
			builer.show();
		}
		
	}

	
	/**
	 * Confirmation opened by the top-right button. The flag is set so the timeout prompt is held
	 * back while this dialog is open, and the continue button only clears the flag again.
	 */
	protected void showIsCancelCallDriver(final String orderId){
		
		repeatCallDriver = true;
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("提示");
		builer.setMessage("您确定要取消订单吗？");
		
		builer.setPositiveButton("继续呼叫", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which){
		
				repeatCallDriver = false;
			}
		});
		
		builer.setNegativeButton("取消订单", 
				
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which){
				
				repeatCallDriver = false;
				//取消订单 (the id as it is now: it may have come back while this prompt was open)
				cancelMyPubOrder(newOrderId);
				
			}
		});
		
		
		builer.create();
		builer.setCancelable(false);//设置为无法取消dialog提示框
		builer.setOnKeyListener(new DialogInterface.OnKeyListener() {   
            @Override  
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {   
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {//屏蔽搜索键
                    return true;   
                } else {   
                    return false;   
                }   
            }    
        });
		builer.show();
		
	}
	

	StoreModel storeModel;
	String driverStoreName;
	
	String addressName1;
	String addressName2;
	String addressName3;
	
	OrderPubModel orderPubModel;
	StoreBookingTimeSliceModel storeBookingTimeSliceModel;
	StoreMaintenancePackageModel storeMaintenancePackageModel;	//我选择的保养套餐
	List<StoreMaintenanceModel> moreStoreMaintenanceModels;		//多选的其它保养项目
	
	/**
	 * Lists three rows in a fixed order (pickup, store, return), using the names startCallDriver1
	 * has just filled.
	 */
	private void bindOrderPosition1(String addressName1,
			String addressName2, String addressName3) {

		ArrayList<IconKeyValueModel> models = new ArrayList<IconKeyValueModel>();
		
		IconKeyValueModel model1 = new IconKeyValueModel();
		model1.setIcon(R.drawable.ic_order_position_1);
		model1.setTitle("取车地点");
		model1.setDescription(addressName1);
		
		IconKeyValueModel model2 = new IconKeyValueModel();
		model2.setIcon(R.drawable.ic_order_position_2);
		model2.setTitle("保养地点");
		model2.setDescription(addressName2);

		IconKeyValueModel model3 = new IconKeyValueModel();
		model3.setIcon(R.drawable.ic_order_position_3);
		model3.setTitle("还车地点");
		model3.setDescription(addressName3);

		models.add(model1);
		models.add(model2);
		models.add(model3);

		OrderPositionListViewAdapter mAdapter = new OrderPositionListViewAdapter(
				mContext, models);
		lvOrderPosition.setAdapter(mAdapter);
		
	}

	/**
	 * Lists two rows. Types 3 and 4 show the store first and the back name second. Type 5 reverses
	 * them: first the pickup, then the store. For a new type 5 order the pickup is held in
	 * backName, because the back fields are renamed pickup when posted.
	 */
	private void bindOrderPosition3(String storeName) {

		ArrayList<IconKeyValueModel> models = new ArrayList<IconKeyValueModel>();
		
		IconKeyValueModel model1 = new IconKeyValueModel();
		model1.setIcon(R.drawable.ic_order_position_1);
		model1.setTitle("取车地点");
		model1.setDescription(storeName);
		
		IconKeyValueModel model3 = new IconKeyValueModel();
		model3.setIcon(R.drawable.ic_order_position_3);
		model3.setTitle("还车地点");
		model3.setDescription(onlyDriverOrderPubModel.getBackName());

		//单独异地接驾
		if(qeryOrderType == 5){
			if(model == null){
				model1.setDescription(onlyDriverOrderPubModel.getBackName());
			}else{
				model1.setDescription(model.getPickupAddress().getName());
			}
			model3.setDescription(storeName);
		}
		
		models.add(model1);
		models.add(model3);

		OrderPositionListViewAdapter mAdapter = new OrderPositionListViewAdapter(
				mContext, models);
		lvOrderPosition.setAdapter(mAdapter);
		
	}

	
	/**
	 * Builds orderPubModel. With model it copies ids, addresses, coupon, package and extra items,
	 * and sets newOrderId and createTime, but does not post. Without model it uses the fields
	 * callDriverNull read from extras, shared-preference values, the coupon and the global item
	 * list, then posts through orderPubServer.
	 */
	protected void startCallDriver1() {
		
		orderPubModel = new OrderPubModel();
		
		// The city name comes from shared preferences in both branches.
		String cityName = ShareDataUtils.getSharedStringData(mContext, "xnP4CucsHrlGbwr0");
		if(model!=null ){

			newOrderId = model.getUuid();
			createTime = DateUtils.strToDate("yyyy-MM-dd HH:mm:ss",  model.getTimeCreated());
			addressName1 = model.getPickupAddress().getName();
			addressName2 = model.getStore().getName();
			addressName3 = model.getBackAddress().getName();
			
			orderPubModel.setBackAddress(model.getBackAddress().getAddress());
			orderPubModel.setBackLatitude(model.getBackAddress().getLatitude());
			orderPubModel.setBackLongitude(model.getBackAddress().getLongitude());
			orderPubModel.setBackName(model.getBackAddress().getName());
			orderPubModel.setCarModelId(model.getCarModelId());
			orderPubModel.setCityName(cityName);
			orderPubModel.setPickupAddress(model.getPickupAddress().getAddress());
			orderPubModel.setPickupLatitude(model.getPickupAddress().getLatitude());
			orderPubModel.setPickupLongitude(model.getPickupAddress().getLongitude());
			orderPubModel.setPickupName(model.getPickupAddress().getName());

			// If the store uuid fails to parse, the vehicle id after it is not set either.
			try{
				orderPubModel.setStoreUuid(Integer.valueOf(model.getStore().getUuid()));
				orderPubModel.setVehicleId(Integer.valueOf(model.getVehicleId()));
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			// A missing coupon or empty code is sent as an empty string.
			if(model.getCoupon()!=null && !StringUtils.isEmpty(model.getCoupon().getCode())){
				orderPubModel.setCouponCode(model.getCoupon().getCode());
			}else{
				orderPubModel.setCouponCode("");
			}
        	
        	orderPubModel.setMaintenancePackageUuid(model.getMaintenance().getMaintenancePackage().getUuid());
        	
        	List<StoreMaintenanceModel> addMaintenances = model.getMaintenance().getMaintenanceItems();
			List<String> listAMIs = new ArrayList<String>();
			// Extra items are set only when there is at least one; for example, items with uuids
			// "a" and "b" become ["a","b"].
			if(addMaintenances!=null && addMaintenances.size() > 0){
				//设置多余的保养项目，有几个写几个，动态设置大小
				for(StoreMaintenanceModel smModel : addMaintenances){
					listAMIs.add(smModel.getUuid());
				}

				int size = listAMIs.size();
				
				String[] tempAmis = new String[size];
				
				tempAmis = listAMIs.toArray(tempAmis);
				
				orderPubModel.setAdditionalMaintenanceItems(tempAmis);
			}
		
		}else{
			
			Log.e(TAG, " model=====null ");
			// Needs getCarAddressModel, storeModel, returnCarAddressModel and
			// storeMaintenancePackageModel, all read by callDriverNull from the extras for types 1
			// and 2.
			addressName1 = getCarAddressModel.getName();
			addressName2 = storeModel.getName();
			addressName3 = returnCarAddressModel.getName();
			orderPubModel.setBackAddress(returnCarAddressModel.getAddress());
			orderPubModel.setBackLatitude(returnCarAddressModel.getLatitude());
			orderPubModel.setBackLongitude(returnCarAddressModel.getLongitude());
			orderPubModel.setBackName(returnCarAddressModel.getName());
			
			// Car model and vehicle id come from shared preferences, not from the extras.
			String carModelId = ShareDataUtils.getSharedStringData(mContext, "dddxcxcb9iijdfjioij09oirjet");
			int vehicleId = ShareDataUtils.getSharedIntData(mContext, "62567tyrtyrtyqVK");
			
			orderPubModel.setCarModelId(carModelId);
			orderPubModel.setCityName(cityName);
			orderPubModel.setPickupAddress(getCarAddressModel.getAddress());
			orderPubModel.setPickupLatitude(getCarAddressModel.getLatitude());
			orderPubModel.setPickupLongitude(getCarAddressModel.getLongitude());
			orderPubModel.setPickupName(getCarAddressModel.getName());
			
			orderPubModel.setMaintenancePackageUuid(storeMaintenancePackageModel.getUuid());
			orderPubModel.setStoreUuid(storeMaintenancePackageModel.getStoreId());
			orderPubModel.setVehicleId(vehicleId);
			// Unlike the model branch, this value may be null when the extra was absent.
			orderPubModel.setCouponCode(couponCode);
			
			List<StoreMaintenanceModel> addMaintenances = GlobalVariable.tempAllSelectedMaintenance;
			List<String> listAMIs = new ArrayList<String>();
			if(addMaintenances!=null && addMaintenances.size() > 0){
				for(StoreMaintenanceModel smModel : addMaintenances){
					listAMIs.add(smModel.getUuid());
				}

				int size = listAMIs.size();
				String[] tempAmis = new String[size];
				tempAmis = listAMIs.toArray(tempAmis);
				orderPubModel.setAdditionalMaintenanceItems(tempAmis);
			}
			
			orderPubServer();
			
		}
		
	}
	
	/**
	 * Compares whole seconds and is true only when strictly more than 180 have passed. For
	 * example, created 10:00:00 and now 10:03:00 gives 180 and false, while 10:03:01 gives 181 and
	 * true. A null or future createTime gives false.
	 */
	protected boolean orderIsTimeOut(){
		boolean outTime = false;
		
		if(createTime!=null){
			
			long octSeconds = createTime.getTime() / 1000;
			long nowSeconds = new Date().getTime() / 1000;
			
			Log.e(TAG, "时间差是：" + (nowSeconds - octSeconds));
			
			if(nowSeconds - octSeconds > 180){
			
				outTime = true;
				
			}
			
			
		}
		
		return outTime;
		
	}

	
	/**
	 * Serializes orderPubModel and posts it to the order endpoint. For a type 2 order with a known
	 * slice it posts to the booking endpoint with the booking fields added.
	 */
	protected void orderPubServer() {
		HttpEntity jsonEntity;
		String urlString = AppConfig.API_SERVER + "/mobile/order";
		try {
			String jsonStr = JSONUtil.objectToJsonString(orderPubModel);
			if(qeryOrderType == 2 && storeBookingTimeSliceModel != null){
				// Each "}" in the serialized text is replaced by these fields plus a "}". For
				// example, {"x":1} becomes {"x":1,"orderType": "BOOKING",...,"dayTime": D}, with
				// dayTime written unquoted.
				String yuyueJson = ",\"orderType\": \"BOOKING\",\"serviceType\": \"MAINTENANCE\",\"bookingStart\": \""+storeBookingTimeSliceModel.getStartTime()+"\",\"bookingEnd\": \""+storeBookingTimeSliceModel.getEndTime()+"\",\"dayTime\": "+ storeBookingTimeSliceModel.getYearMonthDay() +"}";
				jsonStr = jsonStr.replace("}", yuyueJson);
				urlString = AppConfig.API_SERVER + "/mobile/booking-order";
			}
			
			jsonEntity = new StringEntity(jsonStr, "utf-8");

			
			Log.e(TAG, "startCallDriver3  jsonStr：" + jsonStr);
		} catch (Exception ex) {
			// A serialization failure returns without a request and leaves the screen as it is.
			ex.printStackTrace();
			
			return;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("EVA-ACCESS-TOKEN", getUserToken());

		client.post(mContext, urlString, jsonEntity, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						try {
							Log.e(TAG, statusCode+"造订单" + new String(responseBody));

							String objString = new String(responseBody);

							JSONObject jsonObject = new JSONObject(objString);
							// A missing "id" throws JSONException, which the catch below turns
							// into an alert and a closed screen.
							newOrderId = jsonObject.getString("id");
							Log.e(TAG, "新的 预约订单 订单号server： " + newOrderId);
							// If the user has already left through the empty-id cancel, the order
							// that now exists is cancelled straight away.
							if (isFinishing()) {
								cancelMyPubOrder(newOrderId);
							}

							// The countdown restarts from the moment the server accepted the
							// order.
							createTime = new Date();

						} catch (Exception ex) {
							ex.printStackTrace();
							DialogHelper.Alert(mContext, "抱歉，服务器繁忙");
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						ErrorModel errorModel = UiHelper
								.baseOnFailure(mContext, responseBody);

						if(errorModel != null && !StringUtils.isEmpty(errorModel.getMessage())){
							DialogHelper.Alert(mContext, errorModel.getMessage());
							// The screen closes only when a message was parsed; otherwise it stays
							// on the loading view with no order id.
							finish();
						}
					}

				});
		
	}
	
	/**
	 * Posts onlyDriverOrderPubModel to the driving-order endpoint, or to its opposite-drive path
	 * for type 5.
	 */
	protected void startCallDriver3() {
		if(onlyDriverOrderPubModel == null){
			return;
		}
		HttpEntity jsonEntity;
		String tempParem = "";
		try {
			String jsonStr = JSONUtil.objectToJsonString(onlyDriverOrderPubModel);
			if(qeryOrderType == 5){
				// Renames every key that starts with back, for example "backName" to "pickupName"
				// and "backLatitude" to "pickupLatitude".
				jsonStr = jsonStr.replace("\"back", "\"pickup");
				tempParem = "/opposite-drive";
			}
			jsonEntity = new StringEntity(jsonStr, "utf-8");
			Log.e(TAG, "startCallDriver3 jsonStr：" + jsonStr);
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		
		String urlString = AppConfig.API_SERVER + "/mobile/driving-order" + tempParem;
		client.addHeader("EVA-ACCESS-TOKEN", getUserToken());

		client.post(mContext, urlString, jsonEntity, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						try {
							Log.e(TAG, statusCode + urlString + new String(responseBody));

							String objString = new String(responseBody);

							JSONObject jsonObject = new JSONObject(objString);

							// Unlike orderPubServer, createTime is not reset here, so the
							// countdown keeps running from initData or from the retry click.
							newOrderId = jsonObject.getString("id");
							Log.e(TAG, "半代驾 新的订单号： " + newOrderId);
							if (isFinishing()) {
								cancelMyPubOrder(newOrderId);
							}

						} catch (Exception ex) {
							ex.printStackTrace();
							// Unlike orderPubServer, the screen stays open after this error.
							DialogHelper.Alert(mContext, "抱歉，服务器繁忙");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						ErrorModel errorModel = UiHelper
								.baseOnFailure(mContext, responseBody);

						if(errorModel != null && !StringUtils.isEmpty(errorModel.getMessage())){
							DialogHelper.Alert(mContext, errorModel.getMessage());
						}
					}

				});
		
	}
	
	@Override  
	public boolean dispatchKeyEvent(KeyEvent event) {  
	    // Consumes the first press-down of back, so the Activity's own back handling never
	    // receives that down event.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK   
	            && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {  
	        return true;
	    }  
	    return super.dispatchKeyEvent(event);  
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "已经执行 onPause called.");
		 // Stops the checks while the screen is hidden; onResume builds a new Timer and task.
		 if (timer != null) {
	            timer.cancel();
	        }

	        if (task != null) {
	            task.cancel();
	        }
	}

	int resumeCount = 0;
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "已经执行 onResume called.");
		// The first resume follows onCreate, where initData has already scheduled the task, so
		// skipping it avoids running a second timer.
		if(resumeCount > 0){
			//延时5秒、每隔5秒的任务调用
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			timer.schedule(task, 5000, 5000);
		}
		resumeCount ++;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels again, so no tick reaches the handler after the activity is gone.
		if (timer != null) {
            timer.cancel();
        }

        if (task != null) {
            task.cancel();
        }
		Log.i(TAG, "已经执行onDestory called.");
	}
	
}
