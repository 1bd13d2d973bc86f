/*
 * Shows an estimated price for an order and submits it along one of three paths, chosen by the
 * order-type integer in the launching intent. initData reads the selected package, the extra
 * maintenance items shared through GlobalVariable, the store and the driver fee, then sets the
 * button label, the visible price rows and totalPrice. The confirm button first forces a coupon
 * lookup while couponValidate is true. Otherwise types 1 and 2 hand off to
 * CallDriverLoadingActivity, types 6 and 7 post a self-drive order and then fetch it, and every
 * other type builds an OnlyDriverOrderPubModel for CallDriverLoadingActivity. Coupon entry runs
 * getCouponInfo, which recomputes a discounted total for display; couponCode and couponValidate
 * carry coupon state between these steps.
 */
package com.valrania.user.puborder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.valrania.user.immediate.S1TakeCar;
import com.valrania.user.model.CouponModel;
import com.valrania.user.model.ErrorModel;
import com.valrania.user.model.OnlyDriverOrderPubModel;
import com.valrania.user.model.OrderModel;
import com.valrania.user.model.SelfDriveOrderPubModel;
import com.valrania.user.model.StoreBookingTimeSliceModel;
import com.valrania.user.model.StoreMaintenanceModel;
import com.valrania.user.model.StoreMaintenancePackageModel;
import com.valrania.user.model.StoreModel;
import com.valrania.user.service.ApiResponseInterface;
import com.valrania.user.service.GlobalVariable;
import com.valrania.user.service.NetApiUtil;
import com.valrania.user.usercenter.BookOrderShowActivity;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.FormatUtil;
import com.valrania.user.util.JSONUtil;
import com.valrania.user.util.OrderUtil;
import com.valrania.user.util.ShareDataUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 预计报价 根据不同的下单类型走不同的处理流程
 */
public class ExpectedOfferActivity extends BaseActivity {
    /**
     * Simple class name, used both as the log tag and as the analytics page name in onPause and
     * onResume.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Refers to this activity so the anonymous listeners and network callbacks can pass it to
     * dialogs, helpers and new intents.
     */
    public Context mContext = this;
    /**
     * Launching intent, cached by initData; subCallingDriver reads further extras from it when
     * forwarding.
     */
    Intent intent;
    private TextView tvCarInfo;

    /**
     * Holds the extra-maintenance list; hidden when nothing extra was selected and for the
     * standalone driver types.
     */
    private LinearLayout llMMBox;
    /**
     * Hidden only for the standalone driver types, which have no maintenance part.
     */
    private LinearLayout llMaintenancesBox;
    private NoScrollListView lvMoreMaintenanceItemsList;

    private TextView tvMoreMaintenanceItems;
    private NoScrollListView lvBaseMaintenanceItemsList;
    private Button btnConfirm;

    /**
     * Adapter for the package's own items (built with false); the next one shows the extra items
     * (built with true).
     */
    private MainenacePriceItemAdapter baseMainenacePriceItemAdapter;
    private MainenacePriceItemAdapter moreMainenacePriceItemAdapter;

    private LeftRightWithText lrtMaintenancePrice;
    private LeftRightWithText lrtBaseMaintenancePrice;
    private LeftRightWithText lrtDrivePrice;
    private LeftRightWithText lrtTotalPrice;

    private CheckBox chbUseCoupon;   //优惠码选择框
    private EditText txtCouponCode;  //优惠码
    private LinearLayout llCouponInfoBox;
    private LeftPointRightWithText lprtMainenacePrice; // 保养优惠金额
    private LeftPointRightWithText lprtDriveCouponPrice; //代驾优惠金额
    /**
     * True blocks order submission. It is set by checking the box, by each edit, by a failed
     * lookup and by an already-used coupon. It is cleared after a lookup returns or when the box
     * is unchecked.
     */
    private boolean couponValidate = false; //优惠码是否需要验证
    /**
     * Assigned in getCouponInfo as soon as a lookup starts and emptied when the box is unchecked.
     * Each submit path turns null into an empty string before sending.
     */
    private String couponCode;            //当前使用的优惠码

