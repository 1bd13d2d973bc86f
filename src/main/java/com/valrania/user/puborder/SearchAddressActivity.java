/*
 * Lets the user pick an address, either by typing keywords that run a city POI search through the
 * map library or, when the box is empty, from a history of past picks kept in a local KJDB table.
 * Each edit calls cityPoiSearch, which either starts an asynchronous search answered in
 * poiSearchListener or loads history at once; both paths fill models and call bindAddressDatas.
 * Tapping a row saves it to history, then returns it to the caller or, in mode 7, first sends it
 * to the server as a return address.
 */
package com.valrania.user.puborder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.trinea.android.common.util.StringUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valrania.user.BaseActivity;
import com.valrania.user.R;
import com.valrania.user.bll.SearchAddressListAdapter;
import com.valrania.user.bll.SysApplication;
import com.valrania.user.bll.UiHelper;
import com.valrania.user.immediate.IOrderDetailActivity;
import com.valrania.user.model.AddressModel;
import com.valrania.user.model.ErrorModel;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.JSONUtil;
import com.valrania.user.util.ShareDataUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.kymjs.kjframe.KJDB;

/**
 * 搜索地址
 */
public class SearchAddressActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    public Context mContext = this;
    private EditText edtSearchWords;
    private ImageButton ibtnDelete;
    private Button btnClear;
    private ListView lvInfoList;
    PoiSearch poiSearch;
    private String cityName;
    SearchAddressListAdapter mAdapter;
    List<AddressModel> models;
    /**
     * Mode chosen by the caller and also used as the result code: 3 and 4 return the pick to the
     * caller, 7 updates an order's return address, and any other value returns the pick in an
     * intent that names no class.
     */
    private int resultFor;
    KJDB kjdb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized before initData, because initData creates the PoiSearch and
        // its first setText already fires a search.
        SDKInitializer.initialize(getApplicationContext());

        setContentView(R.layout.activity_search_address);
        BaseInitView();
        initData();
        SysApplication.getInstance().addActivity(this);
    }

    protected void initData() {
        kjdb = KJDB.create(mContext, AppConfig.IS_DEBUG);
        // When the caller passes no mode, the screen behaves as mode 3.
        resultFor = getIntent().getIntExtra("w5mkio89666LS0MP7", 3);
        edtSearchWords = (EditText) findViewById(R.id.edtSearchWords);
        ibtnDelete = (ImageButton) findViewById(R.id.ibtnDelete);
        btnClear = (Button) findViewById(R.id.btnClear);
        edtSearchWords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the programmatic setText calls below, so each
                // keystroke starts a new search or reloads the history.
                cityPoiSearch(edtSearchWords.getText().toString());
            }
        });
        String poiName = ShareDataUtils.getSharedStringData(mContext, "s345dsderffb54grf456drsdf");
        lvInfoList = (ListView) findViewById(R.id.lvInfoList);
        lvInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Ignores a tap on a row whose index is not in models, for example after a new
                // result set shrank the list.
                if (models != null && models.size() > position) {
                    Intent mIntent = new Intent();
                    // Saved before the mode branch, so a mode-7 pick is already in history even if
                    // its server update later fails.
                    saveAddressRecord(models.get(position));
                    if (resultFor == 3) {
                        mIntent.setClass(mContext, ApplicationMaintenanceActivity.class);
                    } else if (resultFor == 4) {
                        mIntent.setClass(mContext, ApplicationMaintenanceActivity.class);
                    } else if (resultFor == 7) {
                        // 修改还车地址
                        updateBackAddress(models.get(position), model.getUuid());
                        // Returns without finishing; updateBackAddress sets the result and closes
                        // the screen only when the server call succeeds.
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("sffgh567dfews23dfsff", models.get(position));
                    bundle.putInt("w5mkio89666LS0MP7", resultFor);
                    mIntent.putExtras(bundle);
                    // The caller receives resultFor as the result code and the chosen AddressModel
                    // plus the mode in the bundle.
                    setResult(resultFor, mIntent);
                    finish();
                }
            }
        });
        // cityName, poiSearch and its listener must be ready before the setText below, since that
        // call fires the watcher and thus cityPoiSearch.
        cityName = ShareDataUtils.getSharedStringData(mContext, "xnP4CucsHrlGbwr0");
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
        // Seeds the box with the saved POI name; the watcher then runs the first search, or loads
        // history if that name is empty, and the cursor is put at the end.
        edtSearchWords.setText(poiName);
        edtSearchWords.setSelection(poiName.length());
        ibtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the watcher, which switches the list to the history.
                edtSearchWords.setText("");
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every history row whose id is above zero, then empties the shown list
                // without a new query.
                kjdb.deleteByWhere(AddressModel.class, " id>0");
                if (mAdapter != null) {
                    mAdapter.clearData();
                }
            }
        });
    }

    /**
     * Removes every stored row with the same address text before saving the pick, so repeated
     * picks of one address do not pile up as duplicate history rows.
     */
    protected void saveAddressRecord(AddressModel addressModel) {
        String where = "address='" + escapeSql(addressModel.getAddress()) + "'";
        List<AddressModel> models = kjdb.findAllByWhere(AddressModel.class, where);
        if (models != null && models.size() > 0) {
            kjdb.deleteByWhere(AddressModel.class, where);
        }
        kjdb.save(addressModel);
    }

    // Doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeSql(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 修改还车地址的网路请求
     */
    private void updateBackAddress(final AddressModel address, String orderId) {
        // With no address or no network the tap does nothing: no request is sent, no result is set
        // and the screen stays open.
        if (address == null || !this.netIsConnected()) {
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        String jsonStr;
        HttpEntity entity;
        try {
            // The whole AddressModel is sent as the JSON body; if serialization fails the error is
            // only logged and no request is made.
            jsonStr = JSONUtil.objectToJsonString(address);
            entity = new StringEntity(jsonStr, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        // orderId becomes the last path segment of a PUT request, sent with the user's token
        // header.
        final String urlString = AppConfig.API_SERVER + "/mobile/order/back-address/" + orderId;
        client.addHeader("EVA-ACCESS-TOKEN", this.getUserToken());
        client.put(mContext, urlString, entity, "application/json;charset=UTF-8", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // On success the user is alerted, then the same result bundle as a normal pick is
                // returned and the screen closes.
                DialogHelper.Alert(mContext, "还车地址修改成功");
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, IOrderDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("sffgh567dfews23dfsff", address);
                bundle.putInt("w5mkio89666LS0MP7", resultFor);
                mIntent.putExtras(bundle);
                setResult(resultFor, mIntent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only a non-empty server message is shown; otherwise the failure passes silently
                // and the screen stays open for another pick.
                ErrorModel errorModel = UiHelper.baseOnFailure(mContext, responseBody);
                if (errorModel != null && !StringUtils.isEmpty(errorModel.getMessage())) {
                    DialogHelper.Alert(mContext, errorModel.getMessage());
                }
            }
        });
    }

    OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // A null result or no match shows a toast and leaves models and the list as they were;
            // error codes other than NO_ERROR fall through both checks and change nothing.
            if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Toast.makeText(mContext, "未找到结果", Toast.LENGTH_LONG).show();
                return;
            }
            if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                List<PoiInfo> poiInfos = poiResult.getAllPoi();
                // models is replaced before the size check. An empty result empties the list.
                models = new ArrayList<AddressModel>();
                if (poiInfos != null && poiInfos.size() > 0) {
                    Log.w(TAG, poiInfos.size() + "总共查到" + poiResult.getTotalPoiNum() + "个兴趣点");
                    for (PoiInfo poiInfo : poiInfos) {
                        AddressModel model = new AddressModel();
                        model.setName(poiInfo.name);
                        model.setAddress(poiInfo.address);
                        model.setLatitude(poiInfo.location.latitude);
                        model.setLongitude(poiInfo.location.longitude);
                        models.add(model);
                    }
                }
                // bindAddressDatas builds a new adapter only when mAdapter is null, which
                // cityPoiSearch arranges before each search.
                bindAddressDatas();
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            // Detail results are only logged.
            Log.e(TAG, poiDetailResult.getAddress());
        }
    };

    private void cityPoiSearch(String keyWords) {
        // Clearing mAdapter makes the next bindAddressDatas build an adapter over the new models
        // instead of reusing one that holds the previous list.
        mAdapter = null;
        if (!StringUtils.isEmpty(keyWords)) {
            PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
            citySearchOption.city(cityName);
            citySearchOption.keyword(keyWords);
            // Asks for the first page, index 0, of up to 20 matches in the saved city; the answer
            // arrives later through poiSearchListener.
            citySearchOption.pageCapacity(20);
            citySearchOption.pageNum(0);
            poiSearch.searchInCity(citySearchOption);
            // The clear-history button is hidden while keyword results are shown and visible only
            // with the history list.
            btnClear.setVisibility(View.INVISIBLE);
        } else {
            models = new ArrayList<AddressModel>();
            // History is read synchronously, highest Id first, and bound right away.
            models = kjdb.findAll(AddressModel.class, " Id desc");
            bindAddressDatas();
            btnClear.setVisibility(View.VISIBLE);
        }
    }

    protected void bindAddressDatas() {
        // A null or empty list empties the list view, so no row is left without its address.
        if (models != null && models.size() > 0) {
            // An existing adapter is reused as it is; only a null mAdapter leads to one built over
            // the current models.
            if (mAdapter == null) {
                mAdapter = new SearchAddressListAdapter(mContext, models, true);
            }
            lvInfoList.setAdapter(mAdapter);
        } else {
            lvInfoList.setAdapter(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the search and its listener, which holds this screen.
        poiSearch.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page span under TAG; onResume starts it, so the two calls stay
        // paired.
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
