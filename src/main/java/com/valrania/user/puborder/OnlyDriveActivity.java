/*
 * Lets the user request a designated-driver service between a store and an address, with a radio
 * group choosing order type 4 (drive) or 5 (reverse drive). Tapping either text field opens a
 * picker. onActivityResult stores the chosen StoreModel or AddressModel in static GlobalVariable
 * fields and fills the matching field. Once both are present, it calls getDriverPrice to fetch and
 * show a price. The confirm button re-checks the same shared fields and a stored default vehicle
 * id, then passes the order type, store name, both texts and the last fetched price to
 * ExpectedOfferActivity.
 */
package com.valrania.user.puborder;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valrania.user.BaseActivity;
import com.valrania.user.R;
import com.valrania.user.bll.SysApplication;
import com.valrania.user.bll.UiHelper;
import com.valrania.user.model.AddressModel;
import com.valrania.user.model.ErrorModel;
import com.valrania.user.model.OnlyDriverOrderPubModel;
import com.valrania.user.model.StoreModel;
import com.valrania.user.service.GlobalVariable;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.FormatUtil;
import com.valrania.user.util.ShareDataUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class OnlyDriveActivity extends BaseActivity {
    /**
     * Used both as the log tag and as the Umeng page name in onResume and onPause.
     */
    private final String TAG = getClass().getSimpleName();
    public Context mContext = this;

    /**
     * Order type that drives the pricing endpoint, the query key and the service type. It is 4 for
     * normal drive and 5 for reverse drive, and stays 4 until the radio group reports a change.
     */
    int queryOrderType = 4;
    private RadioGroup rgOrderType;
    private RadioButton rbOrderType1;
    private RadioButton rbOrderType2;
    private TextView tvDriverPrice;
    private Button btnConfirm;
    private EditText txtStartStore;
    private EditText txtEndAddress;

    /**
     * One listener is shared by the confirm button and both text fields, and it dispatches on the
     * clicked view id.
     */
    View.OnClickListener viewClickEvent = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.btnConfirm:
                    String startAddress = txtStartStore.getText().toString();
                    String endAddress = txtEndAddress.getText().toString();
                    // All four conditions must hold; if any fails, the tap does nothing and no
                    // message is shown.
                    if (GlobalVariable.currentStoreModel != null
                            && GlobalVariable.returnCarAddressModel != null
                            && !StringUtils.isEmpty(startAddress)
                            && !StringUtils.isEmpty(endAddress)) {
                        // The stored default vehicle id must be at least 1. Anything lower shows
                        // an alert and returns before any navigation.
                        int defaultVehicleId = ShareDataUtils.getSharedIntData(mContext,
                                "62567tyrtyrtyqVK");
                        if (defaultVehicleId < 1) {
                            DialogHelper.Alert(mContext, "抱歉，没有默认车辆");
                            return;
                        }
                        // Cleared so that the next screen does not see an order left in the shared
                        // static by an earlier flow.
                        GlobalVariable.currentOrderModel = null;
                        intent = new Intent();
                        intent.setClass(mContext, ExpectedOfferActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("orderType", queryOrderType);
                        bundle.putString("storeName", GlobalVariable.currentStoreModel.getName());
                        bundle.putString("startAddress", startAddress);
                        bundle.putString("endAddress", endAddress);
                        // This is whatever the last successful pricing response set, and it is
                        // still 0 if no price has been fetched yet.
                        bundle.putDouble("driverPrice", driverPrice);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }
                    break;

                case R.id.txtStartStore:
                    intent = new Intent();
                    intent.setClass(mContext, SelectStoreActivity.class);
                    // The store picker gets 5 under this extra key and is started with request
                    // code 5. The chosen store comes back through the resultCode 5 branch of
                    // onActivityResult.
                    intent.putExtra("w5mkio89666LS0MP7", 5);
                    startActivityForResult(intent, 5);
                    break;

                case R.id.txtEndAddress:
                    intent = new Intent();
                    intent.setClass(mContext, SearchAddressActivity.class);
                    // Same pattern with 4 for the address picker, whose result is handled by the
                    // resultCode 4 branch.
                    intent.putExtra("w5mkio89666LS0MP7", 4);
                    startActivityForResult(intent, 4);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTitle("使用代驾服务");
        // The layout must be set before BaseInitView and initData, because both look up views in
        // it.
        setContentView(R.layout.activity_only_drive);
        BaseInitView();
        // 初始化数据
        initData();
        SysApplication.getInstance().addActivity(this);
    }

    /**
     * Vertical distance between the two text fields, recomputed on each radio change and used to
     * animate them past each other.
     */
    int txtHeight = 0;
    /**
     * Price parsed from the pricing response. It starts at 0 and only changes when a 200 response
     * contains a numeric price.
     */
    double driverPrice = 0;

    protected void initData() {
        rgOrderType = (RadioGroup) findViewById(R.id.rgOrderType);
        rbOrderType1 = (RadioButton) findViewById(R.id.rbOrderType1);
        rbOrderType2 = (RadioButton) findViewById(R.id.rbOrderType2);
        tvDriverPrice = (TextView) findViewById(R.id.tvDriverPrice);

        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setText("下一步");
        // ibtnInfo is inherited from BaseActivity and is hidden on this screen.
        ibtnInfo.setVisibility(View.INVISIBLE);
        txtStartStore = (EditText) findViewById(R.id.txtStartStore);
        txtEndAddress = (EditText) findViewById(R.id.txtEndAddress);

        btnConfirm.setOnClickListener(viewClickEvent);
        txtStartStore.setOnClickListener(viewClickEvent);
        txtEndAddress.setOnClickListener(viewClickEvent);

        // Placeholder shown until getDriverPrice gets a price.
        tvDriverPrice.setText("0.00元");

        initOrderTypeRadioGroup();
    }


    protected void initOrderTypeRadioGroup() {
        rgOrderType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final int durationSpeed = 200;
                // getTop returns the layout position without translation, so the distance is the
                // same even after the fields have been moved. Example: start top 100 and end top
                // 180 give 80, so reverse mode moves the end field up 80 and the start field down
                // 80, swapping them visually.
                txtHeight = txtEndAddress.getTop() - txtStartStore.getTop();
                Log.e(TAG, "总共要移动的高是" + txtHeight);
                // 代驾
                if (checkedId == rbOrderType1.getId()) {
                    queryOrderType = 4;
                    // Only the hints change meaning; txtStartStore still holds the store name and
                    // txtEndAddress the picked address.
                    txtStartStore.setHint(getResources().getString(R.string.start_store));
                    txtEndAddress.setHint(getResources().getString(R.string.end_address));
                    // Animating both back to translation 0 restores the original order after a
                    // reverse selection.
                    ObjectAnimator.ofFloat(txtEndAddress, "TranslationY", 0).setDuration(durationSpeed).start();
                    ObjectAnimator.ofFloat(txtStartStore, "TranslationY", 0).setDuration(durationSpeed).start();

                }
                // 反向代驾：交换两个输入框的位置
                if (checkedId == rbOrderType2.getId()) {
                    queryOrderType = 5;
                    txtStartStore.setHint(getResources().getString(R.string.send_store));
                    txtEndAddress.setHint(getResources().getString(R.string.start_address));
                    ObjectAnimator.ofFloat(txtEndAddress, "TranslationY", 0 - txtHeight).setDuration(durationSpeed).start();
                    ObjectAnimator.ofFloat(txtStartStore, "TranslationY", txtHeight).setDuration(durationSpeed).start();
                }
                Log.e(TAG, "queryOrderType checkedId：" + queryOrderType);
                // Each service type has its own price.
                getDriverPrice();
            }
        });
    }

    /**
     * Builds an OnlyDriverOrderPubModel from the shared return address and store, maps type 4 to
     * DRIVE and 5 to OPPOSITE_DRIVE, and opens CallDriverLoadingActivity with the model in the
     * bundle. It does nothing when offline or when any field or shared model is missing.
     */
    private void pubOnlyDriverOrder() {
        if (netIsConnected()) {
            String startAddress = txtStartStore.getText().toString();
            String endAddress = txtEndAddress.getText().toString();
            if (GlobalVariable.currentStoreModel != null
                    && GlobalVariable.returnCarAddressModel != null
                    && !StringUtils.isEmpty(startAddress)
                    && !StringUtils.isEmpty(endAddress)) {
                OnlyDriverOrderPubModel model = new OnlyDriverOrderPubModel();
                model.setBackAddress(GlobalVariable.returnCarAddressModel.getAddress());
                model.setBackLatitude(GlobalVariable.returnCarAddressModel.getLatitude());
                model.setBackLongitude(GlobalVariable.returnCarAddressModel.getLongitude());
                model.setBackName(GlobalVariable.returnCarAddressModel.getName());
                // The order is always marked IMMEDIATE here.
                model.setOrderType("IMMEDIATE");
                // 选择代驾
                if (queryOrderType == 4) {
                    model.setServiceType("DRIVE");
                }
                // 为反向代驾
                else if (queryOrderType == 5) {
                    model.setServiceType("OPPOSITE_DRIVE");
                }
                model.setStoreUuid(GlobalVariable.currentStoreModel.getUuid());

                int defaultVehicleId = ShareDataUtils.getSharedIntData(mContext,
                        "62567tyrtyrtyqVK");
                // The vehicle id is checked after the model is filled, so a missing vehicle
                // discards the built model.
                if (defaultVehicleId < 1) {
                    DialogHelper.Alert(mContext, "抱歉，没有默认车辆");
                    return;
                } else {
                    GlobalVariable.currentOrderModel = null;
                    model.setVehicleId(defaultVehicleId);
                    Intent intent = new Intent();
                    intent.setClass(mContext, CallDriverLoadingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderType", queryOrderType);
                    bundle.putString("storeName", GlobalVariable.currentStoreModel.getName());
                    bundle.putSerializable("fghfhqjB62qVK", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        }
    }

    /**
     * Sends a request only when online and when both texts and both shared models are present.
     * Otherwise it returns silently, so early calls such as the one in onResume have no effect
     * until both picks exist.
     */
    private void getDriverPrice() {
        Log.w(TAG, "开始计算代驾的费用 了。。。。。。。。。");
        if (netIsConnected()) {
            String startAddress = txtStartStore.getText().toString();
            String endAddress = txtEndAddress.getText().toString();
            if (!(StringUtils.isEmpty(startAddress) || StringUtils.isEmpty(endAddress))
                    && GlobalVariable.currentStoreModel != null
                    && GlobalVariable.returnCarAddressModel != null
            ) {
                // The loading indicator is closed in both callbacks, so every path that shows it
                // also ends it.
                showLoading();
                String cityName = ShareDataUtils.getSharedStringData(mContext,
                        "xnP4CucsHrlGbwr0");
                AsyncHttpClient client = new AsyncHttpClient();
                // The address coordinates are sent as "latitude,longitude" under backPoint for
                // drive and under pickupPoint for reverse drive.
                String urlParamKey = "backPoint";
                if (queryOrderType == 5) {
                    urlParamKey = "pickupPoint";
                }
                RequestParams params = new RequestParams(urlParamKey,
                        GlobalVariable.returnCarAddressModel.getLatitude() + "," + GlobalVariable.returnCarAddressModel.getLongitude());
                params.add("storeId", GlobalVariable.currentStoreModel.getUuid());
                params.add("cityName", cityName);
                // Requests carry the user token in this header.
                client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
                String urlString = AppConfig.API_SERVER
                        + "/mobile/driving-order/pricing";

                // 为反向代驾
                if (queryOrderType == 5) {
                    // Example: ".../mobile/driving-order/pricing" becomes
                    // ".../mobile/driving-order/opposite-drive/pricing".
                    urlString = urlString.replace("/pricing", "/opposite-drive/pricing");
                }
                client.get(mContext, urlString, params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // Only status 200 is parsed; any other success code leaves the
                                // price and label unchanged.
                                if (statusCode == 200) {
                                    String objString = new String(response);
                                    Log.e(TAG, "objString：" + objString);
                                    try {
                                        JSONObject json = new JSONObject(objString);
                                        // A missing or non-numeric "price" throws, and the catch
                                        // below keeps the previous driverPrice and label.
                                        driverPrice = json.getDouble("price");
                                        tvDriverPrice.setText(FormatUtil.doubleToStrFormat2(driverPrice) + "元");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    Log.w(TAG, "计算代驾的费用：" + objString);
                                }

                                // Runs for every success status, whether or not parsing worked.
                                closeLoading();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                                closeLoading();
                                // An alert appears only when the helper returns an error model
                                // with a non-empty message.
                                ErrorModel errorModel = UiHelper.baseOnFailure(mContext, responseString);
                                if (errorModel != null && !StringUtils.isEmpty(errorModel.getMessage()))
                                    DialogHelper.Alert(mContext, errorModel.getMessage());
                            }
                        });

            }
        }
    }


    /**
     * Branches on resultCode, not requestCode: 4 carries an AddressModel and 5 a StoreModel, and
     * other codes are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {
            // 回传的还车地址
            case 4:
                Log.w(TAG, "开始 回传的还车地址");
                GlobalVariable.returnCarAddressModel = (AddressModel) data
                        .getSerializableExtra("sffgh567dfews23dfsff");

                if (GlobalVariable.returnCarAddressModel != null) {

                    // The shown text is the name with a leading tab, and that tab is included in
                    // what confirm and pricing read back.
                    txtEndAddress.setText("\t" + GlobalVariable.returnCarAddressModel.getName());
                    // The price is fetched only when the other selection already exists, because
                    // getDriverPrice needs both.
                    if (GlobalVariable.currentStoreModel != null) {
                        getDriverPrice();
                    } else {
                        Log.w(TAG, "开始 GlobalVariable.currentStoreModel==null了");
                    }


                }
                break;
            // 回传的门店
            case 5:
                GlobalVariable.currentStoreModel = (StoreModel) data
                        .getSerializableExtra("fghfhqjB62qVK");
                if (GlobalVariable.currentStoreModel != null) {
                    // Mirrors the address branch: fill the field, then price only if an address
                    // was already picked.
                    txtStartStore.setText("\t" + GlobalVariable.currentStoreModel.getName());
                    if (GlobalVariable.returnCarAddressModel != null) {
                        getDriverPrice();
                    } else {
                        Log.w(TAG, "开始 returnCarAddressModel==null了");
                    }

                }

                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the Umeng page and session that onResume started; the two calls stay paired.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the price each time the screen comes back to the foreground, including after a
        // picker closes.
        getDriverPrice();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }


}