    /**
     * For maintenance types this is maintancePrice + driverPrice, e.g. 300 + 50 = 350. For the
     * other types it is driverPrice alone.
     */
    double totalPrice = 0.0;    //总金额为 保养+代驾
    /**
     * Discounted total, recomputed from totalPrice on every successful coupon lookup and shown in
     * the total row.
     */
    double newTotalPrice = 0.0;// 总金额
    double maintancePrice = 0.0;// 保养费用
    private double driverPrice; //代驾的费用 由上一页传入

    /**
     * Read from the "orderType" extra, defaulting to 1. Types 1, 2, 4, 5, 6 and 7 get explicit
     * handling; any other value takes the standalone path on submit.
     */
    int queryOrderType;  //系统传过来的 下单类型
    /**
     * Set only for types 4 and 5; pubOnlyDriverOrder does nothing unless both addresses are
     * non-empty.
     */
    String startAddress; // 开始地址
    String endAddress;   // 结束地址

    //选中的保养包
    StoreMaintenancePackageModel storeMaintenancePackageModel;
    //统计所选中的保养项目
    List<StoreMaintenanceModel> moreStoreMaintenanceModels;

    /*预约的时间段*/
    Serializable objBookingTimeSlice;
    StoreModel storeModel; //当前的商家信息
    NetApiUtil netApiUtil; //所有的查询方法

    /**
     * Callback for the order-detail request made in getOrderDetail.
     */
    ApiResponseInterface apiResponseInterface;

