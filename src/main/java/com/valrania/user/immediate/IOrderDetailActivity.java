/*
 * Shows one order's details. onCreate fetches the order by uuid through NetApiUtil, and the
 * success callback stores it in both the inherited model and GlobalVariable.currentOrderModel. It
 * then picks one of two layouts by the derived order type and fills it. initData must run after
 * setContentView and before initData4 or initData1, because it binds the title bar, the right-hand
 * button, the coupon views and the shared click listener that those later steps use. The
 * right-hand button leads through showIsCancelOrder to cancelOrder, which sends a PUT to the
 * server. A new return address comes back from SearchAddressActivity through onActivityResult.
 */
package com.valrania.user.immediate;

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
import com.valrania.user.bll.UiHelper;
import com.valrania.user.control.LeftPointRightWithText;
import com.valrania.user.control.LeftRightWithText;
import com.valrania.user.control.NoScrollListView;
import com.valrania.user.model.AddressModel;
import com.valrania.user.model.ErrorModel;
import com.valrania.user.model.OrderModel;
import com.valrania.user.model.StoreMaintenanceModel;
import com.valrania.user.model.StoreMaintenancePackageModel;
import com.valrania.user.puborder.SearchAddressActivity;
import com.valrania.user.service.ApiResponseInterface;
import com.valrania.user.service.GlobalVariable;
import com.valrania.user.service.NetApiUtil;
import com.valrania.user.usercenter.UserCenterActivity;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.FormatUtil;
import com.valrania.user.util.OrderUtil;
import com.valrania.user.util.ShareDataUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;
import org.kymjs.kjframe.KJBitmap;

public class IOrderDetailActivity extends BaseActivity {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Kept so the anonymous callbacks below can reach the activity, since inside them `this` is
     * the callback object.
     */
    public Context mContext = this;

    /**
     * Held in fields so the request and its callback stay referenced while getOrderInfo runs.
     */
    NetApiUtil netApiUtil;
    ApiResponseInterface apiResponseInterface;

    /**
     * Adapters for the package items, the extra maintenance items and the recommended items; they
     * are only built in initData1.
     */
    private MainenacePriceItemAdapter baseMainenacePriceItemAdapter, moreMainenacePriceItemAdapter, tjMainenacePriceItemAdapter;
    StoreMaintenancePackageModel storeMaintenancePackageModel;
    /**
     * Filled from model.getMaintenance() in initData1; null or empty lists make the matching
     * section stay hidden.
     */
    List<StoreMaintenanceModel> moreStoreMaintenanceModels;
    List<StoreMaintenanceModel> additionalMaintenance;
    List<StoreMaintenanceModel> appendItems;

    //CANCEL, CANCEL_WAITING
    String changeState = "CANCEL";

    View.OnClickListener btnClickListener;

    /**
     * Taken from model.getDriverEstimatePayment() and shown unchanged as the drive amount; it is
     * not subtracted from or added to the total.
     */
    private double driverPrice;

    private Button btnRight;

    private TextView tvPickupAddress, tvReturnAddress;
    private TextView tvMoreMaintenanceItems, tvTjMaintenanceItems,tvAppendItems;
    private LeftRightWithText lrtBaseMaintenancePrice;
    private LeftRightWithText lrtDrivePrice;
    private LeftRightWithText lrtTotalPrice;
    private LeftRightWithText lrtMaintenancePrice;

    private LeftPointRightWithText lprtDriveCouponPrice;
    private LeftPointRightWithText lprtMainenacePrice;
    private LinearLayout llCouponInfoBox;// 优惠券

    private TextView tvOrderNo;
    private TextView tv4SName;
    private TextView tvAddress4S;
    private TextView tvTel;
    private RatingBar rbUserScore;
    private ImageView iv4SPictureUrl;

    private TextView tvCarInfo;// 车辆信息

    private LinearLayout llMMBox;//保养
    private LinearLayout llTJBox;//推荐保养
    private LinearLayout llAppendItemsBox;
    private LinearLayout llNoDriveBox1;
    private LinearLayout llNoDriveBox2;

