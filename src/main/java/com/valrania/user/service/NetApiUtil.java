/*
 * Wraps one REST endpoint per public method: each call reads the stored token, sends the request,
 * and turns the body into a model class or, for getOwnerCurrentOrder, a bare order id string.
 * Error bodies go through baseOnFailure for every call, which builds an ErrorModel from the body.
 * When the error code is one of six authentication codes, baseOnFailure also clears the stored
 * token and opens LoginActivity. The token is read again on every request, so once baseOnFailure
 * clears it, later calls send an empty token until something stores a new one.
 */
package com.valrania.user.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.trinea.android.common.util.StringUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valrania.user.LoginActivity;
import com.valrania.user.model.AddressModel;
import com.valrania.user.model.AliPrepayModel;
import com.valrania.user.model.ApiMaintenancesModel;
import com.valrania.user.model.BookingStoresModel;
import com.valrania.user.model.CheckItemsModel;
import com.valrania.user.model.CouponModel;
import com.valrania.user.model.ErrorModel;
import com.valrania.user.model.MarketingModel;
import com.valrania.user.model.OrderModel;
import com.valrania.user.model.OwnerCurrentInfoModel;
import com.valrania.user.model.PayStatusModel;
import com.valrania.user.model.RecommendMainenanceItemsBoxModel;
import com.valrania.user.model.WxPrepayModel;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.JSONUtil;
import com.valrania.user.util.ShareDataUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Thin client for the mobile API. Each call builds its own AsyncHttpClient, sends the stored token
 * as EVA-ACCESS-TOKEN, and reports through the ApiResponseInterface given to the constructor. The
 * sequence is onStart, then onSuccess or onFailure. If onSuccess fails to parse the body, the
 * exception is swallowed and the caller gets no result callback after onStart, except in
 * getOwnerCurrentInfo, getOrderInfo and getAlipayPrepayInfo, which report it through onFailure.
 * The same interface receives every call's result, so the value's type must be checked when
 * several calls share one instance.
 */
public class NetApiUtil {

    /**
     * Log tag for the debug body dumps, the parse logs and the error bodies that baseOnFailure
     * logs.
     */
    private String TAG = "NetApiUtil";
    /**
     * Kept for the object's whole life: it reads and clears the token through ShareDataUtils and
     * starts LoginActivity in baseOnFailure.
     */
    private Context context;
    /**
     * Single sink for every call made through this instance. Responses can arrive in any order
     * when calls overlap.
     */
    private ApiResponseInterface apiResponseInterface;

    /**
     * Does nothing beyond storing both arguments; no request is sent until one of the request
     * methods is called.
     */
    public NetApiUtil(Context context, ApiResponseInterface apiResponseInterface) {
        this.context = context;
        this.apiResponseInterface = apiResponseInterface;
    }

    /**
     * Read on each request, not cached, so a token cleared by baseOnFailure shows up on the very
     * next call. It returns whatever ShareDataUtils gives for that key, including the empty string
     * set at logout.
     */
    public String getUserToken() {
        return ShareDataUtils.getSharedStringData(this.context, "Os3J2PuS4WCQQlvqj");
    }

    /**
     * Requests the owner's current info. Unlike most calls here, it does not skip an empty body:
     * an empty string goes straight to the parser, and any parse exception is reported through
     * onFailure.
     */
    public void getOwnerCurrentInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Declared final so the anonymous handler can capture it for its debug log.
        final String urlString = AppConfig.API_SERVER + "/mobile/owner/current-info";
        // Set before get so the header goes out with this request; each call uses a new client, so
        // headers are never shared between calls.
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        client.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                apiResponseInterface.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Decoded with the platform default charset, since no charset is passed to the
                    // String constructor.
                    String objStr = new String(responseBody);
                    if (AppConfig.IS_DEBUG)
                        Log.i(TAG, urlString + " getOwnerCurrentInfo:" + objStr);