    /**
     * BaseInitView must run before initData, because initData and the hidden ibtnInfo rely on the
     * base views. The activity is then registered with SysApplication.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTopTitle("预计报价");
        setContentView(R.layout.activity_expected_offer);
        BaseInitView();
        ibtnInfo.setVisibility(View.INVISIBLE);

        initData();
        SysApplication.getInstance().addActivity(this);
    }


    /**
     * Also called again when the coupon box is unchecked. That reruns every view lookup, label,
     * price and listener setup, which restores the undiscounted figures.
     */
    protected void initData() {
        // Shares the list held in GlobalVariable rather than reading an intent extra; it may be
        // null.
        moreStoreMaintenanceModels = GlobalVariable.tempAllSelectedMaintenance;
        intent = getIntent();
        // Must be non-null for types 1, 2, 6 and 7, because its price and items are read below
        // without a null check.
        storeMaintenancePackageModel = (StoreMaintenancePackageModel) intent.getSerializableExtra("selectedPakage");
        storeModel = (StoreModel) intent.getSerializableExtra("fghfhqjB62qVK");
        /*系统代驾费用*/
        driverPrice = intent.getDoubleExtra("driverPrice", 0.0);

        // Car name and year come from shared preferences under the keys shown and are shown
        // tab-separated in tvCarInfo.
        String carName = ShareDataUtils.getSharedStringData(this, "sdfr345et4545345df345fhhh");
        String carYear = ShareDataUtils.getSharedStringData(this, "sdfs44rfgh345df67fh4h7h");

        tvCarInfo = (TextView) findViewById(R.id.tvCarInfo);
        llMMBox = (LinearLayout) findViewById(R.id.llMMBox);
        llMaintenancesBox = (LinearLayout) findViewById(R.id.llMaintenancesBox);

        tvMoreMaintenanceItems = (TextView) findViewById(R.id.tvMoreMaintenanceItems);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        chbUseCoupon = (CheckBox) findViewById(R.id.chbUseCoupon);
        txtCouponCode = (EditText) findViewById(R.id.txtCouponCode);
        llCouponInfoBox = (LinearLayout) findViewById(R.id.llCouponInfoBox);
        lprtDriveCouponPrice = (LeftPointRightWithText) findViewById(R.id.lprtDriveCouponPrice); //代驾优惠金额
        lprtMainenacePrice = (LeftPointRightWithText) findViewById(R.id.lprtMainenacePrice); //保养优惠金额

        //下单类型
        queryOrderType = intent.getIntExtra("orderType", 1);
        // Sets the button label for each type. Types 2 and 7 also keep the booking slice, and
        // types 4 and 5 keep both addresses; any other type keeps the layout's label.
        if (queryOrderType == 1) {
            /*立即约代驾*/
            btnConfirm.setText("呼叫代驾");
        } else if (queryOrderType == 2) {
            /*预约代驾*/
            btnConfirm.setText("预约代驾");
            // Kept as a plain Serializable; subCallingDriver forwards it as is, and
            // selfDriveOrderPubServer casts it to StoreBookingTimeSliceModel.
            objBookingTimeSlice = intent.getSerializableExtra("s3df55dss6df76h8gfh");
        } else if ((queryOrderType == 4) || (queryOrderType == 5)) {
            btnConfirm.setText("呼叫代驾");

            /*读取开始地址和结束地址*/
            startAddress = intent.getStringExtra("startAddress");
            endAddress = intent.getStringExtra("endAddress");
        } else if (queryOrderType == 6) {
            btnConfirm.setText("确定出发");
        } else if (queryOrderType == 7) {
            /*预约自驾*/
            objBookingTimeSlice = intent.getSerializableExtra("s3df55dss6df76h8gfh");
            btnConfirm.setText("确定预约");
        }

        // Missing preferences show whatever getSharedStringData returns, joined by a tab.
        tvCarInfo.setText(carName + "\t" + carYear);

        lvMoreMaintenanceItemsList = (NoScrollListView) findViewById(R.id.lvMoreMaintenanceItemsList);
        lvBaseMaintenanceItemsList = (NoScrollListView) findViewById(R.id.lvBaseMaintenanceItemsList);

        lrtMaintenancePrice = (LeftRightWithText) findViewById(R.id.lrtMaintenancePrice);
        lrtBaseMaintenancePrice = (LeftRightWithText) findViewById(R.id.lrtBaseMaintenancePrice);
        lrtDrivePrice = (LeftRightWithText) findViewById(R.id.lrtDrivePrice);
        lrtTotalPrice = (LeftRightWithText) findViewById(R.id.lrtTotalPrice);

        lrtDrivePrice.setName("代驾金额");
        lrtTotalPrice.setName("总金额");
        // Maintenance types show package price plus the extras' total. Example: package 200 with
        // extras 80 and 20 shows 300; with driverPrice 50 the total row reads 350.
        if (queryOrderType == 1 || queryOrderType == 2
                || queryOrderType == 6 || queryOrderType == 7) {
            /*代驾保养 / 自驾保养 */
            lrtMaintenancePrice.setName("保养金额");
            /*保养总金额 = 基础+附加*/
            lrtMaintenancePrice.setValue(FormatUtil.doubleToStrFormat2(storeMaintenancePackageModel.getPrice() + getTotalMoreMaintenancePrice(moreStoreMaintenanceModels)));
            /*基础保养*/
            lrtBaseMaintenancePrice.setName(storeMaintenancePackageModel.getName());
            lrtBaseMaintenancePrice.setValue(FormatUtil.doubleToStrFormat2(storeMaintenancePackageModel.getPrice()));
            baseMainenacePriceItemAdapter = new MainenacePriceItemAdapter(this, storeMaintenancePackageModel.getItems(), false);
            lvBaseMaintenanceItemsList.setAdapter(baseMainenacePriceItemAdapter);

            // The extra list and its count are shown only when at least one item exists; otherwise
            // the whole box is hidden.
            if (moreStoreMaintenanceModels != null && moreStoreMaintenanceModels.size() > 0) {
                tvMoreMaintenanceItems.setText("追加保养(" + moreStoreMaintenanceModels.size() + "个)");
                moreMainenacePriceItemAdapter = new MainenacePriceItemAdapter(this, moreStoreMaintenanceModels, true);
                lvMoreMaintenanceItemsList.setAdapter(moreMainenacePriceItemAdapter);
            } else {
                llMMBox.setVisibility(View.GONE);
            }
            // Kept in a field so getCouponInfo can cap the maintenance discount at this amount.
            maintancePrice = storeMaintenancePackageModel.getPrice() + getTotalMoreMaintenancePrice(moreStoreMaintenanceModels);
            totalPrice = maintancePrice + driverPrice;
        } else {
            /*独立代驾*/
            totalPrice = driverPrice;
            // Standalone driver types hide both maintenance boxes, so only the driver fee and
            // total remain.
            llMMBox.setVisibility(View.GONE);
            llMaintenancesBox.setVisibility(View.GONE);
        }

        lrtDrivePrice.setValue(FormatUtil.doubleToStrFormat2(driverPrice));
        lrtTotalPrice.setValue(FormatUtil.doubleToStrFormat2(totalPrice));

        // Self-drive types hide the driver row, but totalPrice above still includes driverPrice,
        // which defaults to 0.0 when the extra is absent.
        if (queryOrderType == 6 || queryOrderType == 7) {
            lrtDrivePrice.setVisibility(View.GONE);
        }


        // While couponValidate is true, a press only starts a lookup and places no order. A second
        // press is needed after the lookup clears the flag.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (couponValidate) {
                    //优惠码待验证时先让服务端验证优惠码
                    checkCoupon(true);
                } else {
                    // Types 1 and 2 go to the driver hand-off, 6 and 7 to the self-drive server
                    // post, and all others to the standalone driver path.
                    if ((queryOrderType == 1) || (queryOrderType == 2)) {
                        // 立即代驾和预约代驾的订单
                        subCallingDriver();
                    } else if ((queryOrderType == 6) || (queryOrderType == 7)) {
                        //立即自驾和预约自驾的订单
                        subCallingSelfDriver();
                    } else {
                        //独立代驾模式
                        pubOnlyDriverOrder();
                    }
                }
            }
        });

        // Checking the box shows the code field and requires validation. Unchecking reruns
        // initData to restore undiscounted prices, then drops the code and hides the discount
        // rows.
        chbUseCoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //如果选中的就让优惠码编辑框显示出来
                    couponValidate = true;
                    txtCouponCode.setVisibility(View.VISIBLE);
                } else {

                    // Runs before the fields below are reset, so the reset values are not
                    // overwritten by initData.
                    initData();

                    couponCode = "";
                    txtCouponCode.setVisibility(View.INVISIBLE);
                    couponValidate = false;
                    llCouponInfoBox.setVisibility(View.GONE);
                }
            }
        });

        // The IME Done action triggers a lookup with alerts. Returning false lets the default
        // editor handling continue.
        txtCouponCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //按下完成键 判断优惠码是否正确
                    checkCoupon(true);
                }
                return false;
            }
        });

        //当页面结束输入优惠码的时候 就直接匹配一下
        txtCouponCode.removeTextChangedListener(mTextWatcher);
        // Removing the watcher first keeps a single watcher attached even though initData can run
        // several times.
        txtCouponCode.addTextChangedListener(mTextWatcher);
    }


    /**
     * Clears the global current order, then passes the order type, the coupon code, the booking
     * slice when present, the package and three raw extras to CallDriverLoadingActivity.
     */
    private void subCallingDriver() {
        // 立即代驾和预约代驾的订单
        GlobalVariable.currentOrderModel = null; //下单前先清空当前正在进行的订单
        Intent intentX = new Intent();
        intentX.setClass(mContext, CallDriverLoadingActivity.class);
        Bundle bundle = new Bundle();
        // Empty rather than null so the bundle always carries a string for "couponCode".
        if (couponCode == null) {
            couponCode = "";
        }
        bundle.putInt("orderType", queryOrderType);
        bundle.putString("couponCode", couponCode);
        if (objBookingTimeSlice != null) {
            bundle.putSerializable("s3df55dss6df76h8gfh", objBookingTimeSlice);
        }

        bundle.putSerializable("selectedPakage", storeMaintenancePackageModel);
        // These extras are copied from the launching intent unchanged; a missing extra is put as
        // null.
        bundle.putSerializable("fghfhqjB62qVK", intent.getSerializableExtra("fghfhqjB62qVK"));
        bundle.putSerializable("getAddress", intent.getSerializableExtra("getAddress"));
        bundle.putSerializable("returnAddress", intent.getSerializableExtra("returnAddress"));


        intentX.putExtras(bundle);
        startActivity(intentX);
    }


    /**
     * Builds the self-drive order from shared-preference values and the selected package. The
     * store uuid comes from the package's getStoreId, not from storeModel.
     */
    private void subCallingSelfDriver() {
        /*自驾订单*/
        GlobalVariable.currentOrderModel = null; //下单前先清空当前正在进行的订单
        if (couponCode == null) {
            couponCode = "";
        }
        SelfDriveOrderPubModel selfDriveOrderPubModel = new SelfDriveOrderPubModel();

        String cityName = ShareDataUtils.getSharedStringData(mContext, "xnP4CucsHrlGbwr0");
        String carModelId = ShareDataUtils.getSharedStringData(mContext, "dddxcxcb9iijdfjioij09oirjet");
        int vehicleId = ShareDataUtils.getSharedIntData(mContext, "62567tyrtyrtyqVK");
        selfDriveOrderPubModel.setCarModelId(carModelId);
        selfDriveOrderPubModel.setCityName(cityName);
        selfDriveOrderPubModel.setMaintenancePackageUuid(storeMaintenancePackageModel.getUuid());
        selfDriveOrderPubModel.setStoreUuid(storeMaintenancePackageModel.getStoreId());
        selfDriveOrderPubModel.setVehicleId(vehicleId);
        selfDriveOrderPubModel.setCouponCode(couponCode);
        /*上传当前选中的追加保养id*/
        List<StoreMaintenanceModel> addMaintenances = GlobalVariable.tempAllSelectedMaintenance;
        List<String> listAMIs = new ArrayList<>();
        if (addMaintenances != null && addMaintenances.size() > 0) {
            for (StoreMaintenanceModel smModel : addMaintenances
                    ) {
                listAMIs.add(smModel.getUuid());
            }
            int size = listAMIs.size();
            String[] tempAmis = listAMIs.toArray(new String[size]);
            selfDriveOrderPubModel.setAdditionalMaintenanceItems(tempAmis);
        }
        selfDriveOrderPubServer(selfDriveOrderPubModel);

    }

    //下单
    protected void selfDriveOrderPubServer(SelfDriveOrderPubModel selfDriveOrderPubModel) {
        // Immediate self-drive endpoint; the booking branch below switches to the booking-order
        // endpoint.
        String urlString = AppConfig.API_SERVER + "/mobile/order/self-drive";
        HttpEntity jsonEntity;
        try {
            String jsonStr = JSONUtil.objectToJsonString(selfDriveOrderPubModel);

            // Cast before the type check, so a non-null extra of another type throws; the catch
            // below returns without sending anything.
            StoreBookingTimeSliceModel storeBookingTimeSliceModel = (StoreBookingTimeSliceModel) objBookingTimeSlice;
            /*如果是预约自驾 、则需要将预约时间段提交给服务器*/
            if (queryOrderType == 7 && storeBookingTimeSliceModel!=null) {
                // Booking fields are spliced into the serialized JSON by text replacement.
                // String.replace swaps every "}" in jsonStr, so this relies on the model's JSON
                // having a single closing brace. Example: {"a":1} becomes {"a":1,"orderType":
                // "BOOKING",…,"dayTime": D}. The dayTime value is inserted unquoted.
                String replaceStr = ",\"orderType\": \"BOOKING\",\"serviceType\": \"DRIVE\"," + "\"bookingStart\": \"" + storeBookingTimeSliceModel.getStartTime() + "\"," +
                        "\"bookingEnd\": \"" + storeBookingTimeSliceModel.getEndTime() + "\"," + "\"dayTime\": " + storeBookingTimeSliceModel.getYearMonthDay() + "}";
                jsonStr = jsonStr.replace("}", replaceStr);

                urlString = AppConfig.API_SERVER + "/mobile/booking-order/self-drive";
            }
            // Encodes the body as UTF-8 to match the application/json post below.
            jsonEntity = new StringEntity(jsonStr, "utf-8");
            Log.e(TAG, "selfDriveOrderPubServer  jsonStr：" + jsonStr);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // A new client is made for each call and carries the user token in the EVA-ACCESS-TOKEN
        // header.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        client.post(mContext, urlString, jsonEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body must be a JSON object with an "id" field. Any parse error shows a
                    // busy alert and closes the screen.
                    String objString = new String(responseBody);

                    String newOrderId = new JSONObject(objString).getString("id");
                    Log.e(TAG, "新的 自驾订单 订单号server： " + newOrderId);
                    // The new id is resolved to a full order before navigating.
                    getOrderDetail(ExpectedOfferActivity.this, newOrderId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DialogHelper.Alert(mContext, "抱歉，服务器繁忙");
                    finish();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Alerts and closes only when the server error has a non-empty message; otherwise
                // the screen stays open.
                ErrorModel errorModel = UiHelper.baseOnFailure(mContext, responseBody);
                if (errorModel != null && !StringUtils.isEmpty(errorModel.getMessage())) {
                    DialogHelper.Alert(mContext, errorModel.getMessage());
                    finish();
                }
            }

        });
    }

    //服务器接口返回order 对象
    protected void getOrderDetail(Context context, String orderId) {
        // On a non-null order it stores the order globally and in the inherited model field, then
        // opens the next screen and finishes. A null order or a failure leaves the screen as it
        // is.
        apiResponseInterface = new ApiResponseInterface() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Object object) {
                OrderModel orderModel = (OrderModel) object;
                if (orderModel != null) {
                    GlobalVariable.currentOrderModel = orderModel;
                    model = orderModel;
                    // OrderUtil maps the order and service type strings to the same integer
                    // scheme; 6 opens S1TakeCar directly.
                    int intOrderType = OrderUtil.getIntOrderType(model.getOrderType(), model.getServiceType());
                    Intent intentX = new Intent();
                    if (intOrderType == 6) {
                        intentX.setClass(context, S1TakeCar.class);
                    } else {
                        // Other types open BookOrderShowActivity with the order and a true flag
                        // under the keys shown.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("i4444444444O0gf56jB62qVK", orderModel);
                        bundle.putBoolean("VNz7zmiFPBuzbpTK", true);
                        intentX.putExtras(bundle);
                        intentX.setClass(context, BookOrderShowActivity.class);
                    }
                    // Adds FLAG_ACTIVITY_NEW_TASK because the start goes through the passed-in
                    // context.
                    intentX.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentX);

                    finish();
                }

            }

            @Override
            public void onFailure(ErrorModel errorModel) {
            }
        };

        // The result arrives in apiResponseInterface once getOrderInfo completes.
        netApiUtil = new NetApiUtil(context, apiResponseInterface);
        netApiUtil.getOrderInfo(orderId);
    }


    /*独立代驾下单  包含独立代驾车  独立代交车*/
    private void pubOnlyDriverOrder() {
        // Each guard that fails, apart from the vehicle check, returns without any message. The
        // addresses serve only as a non-empty guard; the back address sent comes from
        // GlobalVariable.returnCarAddressModel.
        if (netIsConnected()) {
            if (GlobalVariable.currentStoreModel != null && GlobalVariable.returnCarAddressModel != null) {
                if (!StringUtils.isEmpty(startAddress) && !StringUtils.isEmpty(endAddress)) {
                    OnlyDriverOrderPubModel pubModel = new OnlyDriverOrderPubModel();

                    pubModel.setBackAddress(GlobalVariable.returnCarAddressModel.getAddress());
                    pubModel.setBackLatitude(GlobalVariable.returnCarAddressModel.getLatitude());
                    pubModel.setBackLongitude(GlobalVariable.returnCarAddressModel.getLongitude());
                    pubModel.setBackName(GlobalVariable.returnCarAddressModel.getName());

                    // Always IMMEDIATE. Type 4 maps to DRIVE and type 5 to OPPOSITE_DRIVE; any
                    // other type leaves the service type unset.
                    pubModel.setOrderType("IMMEDIATE");
                    if (queryOrderType == 4) {
                        pubModel.setServiceType("DRIVE");
                    } else if (queryOrderType == 5) {
                        pubModel.setServiceType("OPPOSITE_DRIVE");
                    }
                    pubModel.setStoreUuid(GlobalVariable.currentStoreModel.getUuid());

                    int vehicleId = ShareDataUtils.getSharedIntData(mContext, "62567tyrtyrtyqVK");
                    // A vehicle id below 1 counts as having no default vehicle, and no order is
                    // passed on.
                    if (vehicleId < 1) {
                        DialogHelper.Alert(mContext, "抱歉，没有默认车辆");
                    } else {
                        if (couponCode == null) {
                            couponCode = "";
                        }

                        GlobalVariable.currentOrderModel = null;
                        pubModel.setCouponCode(couponCode);
                        pubModel.setVehicleId(vehicleId);
                        Intent intentX = new Intent();
                        intentX.setClass(mContext, CallDriverLoadingActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("orderType", queryOrderType);
                        bundle.putString("storeName", GlobalVariable.currentStoreModel.getName());
                        // The order model travels under the same key that carries the store model
                        // into this screen.
                        bundle.putSerializable("fghfhqjB62qVK", pubModel);
                        intentX.putExtras(bundle);
                        startActivity(intentX);
                    }
                }
            }
        }
    }

    //对优惠码进行有效性验证
    protected void checkCoupon(boolean isTip) {
        // Only codes of 10 or more characters start a lookup. With isTip set, an empty or shorter
        // code gets an alert. Example: "ABC123" (6 characters) makes no lookup and, with tips on,
        // says the code is wrong.
        String code = txtCouponCode.getText().toString();
        if (!StringUtils.isEmpty(code) && code.length() >= 10) {
            couponValidate = true;
            getCouponInfo(code);
        }
        if (isTip) {
            if (StringUtils.isEmpty(code)) {
                DialogHelper.Alert(mContext, "请输入优惠码");
            } else if (!StringUtils.isEmpty(code) && code.length() < 10) {
                DialogHelper.Alert(mContext, "优惠码输入错误");
            }
        }
    }

    //改变优惠码编辑框的监听事件
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Each edit sets couponValidate and calls checkCoupon without alerts, so every change at
        // 10 or more characters starts a new lookup.
        @Override
        public void afterTextChanged(Editable s) {
            couponValidate = true;
            checkCoupon(false);
        }
    };


    /*获取优惠券 信息*/
    public void getCouponInfo(String couponCode) {
        // Stored before the response arrives, so the code later sent with an order is the last one
        // looked up.
        this.couponCode = couponCode;
        ApiResponseInterface apiResponseInterface = new ApiResponseInterface() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Object object) {
                CouponModel model = (CouponModel) object;
                if (model != null) {
                    // A used coupon gets an alert and keeps couponValidate true, so confirm keeps
                    // retrying the lookup.
                    if (model.getIsUsed().equals("USED")) {
                        DialogHelper.Alert(mContext, "此优惠券已被使用，不得重复使用");
                        couponValidate = true;
                        return;
                    } else {
                        //优惠码可用的情况下
                        llCouponInfoBox.setVisibility(View.VISIBLE);
                        // Going by the branches below, type 0 discounts maintenance, 1 the driver
                        // fee and 2 both. Each discount is capped at its fee.
                        int couponType = OrderUtil.getCouponType(model.getCouponType());
                        Log.e(TAG, "当前的couponType为：" + couponType);
                        // Starting again from totalPrice keeps discounts from stacking across
                        // repeated lookups. Example: 300 maintenance with a 500 discount subtracts
                        // 300, and 50 driver with a 20 discount subtracts 20, so 350 becomes 30.
                        newTotalPrice = totalPrice; //初始化新总金额
                        //保养的优惠
                        if ((couponType == 0) || (couponType == 2)) {
                            lprtMainenacePrice.setName("\t保养优惠金额");
                            Log.e(TAG, "当前的couponType 2为 maintancePrice：" + maintancePrice + " model.getFoursDiscount()"+model.getFoursDiscount()+"   totalPrice"+totalPrice);
                            if (model.getFoursDiscount() > 0) {
                                lprtMainenacePrice.setValue("-" + FormatUtil.doubleToStrFormat2(model.getFoursDiscount()));
                                if (maintancePrice <= model.getFoursDiscount()) {
                                    //总金额里面扣除保养费用
                                    newTotalPrice = newTotalPrice - maintancePrice;
                                } else {
                                    newTotalPrice = newTotalPrice - model.getFoursDiscount();
                                    // Here the maintenance row keeps the undiscounted maintenance
                                    // figure.
                                    lrtMaintenancePrice.setValue(FormatUtil.doubleToStrFormat2(maintancePrice));
                                }
                                lprtMainenacePrice.setVisibility(View.VISIBLE);
                            } else {
                                lprtMainenacePrice.setValue("0");
                            }
                        }

                        //代驾的优惠
                        if (couponType == 1 || couponType == 2) {
                            lprtDriveCouponPrice.setName("\t代驾优惠金额");
                            Log.e(TAG, "当前的couponType 2为 driverPrice：" + driverPrice + " model.getDihongDiscount()"+model.getDihongDiscount() + "   totalPrice"+totalPrice  );
                            if (model.getDihongDiscount() > 0) {
                                lprtDriveCouponPrice.setValue("-" + FormatUtil.doubleToStrFormat2(model.getDihongDiscount()));
                                if (driverPrice <= model.getDihongDiscount()) {
                                    //总金额里面扣除代驾费用
                                    newTotalPrice = newTotalPrice - driverPrice;
                                } else {
                                    // The driver row likewise keeps the undiscounted driver fee.
                                    lrtDrivePrice.setValue(FormatUtil.doubleToStrFormat2(driverPrice));//代驾费用
                                    newTotalPrice = newTotalPrice - model.getDihongDiscount();
                                }
                                lprtDriveCouponPrice.setVisibility(View.VISIBLE);
                            } else {
                                lprtDriveCouponPrice.setValue("0");
                            }
                        }

                        // Clamped so the displayed total never goes below zero.
                        if (newTotalPrice < 0) {
                            newTotalPrice = 0;
                        }


                        lrtTotalPrice.setValue(FormatUtil.doubleToStrFormat2(newTotalPrice));

                        Log.e(TAG, model.getName() + "getName " + "已经获取到用户的信息了：" + "getDihongDiscount " + model.getDihongDiscount());

                    }
                }
                // Also reached when the returned model is null, so validation is cleared without
                // any price change.
                couponValidate = false;
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                // Keeps validation required, and on a non-null error hides the discount box and
                // shows the server message.
                couponValidate = true;
                //当优惠券有误的时候 隐藏优惠信息
                if (errorModel != null) {
                    llCouponInfoBox.setVisibility(View.GONE);
                    UiHelper.baseOnFailure(mContext, errorModel);
                    if (!StringUtils.isEmpty(errorModel.getMessage())) {
                        DialogHelper.Alert(mContext, errorModel.getMessage());
                    }
                }
            }
        };
        NetApiUtil netApiUtil = new NetApiUtil(mContext, apiResponseInterface);
        netApiUtil.getCouponInfo(couponCode);
    }


    /*获取追加保养总费用*/
    protected double getTotalMoreMaintenancePrice(List<StoreMaintenanceModel> list) {
        // Sums the extra items' prices; a null or empty list gives 0.0.
        double price = 0.0;
        if (list != null && list.size() > 0) {
            for (StoreMaintenanceModel model : list
                    ) {
                price += model.getPrice();
            }
        }
        return price;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // Starts the analytics page timing that onPause ends.
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }


}
