/*
 * Runs the screen for applying for maintenance at one store. It reads the store and order type
 * from the launching intent, then fetches that store's maintenance packages and extra items for
 * the saved vehicle. Packages appear as generated radio buttons, and the chosen package's items
 * appear in a grid. Item picks go into the shared GlobalVariable.tempAllSelectedMaintenance list.
 * Confirm forwards everything to ExpectedOfferActivity: directly for self-drive, or after a
 * driving-price request when a driver is chosen. Store changes, address picks and the extra-items
 * screen report back through onActivityResult.
 */
package com.valrania.user.puborder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valrania.user.BaseActivity;
import com.valrania.user.LoginActivity;
import com.valrania.user.R;
import com.valrania.user.bll.MaintenanceItemAdapter;
import com.valrania.user.bll.SysApplication;
import com.valrania.user.bll.UiHelper;
import com.valrania.user.control.NoScrollGridVew;
import com.valrania.user.model.AddressModel;
import com.valrania.user.model.ErrorModel;
import com.valrania.user.model.StoreMaintenanceModel;
import com.valrania.user.model.StoreMaintenancePackageModel;
import com.valrania.user.model.StoreModel;
import com.valrania.user.service.GlobalVariable;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.JSONUtil;
import com.valrania.user.util.ShareDataUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationMaintenanceActivity extends BaseActivity {

	/**
	 * Used both as the log tag and as the analytics page name in onPause/onResume.
	 */
	private final String TAG = this.getClass().getSimpleName();
	public Context mContext = this;

	private RadioGroup rgMaintenacePackage;
	private RadioGroup rgDriveType;
	private NoScrollGridVew gridView;
	MaintenanceItemAdapter maintenanceItemAdapter;
	private Button btnConfirm;
	private Button btnChange;
	/**
	 * One-based package index, equal to the generated radio button id (i + 1), so position 1 is
	 * the first package and 3 is the third; subtract 1 to index storeMaintenancePackageModels or
	 * call getTotalData.
	 */
	int selectedPakageId = 1;

	private Button btnShowMoreMaintenance;
	private TextView tv4SName;
	/**
	 * Raw response body of the last successful maintenance fetch; it is passed to
	 * ShowMoreMaintenanceItemsActivity and reparsed by getTotalData, and stays null until the
	 * first success.
	 */
	public String maintenanceItemsJsonCodes;
	/**
	 * Set from the launching intent and replaced when the store-change screen returns result 6.
	 */
	StoreModel currentStoreModel;
	// 保养项目列表
	protected List<StoreMaintenanceModel> currentSMModels;

	/**
	 * Null before the first fetch and after a fetch for a store that returned no packages.
	 */
	List<StoreMaintenancePackageModel> storeMaintenancePackageModels;

	// 取车返回
	private LinearLayout llAddresses;
	private EditText txtStartAddress;
	private EditText txtEndAddress;

	List<StoreMaintenanceModel> moreStoreMaintenanceModels;
	// 存取自己选车 还是 代驾
	private boolean isSelfDrive = true;
	/**
	 * Defaults to 1 when the intent carries no "orderType"; it decides whether the change-store
	 * button shows and whether a booking time slice is read.
	 */
	private int queryOrderType = 1;
	// 时间段
	Serializable objBookingTimeSlice;
	/**
	 * Static, so these picks are shared by every instance of this screen and survive after one
	 * instance is destroyed.
	 */
	static AddressModel returnCarAddressModel = null;
	static AddressModel getCarAddressModel = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitle("申请保养");
		setContentView(R.layout.activity_application_maintenance);
		this.BaseInitView();
		initData();
		SysApplication.getInstance().addActivity(this); // 加入堆栈
	}

	/**
	 * Binds the views, reads the extras and wires the listeners, then starts the asynchronous
	 * fetch.
	 */
	protected void initData() {
		Intent intent = this.getIntent();
		// 1 保养项目 2 预约
		queryOrderType = intent.getIntExtra("orderType", 1);
		currentStoreModel = (StoreModel) intent.getSerializableExtra("fghfhqjB62qVK");
		rgMaintenacePackage = (RadioGroup) findViewById(R.id.rgMaintenacePackage);
		rgDriveType = (RadioGroup) findViewById(R.id.rgDriveType);

		gridView = (NoScrollGridVew) findViewById(R.id.gridView);
		tv4SName = (TextView) findViewById(R.id.tv4SName);

		btnShowMoreMaintenance = (Button) findViewById(R.id.btnShowMoreMaintenance);
		llAddresses = (LinearLayout) findViewById(R.id.llAddresses);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setText("下一步");
		ibtnInfo.setVisibility(View.INVISIBLE);
		btnChange = (Button) findViewById(R.id.btnChange);
		if (queryOrderType == 1) {
			btnChange.setText("更改");
			btnChange.setVisibility(View.VISIBLE);
		} else if (queryOrderType == 2) {
			// The booking time slice is only read for order type 2 and is forwarded unchanged to
			// the next screen.
			objBookingTimeSlice = intent.getSerializableExtra("s3df55dss6df76h8gfh");
			btnChange.setVisibility(View.INVISIBLE);
		}

		txtStartAddress = (EditText) findViewById(R.id.txtStartAddress);
		txtEndAddress = (EditText) findViewById(R.id.txtEndAddress);

		if (currentStoreModel != null) {
			tv4SName.setText(currentStoreModel.getName());
		}
		btnShowMoreMaintenance.setOnClickListener(viewClickEvent);
		btnChange.setOnClickListener(viewClickEvent);
		btnConfirm.setOnClickListener(viewClickEvent);
		txtStartAddress.setOnClickListener(viewClickEvent);
		txtEndAddress.setOnClickListener(viewClickEvent);
		// Stays disabled until a fetch with at least one package re-enables it.
		btnShowMoreMaintenance.setEnabled(false);
		getMaintenances();
		// The fetch response is handled later, so this listener is already attached when onSuccess
		// checks the first drive-type button, and that check sets isSelfDrive and the address
		// block's visibility.
		initDriveTypeRadioGroup();
	}

	/**
	 * Handles every clickable view by its id; each launched screen is started with a request code
	 * equal to the result code onActivityResult expects from it, and the same number also goes in
	 * the "w5mkio89666LS0MP7" extra.
	 */
	View.OnClickListener viewClickEvent = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnChange:// 更改
			{
				Intent intentX = new Intent();
				intentX.setClass(mContext, SelectStoreActivity.class);
				intentX.putExtra("w5mkio89666LS0MP7", 6);
				startActivityForResult(intentX, 6);
				break;
			}
			case R.id.btnShowMoreMaintenance:// 选择保养项目
			{
				// Does nothing until a fetch has stored the JSON, so the more-items screen always
				// receives a response body.
				if (!StringUtils.isEmpty(maintenanceItemsJsonCodes) && selectedPakageId > 0) {
					Intent intentX = new Intent();
					intentX.setClass(mContext, ShowMoreMaintenanceItemsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("sdfsdfsdf456456tfgfff", maintenanceItemsJsonCodes);

					bundle.putInt("selectedPakageId", selectedPakageId);
					intentX.putExtras(bundle);
					startActivityForResult(intentX, 2);
				}
				break;
			}
			case R.id.txtStartAddress: {
				// 取车地址
				Intent intentX = new Intent();
				intentX.setClass(mContext, SearchAddressActivity.class);
				intentX.putExtra("w5mkio89666LS0MP7", 3);
				startActivityForResult(intentX, 3);
				break;
			}
			case R.id.txtEndAddress: {
				// 还车地址
				Intent intentX = new Intent();
				intentX.setClass(mContext, SearchAddressActivity.class);
				intentX.putExtra("w5mkio89666LS0MP7", 4);
				startActivityForResult(intentX, 4);
				break;
			}
			case R.id.btnConfirm:
				if (isSelfDrive) {
					getSelfDriverPrice();
				} else {
					getDriverPrice();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Self-drive needs no server call. It validates the data and opens ExpectedOfferActivity with
	 * the package at selectedPakageId - 1; for example, the second radio button (id 2) sends index
	 * 1.
	 */
	private void getSelfDriverPrice() {
		if (this.netIsConnected() == false) {
			return;
		}
		// Null means no packages were loaded, and empty means the package has no items; each case
		// shows its own alert.
		if (storeMaintenancePackageModels == null || currentSMModels == null) {
			DialogHelper.Alert(mContext, "此4S店没有保养套餐");
			return;
		}
		if (storeMaintenancePackageModels.size() < 1 || currentSMModels.size() < 1) {
			DialogHelper.Alert(mContext, "此4S店没有保养套餐1");
			return;
		}

		/* 下一步，进入到我们的附加的界面，获取数据，并且启用我们的提交的 */
		Intent intentX = new Intent();
		intentX.setClass(mContext, ExpectedOfferActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectedPakage", storeMaintenancePackageModels.get(selectedPakageId - 1));
		// Order type 1 becomes 6 and type 2 becomes 7.
		bundle.putInt("orderType", queryOrderType == 1 ? 6 : queryOrderType == 2 ? 7 : queryOrderType);
		if (objBookingTimeSlice != null) {
			bundle.putSerializable("s3df55dss6df76h8gfh", objBookingTimeSlice);
		}
		bundle.putSerializable("fghfhqjB62qVK", currentStoreModel);
		intentX.putExtras(bundle);
		this.startActivity(intentX);
	}

	/**
	 * The driver path needs both addresses. It requests a price, then opens ExpectedOfferActivity
	 * with that price, both addresses and the raw queryOrderType.
	 */
	private void getDriverPrice() {
		if (this.netIsConnected() == false) {
			return;
		}
		if (storeMaintenancePackageModels == null || currentSMModels == null) {
			DialogHelper.Alert(mContext, "此4S店没有保养套餐");
			return;
		}
		if (storeMaintenancePackageModels.size() < 1 || currentSMModels.size() < 1) {
			DialogHelper.Alert(mContext, "此4S店没有保养套餐1");
			return;
		}
		String startAddress = txtStartAddress.getText().toString();
		String returnAddress = txtEndAddress.getText().toString();
		// Both the picked model and the field text must be present; picking a pick-up address also
		// fills these for the return address when its field is empty.
		if (getCarAddressModel == null || StringUtils.isEmpty(startAddress)) {
			DialogHelper.Alert(mContext, "抱歉，请输入取车地址");
			return;
		}
		if (returnCarAddressModel == null || StringUtils.isEmpty(returnAddress)) {
			DialogHelper.Alert(mContext, "抱歉，请输入还车地址");
			return;
		}
		// 准备费用信息，还是在这里进行处理
		this.showLoading();
		// The city name is read from shared preferences; the request sends backPoint as
		// "latitude,longitude" of the return address, plus the store uuid and city.
		String cityName = ShareDataUtils.getSharedStringData(mContext, "xnP4CucsHrlGbwr0");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams("backPoint",
				returnCarAddressModel.getLatitude() + "," + returnCarAddressModel.getLongitude());
		requestParams.add("storeId", currentStoreModel.getUuid());
		requestParams.add("cityName", cityName);
		client.addHeader("EVA-ACCESS-TOKEN", this.getUserToken());
		final String urlString = AppConfig.API_SERVER + "/mobile/driving-order/pricing";
		client.get(mContext, urlString, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Any other success status skips the next screen but still reaches closeLoading
				// below.
				if (statusCode == 200) {
					String objString = new String(responseBody);
					Log.e(TAG, "objString：" + objString);
					try {
						// A body without a numeric "price" throws, and the catch turns that into
						// an alert instead of opening the next screen.
						JSONObject obj = new JSONObject(objString);
						double driverPrice = obj.getDouble("price");
						/* 下一步，进入到我们的附加的界面，获取数据，并且启用我们的提交的 */
						Intent intentX = new Intent();
						intentX.setClass(mContext, ExpectedOfferActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("selectedPakage",
								storeMaintenancePackageModels.get(selectedPakageId - 1));
						bundle.putInt("orderType", queryOrderType);
						if (objBookingTimeSlice != null) {
							bundle.putSerializable("s3df55dss6df76h8gfh", objBookingTimeSlice);
						}
						bundle.putDouble("driverPrice", driverPrice);
						bundle.putSerializable("getAddress", getCarAddressModel);
						bundle.putSerializable("fghfhqjB62qVK", currentStoreModel);
						bundle.putSerializable("returnAddress", returnCarAddressModel);

						intentX.putExtras(bundle);
						startActivity(intentX);
					} catch (Exception ex) {
						DialogHelper.Alert(mContext, "抱歉，代驾费用计算失败");
						ex.printStackTrace();
					}
				}
				closeLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				closeLoading();
				// An alert is shown only when the error model carries a non-empty message;
				// closeLoading has already run either way.
				ErrorModel errorModel = UiHelper.baseOnFailure(mContext, responseBody);
				if (errorModel != null && !StringUtils.isEmpty(errorModel.getMessage())) {
					DialogHelper.Alert(mContext, errorModel.getMessage());
				}
			}
		});

	}

	/**
	 * Rebuilds the package buttons, one per model, with ids 1..n and the package uuid as tag. Each
	 * button and its underline take half the group's width as read at call time; for example, a
	 * 720 px group gives 360 px buttons.
	 */
	protected void initMaintenanceRadioGroup(List<StoreMaintenancePackageModel> models) {
		if (models == null || models.size() <= 0) {
			return;
		}
		Log.e(TAG, "initMaintenanceRadioGroup models.size()：" + models.size());
		int width = rgMaintenacePackage.getWidth();
		// Clearing the check and removing the old buttons drops the previous store's packages
		// before the new ones are added.
		rgMaintenacePackage.clearCheck();
		rgMaintenacePackage.removeAllViews();
		RadioButton rbTemp;

		for (int i = 0; i < models.size(); i++) {
			rbTemp = new RadioButton(this);
			// The transparent button drawable hides the default radio circle; the dot and
			// underline set below take its place.
			rbTemp.setButtonDrawable(android.R.color.transparent);

			Drawable leftImg = getResources().getDrawable(R.drawable.x_rg_left_point);
			leftImg.setBounds(0, 0, 12, 12);

			Drawable bottomImg = getResources().getDrawable(R.drawable.x_rg_bottom_line);
			bottomImg.setBounds(0, 0, width / 2, 5);// 图像的大小
			rbTemp.setCompoundDrawables(leftImg, null, null, bottomImg);// 设置四周位置
			rbTemp.setId(i + 1);
			rbTemp.setTag(models.get(i).getUuid());
			rbTemp.setTextColor(getResources().getColor(R.color.tab_color));
			rbTemp.setText("  " + models.get(i).getName());
			rbTemp.setTextAppearance(mContext, R.style.rg_tab);
			rgMaintenacePackage.addView(rbTemp, width / 2, RadioGroup.LayoutParams.MATCH_PARENT);
			((RadioButton) rgMaintenacePackage.getChildAt(0)).setChecked(true);
		}
		// The listener is attached only after the first loop, so checking the first button does not
		// fire it then. selectedPakageId keeps its starting value of 1 for the default package; on a
		// store change the listener resets it to 1.
		rgMaintenacePackage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.e(TAG, "initMaintenanceRadioGroup checkedId：" + checkedId);
				// clearCheck reports -1, so only real button ids change the selection and rebuild
				// the grid from the stored JSON with the shared selections.
				if (checkedId > 0) {
					selectedPakageId = checkedId;
					maintenanceItemAdapter.addItems(getTotalData(selectedPakageId - 1),
							GlobalVariable.tempAllSelectedMaintenance);
				}
			}
		});
	}

	/**
	 * Switching the drive type sets isSelfDrive and shows the address fields only for the driver
	 * option, then adds the dot and underline to the checked button.
	 */
	protected void initDriveTypeRadioGroup() {
		rgDriveType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int width = rgDriveType.getWidth();
				Log.e(TAG, "rgDriveType checkedId：" + checkedId);
				int radioButtonId = group.getCheckedRadioButtonId();
				switch (radioButtonId) {
				case R.id.rbSelfDrive:
					isSelfDrive = true;
					llAddresses.setVisibility(View.GONE);
					break;
				case R.id.rbDriver:
					isSelfDrive = false;
					llAddresses.setVisibility(View.VISIBLE);
					break;
				}
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				Drawable leftImg = getResources().getDrawable(R.drawable.x_rg_left_point);
				leftImg.setBounds(0, 0, 12, 12);

				Drawable bottomImg = getResources().getDrawable(R.drawable.x_rg_bottom_line);
				bottomImg.setBounds(0, 0, width / 2, 5);// 图像的大小
				rb.setCompoundDrawables(leftImg, null, null, bottomImg);// 设置四周位置

			}
		});
	}

	/**
	 * Without a store the screen only alerts; without a saved vehicle id it goes to login and
	 * finishes. Otherwise it asks /mobile/maintenance for the store's packages and extra items.
	 */
	protected void getMaintenances() {
		if (currentStoreModel == null) {
			DialogHelper.Alert(mContext, "抱歉，此4S店没有对应的保养项");
			return;
		}
		int vehicleId = ShareDataUtils.getSharedIntData(mContext, "62567tyrtyrtyqVK");
		if (vehicleId < 1) {
			Intent intentX = new Intent();
			intentX.setClass(mContext, LoginActivity.class);
			startActivity(intentX);
			finish();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		final String urlString = AppConfig.API_SERVER + "/mobile/maintenance";
		RequestParams requestParams = new RequestParams();
		requestParams.add("store_id", currentStoreModel.getUuid());
		requestParams.add("vehicleId", vehicleId + "");
		client.addHeader("EVA-ACCESS-TOKEN", this.getUserToken());
		client.get(urlString, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String objStr = new String(responseBody);
					if (AppConfig.IS_DEBUG) {
						Log.w(TAG, urlString + "：" + objStr);
					}
					JSONObject obj = new JSONObject(objStr);
					// 填充到包列表中
					JSONArray jsonArray = obj.getJSONArray("storeMaintenancePackages");
					if (jsonArray != null && jsonArray.length() > 0) {
						storeMaintenancePackageModels = new ArrayList<StoreMaintenancePackageModel>();
						for (int i = 0; i < jsonArray.length(); i++) {
							StoreMaintenancePackageModel model = JSONUtil
									.JSONToObj(jsonArray.getString(i), StoreMaintenancePackageModel.class);
							// Packages equal by equals() to one already added are skipped.
							if (storeMaintenancePackageModels.contains(model) == false) {
								storeMaintenancePackageModels.add(model);
							}
						}
						initMaintenanceRadioGroup(storeMaintenancePackageModels);
						// Confirm checks this list; the grid starts on the first package's items,
						// which matches selectedPakageId's default of 1.
						currentSMModels = storeMaintenancePackageModels.get(0).getItems();
						// 默认第一个保养项
						maintenanceItemAdapter = new MaintenanceItemAdapter(ApplicationMaintenanceActivity.this,
								storeMaintenancePackageModels.get(0).getItems(), 1);
						gridView.setAdapter(maintenanceItemAdapter);
						bindGridViewItemClick();
						btnShowMoreMaintenance.setEnabled(true);
					} else {
						// A store without packages keeps none of the previous store's.
						storeMaintenancePackageModels = null;
						rgMaintenacePackage.removeAllViews();
						gridView.setAdapter(null);
						btnShowMoreMaintenance.setEnabled(false);
					}
					// The body is kept even when there are no packages, but the more-items button
					// is then disabled.
					maintenanceItemsJsonCodes = objStr;
					((RadioButton) rgDriveType.getChildAt(0)).setChecked(true);
					// 更多保养项目
					JSONArray objSMItems = obj.getJSONArray("storeMaintenanceItems");
					// Extra items are parsed into moreStoreMaintenanceModels only when the array
					// is non-empty; any parse error just prints its stack trace.
					if (objSMItems != null && objSMItems.length() > 0) {
						moreStoreMaintenanceModels = new ArrayList<StoreMaintenanceModel>();
						for (int i = 0; i < objSMItems.length(); i++) {
							StoreMaintenanceModel model = JSONUtil.JSONToObj(
									objSMItems.getString(i), StoreMaintenanceModel.class);
							moreStoreMaintenanceModels.add(model);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				// A failed fetch leaves the screen as it was, apart from whatever
				// UiHelper.baseOnFailure does with the body.
				UiHelper.baseOnFailure(mContext, responseBody);
			}
		});
	}

	/**
	 * A tap toggles the item in the shared selection list; when it is added, the model is also
	 * flagged enabled and selected. The adapter then redraws.
	 */
	protected void bindGridViewItemClick() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StoreMaintenanceModel currentModel = (StoreMaintenanceModel) maintenanceItemAdapter.getItem(position);
				if (GlobalVariable.tempAllSelectedMaintenance.contains(currentModel)) {
					GlobalVariable.tempAllSelectedMaintenance.remove(currentModel);
				} else {
					currentModel.setEnable(true);
					currentModel.setSelected(true);
					GlobalVariable.tempAllSelectedMaintenance.add(currentModel);
				}
				maintenanceItemAdapter.notifyDataSetChanged();
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code set by the returning screen, not the request code; codes 2,
		// 3, 4 and 6 match the request codes used when launching.
		switch (resultCode) {
		case 2: {// 显示更多选中的项目
			// After the more-items screen, the grid is rebuilt for the current package from the
			// stored JSON and the shared selections.
			maintenanceItemAdapter.addItems(getTotalData(selectedPakageId - 1),
					GlobalVariable.tempAllSelectedMaintenance);
			break;
		}
		case 3:
			// 开始 回传的取车地点
			Log.w(TAG, "开始 回传的取车地点");
			getCarAddressModel = (AddressModel) data.getSerializableExtra("sffgh567dfews23dfsff");
			if (getCarAddressModel != null) {
				txtStartAddress.setText("\t" + getCarAddressModel.getName());
				String returnAddress = txtEndAddress.getText().toString();
				// If the return field is still empty, the pick-up address is used for both, so a
				// single pick satisfies both checks in getDriverPrice.
				if (StringUtils.isEmpty(returnAddress)) {
					txtEndAddress.setText("\t" + getCarAddressModel.getName());
					returnCarAddressModel = getCarAddressModel;
				}
			}
			break;
		case 4:

			returnCarAddressModel = (AddressModel) data.getSerializableExtra("sffgh567dfews23dfsff");
			if (returnCarAddressModel != null) {
				txtEndAddress.setText("\t" + returnCarAddressModel.getName());
			}
			break;
		case 6:
			currentStoreModel = (StoreModel) data.getSerializableExtra("fghfhqjB62qVK");
			if (currentStoreModel != null) {
				tv4SName.setText(currentStoreModel.getName());
				// The fetch is asynchronous, so the selections are cleared before the new store's
				// packages arrive.
				getMaintenances();
				GlobalVariable.tempAllSelectedMaintenance.clear();
			}
			break;
		default:
			break;

		}

	}

	/**
	 * Reparses the stored JSON on every call and returns the items of the package at indexId, so
	 * index 0 gives the first package. It returns null when there is no JSON, no packages, a parse
	 * error or an index out of range, because every exception is caught.
	 */
	protected List<StoreMaintenanceModel> getTotalData(int indexId) {
		try {
			JSONObject obj = new JSONObject(maintenanceItemsJsonCodes);
			// 填充到包列表中
			JSONArray jsonArray = obj.getJSONArray("storeMaintenancePackages");
			if (jsonArray != null && jsonArray.length() > 0) {
				List<StoreMaintenancePackageModel> temps = new ArrayList<StoreMaintenancePackageModel>();
				for (int i = 0; i < jsonArray.length(); i++) {
					StoreMaintenancePackageModel model = JSONUtil.JSONToObj(
							jsonArray.getString(i), StoreMaintenancePackageModel.class);
					temps.add(model);
				}
				return temps.get(indexId).getItems();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	protected void onDestroy() {
		super.onDestroy();
		// The shared selection list is emptied so a later instance of this screen starts with no
		// picks.
		GlobalVariable.tempAllSelectedMaintenance.clear();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page and session; onResume starts them again under the same tag.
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