    private NoScrollListView lvMoreMaintenanceItemsList;
    //推荐保养
    private NoScrollListView lvTjMaintenanceItemsList;
    //价格浮动
    private NoScrollListView lvFdAppendItemsList;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        // model is inherited, so it can already hold an order here; only its uuid is used, and the
        // full order replaces it once the fetch succeeds.
        super.onCreate(savedInstanceState);
        // The layout is not set here. Views only exist after getOrderDetail succeeds and picks a
        // layout, so with a null model the screen stays without content; a failed fetch closes it.
        if(model != null){
            //获取订单信息
            getOrderDetail(this,model.getUuid());
        }
    }

    /**
     * Starts the async fetch; all view setup waits for the callback, so nothing else in this class
     * may touch views before onSuccess has run.
     */
    protected void getOrderDetail(final Context context, String orderUUID){
        apiResponseInterface = new ApiResponseInterface() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Object object) {
                // A null result does nothing, so the activity stays open with no layout and no
                // error shown.
                OrderModel orderModel = (OrderModel) object;
                if(orderModel != null){
                    // The same instance goes into both places, so later changes to the global copy
                    // in cancelOrder and onActivityResult are also seen through model.
                    GlobalVariable.currentOrderModel = orderModel;
                    model = orderModel;

                    // 根据OrderType、ServiceType 确定订单的类型
                    int intOrderType = OrderUtil.getIntOrderType(model.getOrderType(),model.getServiceType());

                    Log.e(TAG,"当前的：intOrderType " + intOrderType);
                    // Types 4 and 5 use the driver-only layout and initData4; every other type,
                    // including 6 and 7, uses the maintenance layout and initData1.
                    if(intOrderType == 4|| intOrderType==5){
                        //设置订单详情布局
                        setContentView(R.layout.activity_i_driver_order_detail);
                        //初始化公共控件
                        initData();
                        //按订单类型加载数据
                        initData4(intOrderType);

                    } else {
                        //设置订单详情布局
                        setContentView(R.layout.activity_i_order_detail);
                        //初始化公共控件
                        initData();
                        //按订单类型加载数据
                        initData1(intOrderType);

                    }
                }
            }

            // A failed fetch sets no layout, so the user is told and the empty screen is closed.
            @Override
            public void onFailure(ErrorModel errorModel) {
                DialogHelper.Alert(mContext, "请求失败，请稍后再试");
                finish();
            }
        };

        // getOrderInfo reports back through apiResponseInterface, so the callback must be built
        // before this call.
        netApiUtil = new NetApiUtil(context,apiResponseInterface);
        netApiUtil.getOrderInfo(orderUUID);

    }

    /**
     * Binds the views that both layouts share. It must follow setContentView, since findViewById
     * returns null until a layout is set, and it must come before initData4 or initData1, which
     * read btnRight, llCouponInfoBox and btnClickListener.
     */
    protected void initData(){
        tvBackTitle = (TextView)findViewById(R.id.tvBackTitle);
        tvBackTitle.setText("订单详情");
        ibtnTopLeft = (ImageButton)findViewById(R.id.ibtnBack);
        btnRight = (Button)findViewById(R.id.btnRight);
        // The button starts visible with this text; initData4 or initData1 later show or hide it
        // by order status.
        btnRight.setText("取消");

        ibtnTopLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llCouponInfoBox = (LinearLayout)findViewById(R.id.llCouponInfoBox);
        lprtDriveCouponPrice = (LeftPointRightWithText)findViewById(R.id.lprtDriveCouponPrice);
        lprtMainenacePrice = (LeftPointRightWithText)findViewById(R.id.lprtMainenacePrice);
        
        // One listener serves all three buttons and switches on the view id. tvTel is read at
        // click time, so it works even though tvTel is only bound later in initData4 or initData1.
        btnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()){
                    case R.id.tvTel:
                        Intent intent = new Intent();
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        intent.setAction("android.intent.action.DIAL");
                        intent.setData(Uri.parse("tel:" + tvTel.getText().toString()));
                        startActivity(intent);
                        break;

                    case R.id.ibtnEditAddress://更换返程地址
                        Intent intentX = new Intent();
                        intentX.setClass(mContext, SearchAddressActivity.class);
                        // Requests code 7 and passes 7 as an extra; onActivityResult treats a
                        // result code of 7 as a new return address.
                        intentX.putExtra("w5mkio89666LS0MP7",7);
                        startActivityForResult(intentX, 7);
                        break;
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
     * Fills the driver-only layout for types 4 and 5. It reads the store, the addresses, the
     * coupon and the totals straight from model, so model and the store and address objects it
     * uses must not be null.
     */
    protected void initData4(int intOrderType){

        driverPrice = model.getDriverEstimatePayment();


        // Car name and year come from shared data under fixed keys, not from the order; if none
        // are stored, whatever the getter returns is shown.
        String carName = ShareDataUtils.getSharedStringData(this, "sdfr345et4545345df345fhhh");
        String carYear = ShareDataUtils.getSharedStringData(this, "sdfs44rfgh345df67fh4h7h");
        tvCarInfo = (TextView)findViewById(R.id.tvCarInfo);

        llMMBox = (LinearLayout)findViewById(R.id.llMMBox);

        tvMoreMaintenanceItems = (TextView)findViewById(R.id.tvMoreMaintenanceItems);



        tvCarInfo.setText(carName + "\t" + carYear);


        tvPickupAddress = (TextView)findViewById(R.id.tvPickupAddress);
        tvReturnAddress = (TextView)findViewById(R.id.tvReturnAddress);
        lrtMaintenancePrice = (LeftRightWithText)findViewById(R.id.lrtMaintenancePrice);
        lrtDrivePrice = (LeftRightWithText)findViewById(R.id.lrtDrivePrice);
        lrtTotalPrice = (LeftRightWithText)findViewById(R.id.lrtTotalPrice);

        tvOrderNo = (TextView)findViewById(R.id.tvOrderNo);

        tv4SName =  (TextView)findViewById(R.id.tv4SName);
        tvAddress4S =  (TextView)findViewById(R.id.tvAddress4S);
        tvTel = (TextView)findViewById(R.id.tvTel);
        rbUserScore = (RatingBar)findViewById(R.id.rbUserScore);
        iv4SPictureUrl = (ImageView)findViewById(R.id.iv4SPictureUrl);

        tv4SName.setText(model.getStore().getName());
        tvAddress4S.setText(model.getStore().getAddress());
        tvTel.setText(model.getStore().getContactNumber());

        // With max 5 and step 1, a store level such as 3.6 is drawn snapped to a whole star count.
        rbUserScore.setMax(5);
        rbUserScore.setStepSize(1f);

        KJBitmap kjBitmap = new KJBitmap();
        kjBitmap.displayWithErrorBitmap(iv4SPictureUrl, model.getStore().getFullPictureUrl(), R.drawable.user_driver_default);

        rbUserScore.setRating((float) model.getStore().getLevel());

        // Type 4 runs from the store to the return address, so the store name goes in the pickup
        // slot; type 5 runs from the pickup address to the store, so the store name goes in the
        // return slot.
        if(intOrderType == 4){
            tvPickupAddress.setText("\t" + model.getStore().getName());
            tvReturnAddress.setText("\t" + model.getBackAddress().getName());
        } else if(intOrderType == 5) {
            tvReturnAddress.setText("\t" + model.getStore().getName());
            tvPickupAddress.setText("\t" + model.getPickupAddress().getName());
        }

        tvOrderNo.setText(model.getOrderSn());

        lrtDrivePrice.setName("代驾金额");
        lrtDrivePrice.setValue(FormatUtil.doubleToStrFormat2(driverPrice));

        // The coupon box shows only when a coupon exists and has a non-empty code; otherwise it is
        // hidden and neither discount row is touched.
        if (model.getCoupon() != null && !StringUtils.isEmpty(model.getCoupon().getCode())) {
            llCouponInfoBox.setVisibility(View.VISIBLE);

            int couponType = OrderUtil.getCouponType(model.getCoupon().getCouponType());
            // Coupon type 2 passes both checks, so it shows both the maintenance discount and the
            // drive discount; type 0 shows only the first and type 1 only the second.
            if (couponType == 0 || couponType == 2) {
                lprtMainenacePrice.setVisibility(View.VISIBLE);
                lprtMainenacePrice.setName("\t保养优惠金额");
                // The discount is shown with a leading minus, for example 20 gives "-" followed by
                // the two-place formatted 20.
                lprtMainenacePrice.setValue("-" + FormatUtil.doubleToStrFormat2(model.getCoupon().getFoursDiscount()));
            }

            if (couponType == 1 || couponType == 2) {
                lprtDriveCouponPrice.setVisibility(View.VISIBLE);
                lprtDriveCouponPrice.setName("\t代驾优惠金额");
                lprtDriveCouponPrice.setValue("-" + FormatUtil.doubleToStrFormat2(model.getCoupon().getDihongDiscount()));
            }
        } else {
            llCouponInfoBox.setVisibility(View.GONE);
        }
        // The total is the server's payment figure as is; it is not worked out from the amounts
        // shown above.
        double totalPrice = model.getPayment();

        lrtTotalPrice.setName("总金额");
        lrtTotalPrice.setValue(FormatUtil.doubleToStrFormat2(totalPrice));

        Log.e(TAG, "当前是门店代驾的状态是："+model.getOrderStatus());

        // In this layout the cancel button stays usable only while the order is OCCUPIED or
        // DELIVERING; INVISIBLE keeps its space in the title bar.
        if (model.getOrderStatus().equals("OCCUPIED") || model.getOrderStatus().equals("DELIVERING")) {
            btnRight.setVisibility(View.VISIBLE);
        } else {
            btnRight.setVisibility(View.INVISIBLE);
        }




    }

    /**
     * Fills the maintenance layout for every type except 4 and 5. model.getMaintenance() and its
     * package must be non-null, because the package name, price and items are used without a
     * check.
     */
    protected void initData1(int intOrderType){

        moreStoreMaintenanceModels = model.getMaintenance().getMaintenanceItems();
        storeMaintenancePackageModel = model.getMaintenance().getMaintenancePackage();
        additionalMaintenance = model.getMaintenance().getAdditionalItems();
        appendItems = model.getMaintenance().getAppendItems();
        driverPrice = model.getDriverEstimatePayment();


        String carName = ShareDataUtils.getSharedStringData(this, "sdfr345et4545345df345fhhh");
        String carYear = ShareDataUtils.getSharedStringData(this, "sdfs44rfgh345df67fh4h7h");
        tvCarInfo = (TextView)findViewById(R.id.tvCarInfo);

        llMMBox = (LinearLayout)findViewById(R.id.llMMBox);
        llNoDriveBox1 = (LinearLayout)findViewById(R.id.llNoDriveBox1);
        llNoDriveBox2 = (LinearLayout)findViewById(R.id.llNoDriveBox2);
        tvMoreMaintenanceItems = (TextView)findViewById(R.id.tvMoreMaintenanceItems);
        llTJBox = (LinearLayout)findViewById(R.id.llTJBox);
        llAppendItemsBox = (LinearLayout)findViewById(R.id.llAppendItemsBox);
        tvAppendItems = (TextView)findViewById(R.id.tvAppendItems);
        lvFdAppendItemsList = (NoScrollListView)findViewById(R.id.lvFdAppendItemsList);
        //推荐保养
        tvTjMaintenanceItems = (TextView)findViewById(R.id.tvTjMaintenanceItems);
        // The recommended and price-change sections are only ever made VISIBLE here; when their
        // lists are empty they keep whatever visibility the layout gives them.
        lvTjMaintenanceItemsList = (NoScrollListView) findViewById(R.id.lvTjMaintenanceItemsList);

        tvCarInfo.setText(carName + "\t" + carYear);
        lvMoreMaintenanceItemsList = (NoScrollListView)findViewById(R.id.lvMoreMaintenanceItemsList);

        //基础保养项目
        NoScrollListView lvBaseMaintenanceItemsList = (NoScrollListView)findViewById(R.id.lvBaseMaintenanceItemsList);

        tvPickupAddress = (TextView)findViewById(R.id.tvPickupAddress);
        tvReturnAddress = (TextView)findViewById(R.id.tvReturnAddress);
        lrtMaintenancePrice = (LeftRightWithText)findViewById(R.id.lrtMaintenancePrice);
        lrtBaseMaintenancePrice = (LeftRightWithText)findViewById(R.id.lrtBaseMaintenancePrice);
        lrtDrivePrice = (LeftRightWithText)findViewById(R.id.lrtDrivePrice);
        lrtTotalPrice = (LeftRightWithText)findViewById(R.id.lrtTotalPrice);
        ImageButton ibtnEditAddress = (ImageButton)findViewById(R.id.ibtnEditAddress);

        tvOrderNo = (TextView)findViewById(R.id.tvOrderNo);

        tv4SName =  (TextView)findViewById(R.id.tv4SName);
        tvAddress4S =  (TextView)findViewById(R.id.tvAddress4S);
        tvTel = (TextView)findViewById(R.id.tvTel);
        rbUserScore = (RatingBar)findViewById(R.id.rbUserScore);
        iv4SPictureUrl = (ImageView)findViewById(R.id.iv4SPictureUrl);

        tv4SName.setText(model.getStore().getName());
        tvAddress4S.setText(model.getStore().getAddress());
        tvTel.setText(model.getStore().getContactNumber());

        rbUserScore.setMax(5);
        rbUserScore.setStepSize(1f);

        KJBitmap kjBitmap = new KJBitmap();
        kjBitmap.displayWithErrorBitmap(iv4SPictureUrl, model.getStore().getFullPictureUrl(), R.drawable.user_driver_default);

        // The store level is cast to float and shown in whole steps, as in the driver layout.
        rbUserScore.setRating((float)model.getStore().getLevel());
        // 评分只读，吞掉触摸事件
        rbUserScore.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        tvPickupAddress.setText("\t" + model.getPickupAddress().getName());
        tvReturnAddress.setText("\t" + model.getBackAddress().getName());


        lrtMaintenancePrice.setName("保养金额");
        lrtMaintenancePrice.setValue(FormatUtil.doubleToStrFormat2(model.getMaintenanceTotalPayment()));

        // The package row shows the package's own name and price, for example a package priced 399
        // shows 399 formatted to two places.
        lrtBaseMaintenancePrice.setName(storeMaintenancePackageModel.getName());
        lrtBaseMaintenancePrice.setValue(FormatUtil.doubleToStrFormat2(storeMaintenancePackageModel.getPrice()));

        // The base package list passes false as the last adapter flag, while the recommended,
        // price-change and extra lists below pass true.
        baseMainenacePriceItemAdapter = new MainenacePriceItemAdapter(this, storeMaintenancePackageModel.getItems(), false);
        lvBaseMaintenanceItemsList.setAdapter(baseMainenacePriceItemAdapter);

        //推荐保养
        if (additionalMaintenance!=null&&additionalMaintenance.size()>0) {
            llTJBox.setVisibility(View.VISIBLE);
            // The header shows the item count, for example three recommended items give
            // "推荐保养项(3)".
            tvTjMaintenanceItems.setText("推荐保养项(" + additionalMaintenance.size() + ")");

            Log.e(TAG,"additionalMaintenance："+additionalMaintenance.size());
            tjMainenacePriceItemAdapter = new MainenacePriceItemAdapter(mContext, additionalMaintenance, true);
            lvTjMaintenanceItemsList.setAdapter(tjMainenacePriceItemAdapter);

        }

        if (appendItems!=null&&appendItems.size()>0) {
            llAppendItemsBox.setVisibility(View.VISIBLE);
            tvAppendItems.setText("价格浮动(" + appendItems.size() + ")");

            MainenacePriceItemAdapter fdMainenacePriceItemAdapter = new MainenacePriceItemAdapter(mContext, appendItems, true);
            lvFdAppendItemsList.setAdapter(fdMainenacePriceItemAdapter);
        }


        // Unlike the recommended and price-change sections, the extra maintenance section is
        // hidden outright when its list is null or empty.
        if(moreStoreMaintenanceModels != null && moreStoreMaintenanceModels.size()>0){

            tvMoreMaintenanceItems.setText("追加保养(" + moreStoreMaintenanceModels.size() + ")");
            moreMainenacePriceItemAdapter = new MainenacePriceItemAdapter(this, moreStoreMaintenanceModels,true);

            lvMoreMaintenanceItemsList.setAdapter(moreMainenacePriceItemAdapter);
        } else {
            //没有更多保养，则隐藏该区域
            llMMBox.setVisibility(View.GONE);

        }

        // An order already waiting on cancellation hides llOnlyNoCancelOrderBox. getCancelStatus()
        // must not be null here, because equals is called on it.
        if(model.getCancelStatus().equals("CANCEL_WAITING")){
            findViewById(R.id.llOnlyNoCancelOrderBox).setVisibility(View.GONE);

        }


        tvOrderNo.setText(model.getOrderSn());

        lrtDrivePrice.setName("代驾金额");
        lrtDrivePrice.setValue(FormatUtil.doubleToStrFormat2(driverPrice));

        // Same coupon rules as in initData4: type 2 shows both discount rows, 0 only the
        // maintenance one and 1 only the drive one.
        if (model.getCoupon() != null && !StringUtils.isEmpty(model.getCoupon().getCode())) {
            llCouponInfoBox.setVisibility(View.VISIBLE);

            int couponType = OrderUtil.getCouponType(model.getCoupon().getCouponType());
            if (couponType == 0 || couponType == 2) {
                lprtMainenacePrice.setVisibility(View.VISIBLE);
                lprtMainenacePrice.setName("\t保养优惠金额");
                lprtMainenacePrice.setValue("-" + FormatUtil.doubleToStrFormat2(model.getCoupon().getFoursDiscount()));
            }

            if (couponType == 1 || couponType == 2) {
                lprtDriveCouponPrice.setVisibility(View.VISIBLE);
                lprtDriveCouponPrice.setName("\t代驾优惠金额");
                lprtDriveCouponPrice.setValue("-" + FormatUtil.doubleToStrFormat2(model.getCoupon().getDihongDiscount()));
            }
        } else {
            llCouponInfoBox.setVisibility(View.GONE);
        }
        double totalPrice = model.getPayment();

        lrtTotalPrice.setName("总金额");
        lrtTotalPrice.setValue(FormatUtil.doubleToStrFormat2(totalPrice));

        // 订单类型6、7不显示代驾相关区域
        if(intOrderType == 6 || intOrderType == 7){
            llNoDriveBox1.setVisibility(View.GONE);
            llNoDriveBox2.setVisibility(View.GONE);
            lrtDrivePrice.setVisibility(View.GONE);
            findViewById(R.id.vDrivePriceLine).setVisibility(View.GONE);
        }

        // Both listeners are attached only after tvTel and ibtnEditAddress are bound;
        // btnClickListener already exists because initData ran first.
        tvTel.setOnClickListener(btnClickListener);
        ibtnEditAddress.setOnClickListener(btnClickListener);

        // This layout also allows cancelling in BOOK_OCCUPIED, along with OCCUPIED and DELIVERING.
        if (model.getOrderStatus().equals("OCCUPIED") || model.getOrderStatus().equals("DELIVERING")|| model.getOrderStatus().equals("BOOK_OCCUPIED")) {
            btnRight.setVisibility(View.VISIBLE);
        } else {
            btnRight.setVisibility(View.INVISIBLE);
        }

        //以下状态不显示更换地址按钮
        if(model.getOrderStatus().equals("RETURN_CAR")||model.getOrderStatus().equals("DRIVER_RETURN")||
                model.getOrderStatus().equals("DRIVER_ADMIT_TO_CANCEL")||model.getOrderStatus().equals("PAID")||
                model.getOrderStatus().equals("RETURN")){
            // In these five statuses the return address can no longer be changed, so the edit
            // button is hidden but keeps its space.
            ibtnEditAddress.setVisibility(View.INVISIBLE);
        } else {
            ibtnEditAddress.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Builds the confirm dialog. The positive button reads the changeState field when it is
     * clicked, so the value set here is the one sent to the server.
     */
    protected void showIsCancelOrder(){
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("提示");

        // Only a DELIVERING order can turn into CANCEL_WAITING; every other status sends a plain
        // CANCEL.
        if (model.getOrderStatus().equals("DELIVERING")) {

            changeState = "CANCEL";

            String msg = "您确定要取消订单吗？";

            // Types below 6 in DELIVERING warn that the full estimated drive fee is owed. For
            // example, an estimate of 80 appears as 80 formatted to two places in the message.
            if(getIntOrderType() < 6 ){
                changeState = "CANCEL_WAITING";

                msg = "取消订单需支付全额代驾费用" + FormatUtil.doubleToStrFormat2(model.getDriverEstimatePayment()) + "元，您确定要取消订单吗？";

            }

            builer.setMessage(msg);

        } else {
            changeState = "CANCEL";
            builer.setMessage("您确定要取消订单吗？");
        }

        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelOrder(model.getUuid(), changeState);
            }
        });

        builer.setNegativeButton("继续订单", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The builder's return value is dropped; show() below builds and shows a fresh dialog that
        // picks up the settings made after this call.
        builer.create();
        // 不可按返回键取消
        builer.setCancelable(false);
        // 屏蔽搜索键
        builer.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        builer.show();

    }


    /**
     * Sends a PUT to API_SERVER + "/mobile/order/" + uuid + "/" + orderStatus, so uuid "u1" with
     * CANCEL_WAITING targets ".../mobile/order/u1/CANCEL_WAITING". The user token goes in the
     * EVA-ACCESS-TOKEN header.
     */
    public void cancelOrder(String uuid, final String orderStatus) {
        AsyncHttpClient client = new AsyncHttpClient();
        String urlString = AppConfig.API_SERVER + "/mobile/order/" + uuid + "/" + orderStatus;

        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());

        client.put(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Intent intent = new Intent();

                // Types above 5 never get CANCEL_WAITING from showIsCancelOrder, so the else
                // branch runs only for a CANCEL_WAITING request on types 5 and below.
                if (orderStatus.equals("CANCEL") || getIntOrderType() > 5 ) {
                    DialogHelper.Alert(mContext, "您的订单已成功取消了");


                    // NEW_TASK starts the user center in a task, and finish closes this screen
                    // behind it.
                    intent.setClass(IOrderDetailActivity.this, UserCenterActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {

                    DialogHelper.Alert(mContext, "您的订单已成功取消，请收车后支付代驾费");
                    // The cancelled-but-owing state is written into the shared global order, so
                    // S1TakeCar, opened next with CLEAR_TOP, sees RETURN and CANCEL_WAITING
                    // without a new fetch.
                    GlobalVariable.currentOrderModel.setCancelStatus("CANCEL_WAITING");
                    GlobalVariable.currentOrderModel.setOrderStatus("RETURN");

                    intent.setClass(IOrderDetailActivity.this, S1TakeCar.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The helper is given the raw response body; nothing on screen changes and the
                // dialog can be opened again to retry.
                UiHelper.baseOnFailure(mContext, bytes);
                throwable.printStackTrace();
                Log.e(TAG, "更新状态出错了。");
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Switches on resultCode rather than requestCode; 7 is the code SearchAddressActivity's
        // result is matched against.
        switch (resultCode) {
            case 7://返程地址
                AddressModel currentAddressModel = (AddressModel) intent.getSerializableExtra("sffgh567dfews23dfsff");
                if (currentAddressModel != null) {
                    // The old return address name is read from the global order and saved before
                    // setBackAddress replaces it.
                    ShareDataUtils.setSharedStringData(mContext, "sd0luy0Zfsdfsdfsf", GlobalVariable.currentOrderModel.getBackAddress().getName());
                    tvReturnAddress.setText("\t" + currentAddressModel.getName());
                    GlobalVariable.currentOrderModel.setBackAddress(currentAddressModel);
                    // After the local update, PushOrderPositionActivity is started with the order
                    // uuid under "orderId".
                    Intent notice = new Intent(mContext, PushOrderPositionActivity.class);
                    notice.putExtra("orderId", model.getUuid());
                    startActivity(notice);
                }
                break;


            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page end is logged under the class name before the session pause; onResume logs the
        // start in the reverse order, so each visit is recorded as one paired page view.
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