                    // The whole body maps to the model. It is not wrapped in an outer field as in
                    // getOrderInfo.
                    OwnerCurrentInfoModel model = JSONUtil.JSONToObj(objStr, OwnerCurrentInfoModel.class);
                    apiResponseInterface.onSuccess(statusCode, model);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The caller saw onStart, so it still gets an answer.
                    apiResponseInterface.onFailure(baseOnFailure(responseBody));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // For a non-2xx status, or when there is no response at all, the raw body goes to
                // baseOnFailure. A null body ends there with error code "0000".
                ErrorModel errorModel = baseOnFailure(responseBody);
                apiResponseInterface.onFailure(errorModel);
            }
        });
    }

    /**
     * Looks up a coupon by code. The code is joined into the query string exactly as passed.
     */
    public void getCouponInfo(String couponCode) {
        AsyncHttpClient client = new AsyncHttpClient();
        final String urlString = AppConfig.API_SERVER + "/mobile/coupon?couponCode=" + couponCode;
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        client.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                apiResponseInterface.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String objStr = new String(responseBody);
                    if (AppConfig.IS_DEBUG)
                        Log.i(TAG, urlString + " getCouponInfo:" + objStr);

                    // The parsed CouponModel is the success value. If parsing throws, the stack
                    // trace is printed and no further callback comes.
                    CouponModel model = JSONUtil.JSONToObj(objStr, CouponModel.class);
                    apiResponseInterface.onSuccess(statusCode, model);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ErrorModel errorModel = baseOnFailure(responseBody);
                apiResponseInterface.onFailure(errorModel);
            }
        });
    }

    /**
     * Asks for the owner's active order and passes only its id to onSuccess. Callers then fetch
     * the details with getOrderInfo.
     */
    public void getOwnerCurrentOrder() {
        AsyncHttpClient client = new AsyncHttpClient();
        final String urlString = AppConfig.API_SERVER + "/mobile/owner/current-order";
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        client.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                apiResponseInterface.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String objStr = new String(responseBody);
                    // An empty body gives no callback at all after onStart: neither onSuccess nor
                    // onFailure runs.
                    if (!StringUtils.isEmpty(objStr)) {
                        if (AppConfig.IS_DEBUG)
                            Log.i(TAG, urlString + " getOwnerCurrentOrder:" + objStr);
                        // A body that is not a JSON object throws here. The catch only logs the
                        // message, without a stack trace, and reports nothing to the caller.
                        JSONObject jsonObj = new JSONObject(objStr);
                        // Passes the bare orderId String, not a model. A body without "orderId"
                        // (no current order) passes an empty string.
                        String orderId = jsonObj.optString("orderId");
                        apiResponseInterface.onSuccess(statusCode, orderId);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, urlString + " 获取当前订单详情的Json报错了 :" + ex.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ErrorModel errorModel = baseOnFailure(responseBody);
                apiResponseInterface.onFailure(errorModel);
            }
        });
    }

    public void getOrderInfo(String orderId) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The order id is used as a path segment, for example "/mobile/order/42".
        final String urlString = AppConfig.API_SERVER + "/mobile/order/" + orderId;
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        client.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                apiResponseInterface.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String objStr = new String(responseBody);
                    // As in getOwnerCurrentOrder, an empty body means no result callback.
                    if (!StringUtils.isEmpty(objStr)) {
                        if (AppConfig.IS_DEBUG)
                            Log.i(TAG, urlString + " getOrderInfo:" + objStr);
                        JSONObject jsonObj = new JSONObject(objStr);
                        // The order sits under an "order" field and is read back as a JSON string,
                        // then parsed again into OrderModel. If "order" is missing, getString
                        // throws and the catch below reports a failure.
                        String orderStr = jsonObj.getString("order");

                        OrderModel model = JSONUtil.JSONToObj(orderStr, OrderModel.class);
                        // Logged at warn level whatever IS_DEBUG is. A null model makes this line
                        // throw, which also sends the call to the catch.
                        Log.w(TAG, model.getUuid() + " ：" + model.getPayment());
                        apiResponseInterface.onSuccess(statusCode, model);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // baseOnFailure gets the success body here. Unless that body happens to carry
                    // "errorCode" and "message", the ErrorModel comes back with code "0000" and
                    // the JSON exception's message.
                    apiResponseInterface.onFailure(baseOnFailure(responseBody));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ErrorModel errorModel = baseOnFailure(responseBody);
                apiResponseInterface.onFailure(errorModel);
            }
        });
    }

    /**
     * Asks the server to prepare an Alipay payment for the order. It posts with no body, and the
     * order id is the only input.
     */
    public void getAlipayPrepayInfo(String orderId) {
        AsyncHttpClient client = new AsyncHttpClient();
        final String urlString = AppConfig.API_SERVER + "/pay/alipay/" + orderId + "/prepay";
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        // A POST with no RequestParams, so only the URL and the token header identify the request.
        client.post(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                apiResponseInterface.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String objStr = new String(responseBody);
                    if (!StringUtils.isEmpty(objStr)) {
                        if (AppConfig.IS_DEBUG)
                            Log.i(TAG, urlString + " getOrderInfo:" + objStr);
                        JSONObject jsonObj = new JSONObject(objStr);
                        // throws when the response has no signed string
                        jsonObj.getString("signedString");
                        // The parsed model is built from the whole body, not from the signedString
                        // value checked above.
                        AliPrepayModel model = JSONUtil.JSONToObj(objStr, AliPrepayModel.class);
                        apiResponseInterface.onSuccess(statusCode, model);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Reports through onFailure so the payment screen is not left waiting. For a
                    // 2xx body without "errorCode", the code will be "0000".
                    apiResponseInterface.onFailure(baseOnFailure(responseBody));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ErrorModel errorModel = baseOnFailure(responseBody);
                apiResponseInterface.onFailure(errorModel);
            }
        });
    }

    /**
     * WeChat counterpart of getAlipayPrepayInfo, but it has no signedString check and does not
     * report parse failures through onFailure.
     */
    public void getWeiXinPrepayInfo(String orderId) {
        AsyncHttpClient client = new AsyncHttpClient();
        final String urlString = AppConfig.API_SERVER + "/pay/weixin/" + orderId + "/prepay";
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        // POST with no body. The order id in the path is the only input.
        client.post(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                apiResponseInterface.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String objStr = new String(responseBody);
                    if (!StringUtils.isEmpty(objStr)) {
                        if (AppConfig.IS_DEBUG)
                            Log.i(TAG, urlString + " getWeiXinPrepayInfo:" + objStr);
                        // Mapped whole into WxPrepayModel. No field is checked first, so a body
                        // missing payment fields still reaches onSuccess as long as it parses.
                        WxPrepayModel model = JSONUtil.JSONToObj(objStr, WxPrepayModel.class);
                        apiResponseInterface.onSuccess(statusCode, model);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ErrorModel errorModel = baseOnFailure(responseBody);
                apiResponseInterface.onFailure(errorModel);
            }
        });
    }

    /**
     * Fetches the driver's position for an order. The order id goes into the query string, not the
     * path.
     */
    public void getDriverLocation(String orderId) {
        AsyncHttpClient client = new AsyncHttpClient();
        final String urlString = AppConfig.API_SERVER + "/mobile/driver/location?orderId=" + orderId;
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        client.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                apiResponseInterface.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String objStr = new String(responseBody);
                    if (!StringUtils.isEmpty(objStr)) {
                        if (AppConfig.IS_DEBUG)
                            Log.i(TAG, urlString + " getDriverLocation:" + objStr);
                        // The location is returned as an AddressModel built from the whole body.
                        AddressModel model = JSONUtil.JSONToObj(objStr, AddressModel.class);
                        apiResponseInterface.onSuccess(statusCode, model);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ErrorModel errorModel = baseOnFailure(responseBody);
                apiResponseInterface.onFailure(errorModel);
            }
        });
    }

    /**
     * Lists maintenance options for a store and vehicle. Unlike the other calls, it passes its
     * inputs as RequestParams and does not build them into the URL.
     */
    public void getMaintenance(String storeId, String vehicleId) {
        AsyncHttpClient client = new AsyncHttpClient();
        final String urlString = AppConfig.API_SERVER + "/mobile/maintenance";
        // On a GET, AsyncHttpClient appends these params to the URL as a query string, for example
        // "?store_id=...&vehicleId=...".
        RequestParams requestParams = new RequestParams("store_id", storeId);
        requestParams.add("vehicleId", vehicleId);
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        // This get overload takes the params, so they are sent with the request. Building them
        // without passing them here would drop them.
        client.get(urlString, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                apiResponseInterface.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String objStr = new String(responseBody);
                    if (!StringUtils.isEmpty(objStr)) {
                        if (AppConfig.IS_DEBUG)
                            Log.i(TAG, urlString + " getMaintenance:" + objStr);
                        ApiMaintenancesModel model = JSONUtil.JSONToObj(objStr, ApiMaintenancesModel.class);
                        apiResponseInterface.onSuccess(statusCode, model);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ErrorModel errorModel = baseOnFailure(responseBody);
                apiResponseInterface.onFailure(errorModel);
            }
        });
    }

    /**
     * Fetches the check-items report for an order. The id goes in the path, before
     * "/check-items/report".
     */
    public void getCheckItemsReport(String orderId) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Example: orderId "42" gives API_SERVER + "/mobile/order/42/check-items/report".
        final String urlString = AppConfig.API_SERVER + "/mobile/order/" + orderId + "/check-items/report";
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        client.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                apiResponseInterface.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String objStr = new String(responseBody);
                    if (!StringUtils.isEmpty(objStr)) {
                        if (AppConfig.IS_DEBUG)
                            Log.i(TAG, urlString + " getCheckItemsReport:" + objStr);
                        CheckItemsModel model = JSONUtil.JSONToObj(objStr, CheckItemsModel.class);
                        apiResponseInterface.onSuccess(statusCode, model);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ErrorModel errorModel = baseOnFailure(responseBody);
                apiResponseInterface.onFailure(errorModel);
            }
        });
    }

    /**
     * Polls payment status for an order, under "/pay/" like the prepay calls and not under
     * "/mobile/".
     */
    public void getPayStatus(String orderId) {
        AsyncHttpClient client = new AsyncHttpClient();
        final String urlString = AppConfig.API_SERVER + "/pay/" + orderId + "/status";
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        client.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                apiResponseInterface.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String objStr = new String(responseBody);
                    if (!StringUtils.isEmpty(objStr)) {
                        if (AppConfig.IS_DEBUG)
                            Log.i(TAG, urlString + " getPayStatus:" + objStr);
                        // The PayStatusModel is handed over as is. This method does not interpret
                        // any status value.
                        PayStatusModel model = JSONUtil.JSONToObj(objStr, PayStatusModel.class);
                        apiResponseInterface.onSuccess(statusCode, model);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ErrorModel errorModel = baseOnFailure(responseBody);
                apiResponseInterface.onFailure(errorModel);
            }
        });
    }

    /**
     * Gets recommended maintenance items for an order. The second argument is used as a path
     * segment after "/maintenance/".
     */
    public void getAddMainenanceItems(String orderId, String maintenance_confirm_status) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Both arguments become path segments, so each must be a single segment. For example,
        // orderId "42" with status "X" gives "/mobile/order/42/maintenance/X".
        final String urlString = AppConfig.API_SERVER + "/mobile/order/" + orderId + "/maintenance/" + maintenance_confirm_status;
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        client.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                apiResponseInterface.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String objStr = new String(responseBody);
                    if (!StringUtils.isEmpty(objStr)) {
                        if (AppConfig.IS_DEBUG)
                            Log.i(TAG, urlString + " getAddMainenanceItems:" + objStr);
                        RecommendMainenanceItemsBoxModel model = JSONUtil.JSONToObj(objStr, RecommendMainenanceItemsBoxModel.class);
                        apiResponseInterface.onSuccess(statusCode, model);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ErrorModel errorModel = baseOnFailure(responseBody);
                apiResponseInterface.onFailure(errorModel);
            }
        });
    }

    /**
     * Gets the latest marketing item for a city. The city name is joined into the query string as
     * passed.
     */
    public void getMarketingLatest(String cityName) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Parameter name here is city_name; getBookingDayTimes sends cityName, so the two
        // spellings are not interchangeable.
        final String urlString = AppConfig.API_SERVER + "/mobile/marketing/latest?city_name=" + cityName;
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        client.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                apiResponseInterface.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String objStr = new String(responseBody);
                    if (!StringUtils.isEmpty(objStr)) {
                        if (AppConfig.IS_DEBUG)
                            Log.i(TAG, urlString + " getMarketingLatest:" + objStr);
                        MarketingModel model = JSONUtil.JSONToObj(objStr, MarketingModel.class);
                        apiResponseInterface.onSuccess(statusCode, model);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ErrorModel errorModel = baseOnFailure(responseBody);
                apiResponseInterface.onFailure(errorModel);
            }
        });
    }

    /**
     * Lists bookable stores for a day. dayTime is a path segment, and brand and city go into the
     * query string.
     */
    public void getBookingDayTimes(String brandId, String dayTime, String cityName) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Paging and status are fixed: each call asks for page 0 with page_size 20 and status
        // ENABLED, so at most the first page comes back.
        final String urlString = AppConfig.API_SERVER + "/mobile/booking/day_time/" + dayTime + "?page_size=20&page_index=0&status=ENABLED&brand_id=" + brandId + "&cityName=" + cityName;
        client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
        client.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                apiResponseInterface.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String objStr = new String(responseBody);
                    if (!StringUtils.isEmpty(objStr)) {
                        if (AppConfig.IS_DEBUG)
                            Log.i(TAG, urlString + " getBookingDayTimes:" + objStr);
                        // The whole body maps to BookingStoresModel.
                        BookingStoresModel model = JSONUtil.JSONToObj(objStr, BookingStoresModel.class);
                        apiResponseInterface.onSuccess(statusCode, model);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ErrorModel errorModel = baseOnFailure(responseBody);
                apiResponseInterface.onFailure(errorModel);
            }
        });
    }


    /**
     * Builds the ErrorModel that every onFailure receives. The body may be a JSON object or an
     * array whose first object holds the error. Any exception inside, including a null body,
     * leaves code "0000" and the exception message.
     */
    protected ErrorModel baseOnFailure(byte[] responseBody) {
        ErrorModel errorModel = new ErrorModel();
        try {
            // A null responseBody throws here, so the catch below returns code "0000".
            String resStr = new String(responseBody);
            Log.e(TAG, "baseOnFailure resStr：" + resStr);
            JSONObject jObj = null;
            // Only a "[" at index 0 selects the array path, and then only element 0 is read. A
            // body that starts with whitespace goes to the JSONObject path.
            if (resStr.indexOf("[") == 0) {
                JSONArray jArray = new JSONArray(resStr);
                jObj = jArray.getJSONObject(0);
            } else {
                jObj = new JSONObject(resStr);
            }
            // Both fields are required: if either is missing, getString throws before any setter
            // runs, so the result is the "0000" fallback, not a partial model.
            String errorCode = jObj.getString("errorCode");
            String message = jObj.getString("message");
            // The server's code is stored first, then may be overwritten below. The message always
            // stays the server's.
            errorModel.setErrorCode(errorCode);
            errorModel.setMessage(message);
            // Example: the body [{"errorCode":"UNAUTHORIZED","message":"m"}] reads element 0,
            // matches this group, and returns code TOKEN_LOGOUT with message "m".
            switch (errorCode) {
                case "INVALID_ACCESS_TOKEN":
                case "TOKEN_LOGOUT":
                case "UNAUTHORIZED":
                case "AUTHENTICATION_NOT_EXISTED":
                case "TOKEN_CANCELED_BY_OTHERS":
                case "REQUEST_FROM_NON_MOBILE_DEVICE":
                    // Six authentication codes are folded into one value, so callers check only
                    // TOKEN_LOGOUT.
                    errorModel.setErrorCode("TOKEN_LOGOUT");
                    // Clears the same key that getUserToken reads, so every later request from any
                    // instance sends an empty token.
                    ShareDataUtils.setSharedStringData(context, "Os3J2PuS4WCQQlvqj", "");
                    Intent intentX = new Intent();
                    intentX.setClass(context, LoginActivity.class);
                    // NEW_TASK so that a context that is not an Activity (the push receiver's) can
                    // start it too.
                    intentX.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentX);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // Also reached if startActivity throws after the token was cleared. In that case the
            // TOKEN_LOGOUT code is replaced by "0000", but the token stays cleared.
            errorModel.setErrorCode("0000");
            errorModel.setMessage(ex.getMessage());
        }
        // Never null: the caller always receives a model, even when the body could not be read.
        return errorModel;
    }
}
