/*
 * Shows the user's orders in a list that supports pull-down refresh and load-more paging.
 * getOrders fetches pages of 8 with a GET to the order endpoint, sending userToken as a header. It
 * appends the items to models, the list that the adapter is built over once, after the first page
 * with at least one order. currentPage holds the next page to load and is set from the server's
 * reply. Refresh asks for page 0 and clears models first. Tapping an item fetches that order's
 * details through NetApiUtil, then opens a screen chosen by the order's status and type code. The
 * activity registers with SysApplication, so killAllActivity also closes it.
 */
package com.valrania.user.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valrania.user.R;
import com.valrania.user.autoload.PullToRefreshLayout;
import com.valrania.user.autoload.PullableListView;
import com.valrania.user.bll.OrdersListAdapter;
import com.valrania.user.bll.SysApplication;
import com.valrania.user.bll.UiHelper;
import com.valrania.user.model.ErrorModel;
import com.valrania.user.model.OrderModel;
import com.valrania.user.model.OrderTempModel;
import com.valrania.user.puborder.CallDriverLoadingActivity;
import com.valrania.user.service.ApiResponseInterface;
import com.valrania.user.service.GlobalVariable;
import com.valrania.user.service.NetApiUtil;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.OrderUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrdersActivity extends UserBaseActivity implements PullableListView.OnLoadListener, PullToRefreshLayout.OnRefreshListener
{

    private final String TAG = this.getClass().getSimpleName();
    public Context mContext = this;


    /**
     * The adapter is created over this same list, so clearing or adding here changes what the list
     * shows.
     */
    private List<OrderTempModel> models;//存储订单列表数据
    private OrdersListAdapter mAdapter;
    private PullableListView lvOrdersList; //auto分页列表
    private TextView tvOrderListTitle; // 订单列表标题
    public String userToken = "";
    private PullToRefreshLayout prlBox;
    /**
     * Index of the next page to request. Before any reply it is 0; after a reply with pageIndex 0
     * it becomes 1.
     */
    private int currentPage = 0;// 当前页

    /**
     * Total number of orders as last reported by the server, shown in the title.
     */
    private int totalCount = 0;// 总记录数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorders);

        BaseInitView("我的订单");
        initData();
        // Registering lets killAllActivity, called during order routing, close this screen too.
        SysApplication.getInstance().addActivity(this); //把activity加入到容器中管理
    }

    protected void initData() {

        tvOrderListTitle = (TextView) findViewById(R.id.tvOrderListTitle);
        lvOrdersList = (PullableListView) this.findViewById(R.id.lvOrdersList);
        prlBox = (PullToRefreshLayout) findViewById(R.id.prlBox);
        prlBox.setOnRefreshListener(this);

        initOrderData();

    }

    //初始化列表数据
    public void initOrderData(){

        // A new empty list each call; no adapter exists yet at this point.
        models = new ArrayList<OrderTempModel>();

        // The token is read once here and reused for every page request.
        userToken = getUserToken();
        lvOrdersList.setOnLoadListener(this); // 设置加载监听事件
        lvOrdersList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // position is used directly as an index into models.
                String cOuid = models.get(position).getUuid();
                String cOStutas = models.get(position).getOrderStatus(); // 订单状态
                Log.e(TAG, "position:"+position + "cOuid："+ cOuid + "cOStutas:"+cOStutas);

                // The tapped item's status is only logged; routing uses the status in the freshly
                // fetched details.
                getOwnerOrderDetail(cOuid);
            }
        });


    }

    /*
    获取订单详细信息
     */
    public void getOwnerOrderDetail(String orderId) {

        ApiResponseInterface apiResponseInterface = new ApiResponseInterface() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Object object) {

                OrderModel orderModel = (OrderModel) object;
                // A null result ends the callback without navigating.
                if (orderModel != null) {
                    // Combines order type and service type into one code; the branches below test
                    // for codes 1, 2, 6 and 7.
                    int intOrderType = OrderUtil.getIntOrderType(orderModel.getOrderType(), orderModel.getServiceType());
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    // A NEW order is handed on through GlobalVariable.currentOrderModel and the
                    // type extra, not the bundle, and this list screen closes.
                    if (orderModel.getOrderStatus().equals("NEW")) {
                        // 新订单
                        GlobalVariable.currentOrderModel = orderModel;

                        intent.putExtra("orderType", intOrderType);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(mContext, CallDriverLoadingActivity.class);
                        startActivity(intent);
                        finish();
                    } else {

                        // For all other statuses, the whole model travels serialized in the bundle
                        // under this key.
                        bundle.putSerializable("i4444444444O0gf56jB62qVK", orderModel);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Code 1, or a COMMENTED or CANCEL status, opens the detail screen. For
                        // example, code 2 with any status other than BOOK_OCCUPIED, COMMENTED or
                        // CANCEL matches no branch and ends in finish().
                        if (intOrderType == 1 || orderModel.getOrderStatus().equals("COMMENTED") || orderModel.getOrderStatus().equals("CANCEL")) {
                            intent.setClass(mContext, MyOrderDetailActivity.class);
                            startActivity(intent);
                        } else if (intOrderType == 2 && orderModel.getOrderStatus().equals("BOOK_OCCUPIED")) {
                            // 预约订单
                            intent.setClass(mContext, BookOrderShowActivity.class);
                            startActivity(intent);
                        } else if (intOrderType == 7) {
                            Log.e(TAG, "当前的订单状态7：" + orderModel.getOrderStatus());

                            if (orderModel.getOrderStatus().equals("BOOK_OCCUPIED")) {
                                intent.setClass(mContext, BookOrderShowActivity.class);
                            } else {
                                // Closes every registered activity, this one included, before
                                // opening the user center.
                                SysApplication.getInstance().killAllActivity();
                                intent.setClass(mContext, UserCenterActivity.class);
                            }
                            startActivity(intent);
                        } else if (intOrderType == 6) {
                            Log.e(TAG, "当前的订单状态6：" + orderModel.getOrderStatus());

                            SysApplication.getInstance().killAllActivity();
                            intent.setClass(mContext, UserCenterActivity.class);
                            startActivity(intent);
                        } else {
                            // No screen is opened; this screen just closes.
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(ErrorModel errorModel) {
                UiHelper.baseOnFailure(mContext, errorModel);
            }
        };
        NetApiUtil netApiUtil = new NetApiUtil(mContext, apiResponseInterface);
        // NetApiUtil performs the request and reports back through the callback above.
        netApiUtil.getOrderInfo(orderId);

    }

    protected void updateUITotal(int totalCount){
        // For example, a totalCount of 12 shows "共有 12 个订单".
        tvOrderListTitle.setText("共有 " + totalCount + " 个订单");
    }

    @Override
    public void onLoad(PullableListView pullableListView) {
        Log.i(TAG, " currentPage:" + currentPage);
        // Asks for currentPage, which still holds 0 if no reply has arrived yet.
        getOrders(currentPage, pullableListView);
    }

    /** 下拉刷新：从第一页重新加载 */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A previous reply may have hidden the load-more footer, so it is shown again before
        // reloading from the start.
        lvOrdersList.setLoadmoreVisible(true);
        getOrders(0, lvOrdersList);
        // The refresh header is closed right after the asynchronous request starts, without
        // waiting for its reply.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
    }

    protected void getOrders(final int pageIndex, final PullableListView pullableListView){


        final AsyncHttpClient client = new AsyncHttpClient();

        final String urlString = AppConfig.API_SERVER + "/mobile/order";
        RequestParams requestParams = new RequestParams();
        // The page size is fixed at 8.
        requestParams.add("page_size", "8");
        requestParams.add("page_index", "" + pageIndex);
        client.addHeader("EVA-ACCESS-TOKEN", userToken);
        client.get(urlString, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Called first, so the footer stops loading even if the JSON handling below
                // throws.
                pullableListView.finishLoading();
                try {
                    String objStr = new String(responseBody);
                    if (AppConfig.IS_DEBUG) {
                        Log.w(TAG, urlString + "：" + objStr);
                    }
                    JSONObject jObj = new JSONObject(objStr);
                    // A missing totalCount throws, and the catch below leaves the list as it was.
                    totalCount = jObj.getInt("totalCount");
                    updateUITotal(totalCount);
                    // With totalCount 0, only the title is updated; models and currentPage stay
                    // unchanged.
                    if (totalCount >= 1) {
                        currentPage = jObj.getInt("pageIndex");
                        // The next page is one past the page the server says it returned.
                        currentPage++;
                        JSONArray jObjs = jObj.getJSONArray("pageItems");
                        // Page 0 empties the list before new items are appended, so a refresh
                        // replaces the items instead of duplicating them.
                        if (pageIndex == 0) {
                            models.clear(); // 刷新
                        }
                        if (jObjs != null && jObjs.length() > 0) {
                            for (int k = 0; k < jObjs.length(); k++) {
                                JSONObject obj = jObjs.getJSONObject(k);
                                OrderTempModel model = new OrderTempModel();
                                // Each getString or getDouble throws on a missing field. That
                                // stops the rest of the page, and items already added stay in
                                // models.
                                model.setCarTypeName(obj.getString("carTypeName"));
                                model.setCategoryName(obj.getString("categoryName"));
                                model.setUuid(obj.getString("uuid"));
                                model.setBrandName(obj.getString("brandName"));
                                model.setOrderStatus(obj.getString("orderStatus"));
                                model.setPayment(obj.getDouble("payment"));
                                model.setMaintenancePackage(obj.getString("maintenancePackage"));
                                model.setServiceType(obj.getString("serviceType"));
                                model.setCancelStatus(obj.getString("cancelStatus"));
                                model.setOrderType(obj.getString("orderType"));
                                model.setTimeCreated(obj.getString("timeCreated"));
                                if (mAdapter != null) {
                                    mAdapter.addItem(model); // the adapter's list is models
                                } else {
                                    // Before the adapter exists, items go straight into models;
                                    // the adapter created below then picks them up.
                                    models.add(model);
                                }
                            }
                            // For example, a totalCount of 5 with 5 items hides the footer at
                            // once. With a totalCount of 20, pages of 8 keep it visible until a
                            // reply with no pageItems hides it in the else branch.
                            if (totalCount <= jObjs.length()) { // 全部记录已在本页返回，没有分页
                                pullableListView.setLoadmoreVisible(false);
                            }
                        } else {
                            pullableListView.setLoadmoreVisible(false);
                        }

                        // The adapter is created once, over models, after the first page. Later
                        // pages reach models through addItem.
                        if (mAdapter == null && models != null) {
                            mAdapter = new OrdersListAdapter(mContext, models); // 创建订单列表适配器
                            lvOrdersList.setAdapter(mAdapter);
                        }
                    }
                } catch (Exception ex) {
                    // Parse errors are only printed; the list and the title keep their last
                    // values.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pullableListView.finishLoading();
                // The error body is parsed into an ErrorModel, and an alert appears only when it
                // has a non-empty message.
                ErrorModel errorModel = UiHelper.baseOnFailure(mContext, responseBody);
                if (errorModel != null
                        && !StringUtils.isEmpty(errorModel.getMessage())) {
                    DialogHelper.Alert(mContext, errorModel.getMessage());
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd(TAG);
        // Closes the analytics page view that onResume opened under TAG.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);    //友盟统计
        MobclickAgent.onResume(this);
    }
}
