/*
 * Shows a Baidu map with the user's position, fetches the enabled stores for the saved city and
 * brand, and puts the nearest one in a store card with its distance, rating and picture.
 * onCreateView finds the views, and initData2 wires the clicks and starts the map and the location
 * client. Each location fix moves the user dot, saves the coordinates and the city, and calls
 * getStores(0); a successful response fills storeModels, adds one marker per store and binds the
 * nearest one as currentStore. A marker tap, a store picked in SelectStoreActivity, or a brand
 * change seen in onResume rebinds or refetches. The buttons then use currentStore to open booking
 * or instant service.
 */
package com.valrania.user.immediate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valrania.user.LoginActivity;
import com.valrania.user.R;
import com.valrania.user.bll.UiHelper;
import com.valrania.user.fragment.BaseFragment;
import com.valrania.user.model.ErrorModel;
import com.valrania.user.model.MarketingModel;
import com.valrania.user.model.OwnerCurrentInfoModel;
import com.valrania.user.model.StoreModel;
import com.valrania.user.puborder.ApplicationMaintenanceActivity;
import com.valrania.user.puborder.BookStoreDateTimeSelectActivity;
import com.valrania.user.puborder.SelectStoreActivity;
import com.valrania.user.usercenter.UserCenterActivity;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.CommonUtil;
import com.valrania.user.util.DateUtils;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.JSONUtil;
import com.valrania.user.util.ShareDataUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

public class IndexFragment extends BaseFragment implements BaseFragment.UiUpdateCallbacks {
	private static final String TAG = "IndexFragment";
	/**
	 * Registered with mLocClient in initBaiDuMap, so every fix arrives in onReceiveLocation.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared on the first fix, so only that fix animates the map to the user.
	 */
	boolean isFirstLoc = true;
	int updateLocationNum = 0;
	LocationClient mLocClient;
	private Context mContext;
	private RatingBar rbUserScore;
	private TextView tv4SName;
	private TextView tvAddress4S;
	private TextView tvTel;
	private TextView tvKm;
	private TextView tv4STips;
	private Button btnAppointment;
	private Button btnInstant;
	private LinearLayout llStoreBox;
	/**
	 * Empty until a fix reports a city or getStores copies the saved city into it; while it is
	 * empty, the listener records city and coordinates.
	 */
	private String currentCityName = "";
	ImageButton ibtnRequestLoc;
	private MapView mMapView = null;
	private UiSettings mUiSettings;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BaiduMap mBaiduMap = null;
	BitmapDescriptor mCurrentMarker;
	private ImageView iv4SPictureUrl;
	BitmapDescriptor bd4S;
	/**
	 * Stays 0 until the listener records the first fix that has a city; store distances are
	 * measured from this point and currentLatitude.
	 */
	private double currentLongitude = 0;
	private double currentLatitude = 0;
	/**
	 * The store at index i has the marker with zIndex i + 1, which is how a marker tap finds its
	 * store.
	 */
	ArrayList<StoreModel> storeModels;
	StoreModel currentStore;
	/**
	 * Counts tip animations; bindViews starts one only while this is 0.
	 */
	int tipsShownCount = 0;
	/**
	 * Brand id sent with the last store request; onResume compares it with the saved one to detect
	 * a brand change.
	 */
	String currentDefaultBrandId = "";
	boolean isGetStores = false;
	/**
	 * 16 until the first store response replaces it; bindViews and the first-fix animation both
	 * use whatever value it holds.
	 */
	float zoomValue = 16f;
	Intent intentGo;
	Bundle bundle;
	LatLng latLngCenter;
	/**
	 * Cutoff time as "HH:mm", written by storeIsOpen and read by showStoreCloseSerivce.
	 */
	String serviceTime = "";
	/**
	 * Counts onResume calls, so the first resume can be told apart from later ones.
	 */
	int resumeCount = 0;
	LatLng currentLatLng;
	LatLng llUser;
	MarketingModel marketingModel;

	/**
	 * Result code 5 carries a StoreModel under the same extra key that btnInstant uses, and that
	 * store replaces currentStore through bindViews; requestCode is not checked.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 5) {
			Log.e(TAG, "onActivityResult:单个的来了");
			currentStore = (StoreModel) data
					.getSerializableExtra("fghfhqjB62qVK");
			if (currentStore != null)
				bindViews(currentStore);
		}
	}
	View rootView;
/**
 * Puts the title into the arguments under the TAG key.
 */
public static IndexFragment newInstance(String title) {
	IndexFragment fragment = new IndexFragment();
	Bundle args = new Bundle();
	args.putString(TAG, title);
	fragment.setArguments(args);
	return fragment;
}
	/**
	 * SDKInitializer runs before any map view use, and all views are found before initData2, which
	 * attaches listeners to them and reads mMapView to set up the map.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_index, container, false);
		mContext = getActivity().getApplicationContext();
		SDKInitializer.initialize(mContext);
		llStoreBox = (LinearLayout) rootView.findViewById(R.id.llStoreBox);
		tv4SName = (TextView) rootView.findViewById(R.id.tv4SName);
		tvAddress4S = (TextView) rootView.findViewById(R.id.tvAddress4S);
		tvTel = (TextView) rootView.findViewById(R.id.tvTel);
		tvKm = (TextView) rootView.findViewById(R.id.tvKm);
		tv4STips = (TextView) rootView.findViewById(R.id.tv4STips);
		rbUserScore = (RatingBar) rootView.findViewById(R.id.rbUserScore);
		iv4SPictureUrl = (ImageView) rootView.findViewById(R.id.iv4SPictureUrl);
		btnAppointment = (Button) rootView.findViewById(R.id.btnAppointment);
		btnInstant = (Button) rootView.findViewById(R.id.btnInstant);
		bd4S = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_banshou);
		llStoreBox.setClickable(true);
		rbUserScore.setMax(5);
		rbUserScore.setStepSize(1);
		mMapView = (MapView) rootView.findViewById(R.id.bmapView);
		ibtnRequestLoc = (ImageButton) rootView.findViewById(R.id.ibtnRequestLoc);
		initData2();
		return rootView;
	}

	/**
	 * Asks for page pageIndex of up to 20 ENABLED stores for the saved city and brand, sending the
	 * user token as a header. On success it measures each store's distance from the user and picks
	 * the nearest one. Both the success path and the failure path end by calling
	 * getOwnerOrderDetail(true) on the host, so the host must be a UserCenterActivity.
	 */
	public void getStores(int pageIndex) {
		// isGetStores is set only after a non-empty page has been stored. From then on every call
		// returns without a request, including the ones from each location fix, until onResume
		// clears it for a changed brand.
		if (!isGetStores) {
			// The city comes from shared data that the location listener writes, so before the
			// first fix with a city this is whatever was saved earlier.
			currentCityName =ShareDataUtils.getSharedStringData(getActivity(), "xnP4CucsHrlGbwr0");
			AsyncHttpClient client = new AsyncHttpClient();
			final String urlString = AppConfig.API_SERVER  + "/mobile/store";
			client.addHeader("EVA-ACCESS-TOKEN", getUserToken());
			RequestParams requestParams = new RequestParams();	
			requestParams.add("page_size", "20");
			requestParams.add("page_index", pageIndex+"");
			
			requestParams.add("cityName", currentCityName);
			String defaultBrandId = ShareDataUtils.getSharedStringData(getActivity(), "sdfsdf456tfhytryrty");
			// Recorded at request time so onResume can detect a brand change later.
			currentDefaultBrandId =defaultBrandId;
			requestParams.add("brand_id", defaultBrandId);
			requestParams.add("status", "ENABLED");
			Log.e(TAG, defaultBrandId + "当前的城市： " + currentCityName
					+ "  defaultBrandId" + defaultBrandId);
			client.get(urlString, requestParams, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						String objStr = new String(responseBody);
						if (AppConfig.IS_DEBUG)
							Log.w(TAG, urlString + "：" + objStr);
						double distance = 0d;
						// Starting at 100000 m means a store 100 km or more away never becomes
						// current. Example: stores at 3000 m and 120000 m give currentStore = the
						// 3000 m store and maxDistance = 120000. If every store is that far,
						// currentStore keeps its earlier value.
						double minDistance = 100000d;
						double maxDistance = 0d;
						JSONObject jObj1 = new JSONObject(objStr);// 转换成Json对象
						// Uses the recorded coordinates, which are (0, 0) until the listener has
						// stored the first fix with a city.
						currentLatLng = new LatLng(currentLatitude,
								currentLongitude);
						JSONArray jsonArray = jObj1.getJSONArray("pageItems");
						// A non-empty page replaces the whole list; entries that JSONUtil cannot
						// parse into a model are skipped.
						if (jsonArray != null && jsonArray.length() > 0) {
							storeModels = new ArrayList<StoreModel>();
							for (int i = 0; i < jsonArray.length(); i++) {
								StoreModel model = JSONUtil
										.JSONToObj(jsonArray.getString(i),
												StoreModel.class);
								if (model != null) {
									LatLng storeLatLng = new LatLng(
											model.getLatitude(),
											model.getLongitude());
									distance = DistanceUtil
											.getDistance(currentLatLng,
													storeLatLng);
									model.setDistance(distance);
									storeModels.add(model);
									Log.e(TAG, "门的距离为：" + distance);
									if (distance > maxDistance)
										maxDistance = distance;
									// 距离最近的门店作为当前门店
									if (distance < minDistance) {
										minDistance = distance;
										currentStore = model;
									}
								}

							}
							// Set after the loop even when no entry parsed, which stops later
							// calls from refetching.
							isGetStores = true;
						} else {
							currentStore = null;
							storeModels = null;
						}
						Log.e(TAG, (storeModels == null)
								+ " storeModels==null   ..........  (currentStore==null)  "
								+ (currentStore == null));
						// Both a list and a chosen store are needed to show the card. Otherwise
						// the overlays are cleared and the card is hidden.
						if (currentStore != null && storeModels != null) {
							llStoreBox.setVisibility(View.VISIBLE);
							addMarkers(storeModels);
							bindViews(currentStore);
							// The zoom is derived from the farthest store's distance in whole
							// metres.
							zoomValue = CommonUtil.getBDZoomScale(
									(int) maxDistance, 4);

						} else {
							mBaiduMap.clear();
							llStoreBox.setVisibility(View.GONE);
							Log.e(TAG, "llStoreBox.setVisibility(View.GONE); ");
							// With no stores, the zoom is computed as if the farthest store were
							// 500 m away.
							zoomValue = CommonUtil.getBDZoomScale(500, 4);
						}
						Log.e(TAG, "maxDistance:" + maxDistance
								+ "  zoomValue：" + zoomValue + " minDistance："
								+ minDistance);
						// Runs after bindViews has centred the map on the store, so the final view
						// is centred on the user at the new zoom.
						MapStatusUpdate mapStatusUpdate2 = MapStatusUpdateFactory
								.newLatLngZoom(currentLatLng, zoomValue);
						mBaiduMap.setMapStatus(mapStatusUpdate2);

					} catch (Exception e) {
						e.printStackTrace();
					}
					((UserCenterActivity) getActivity())
							.getOwnerOrderDetail(true);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Shows the HTTP status and then lets UiHelper turn the response body into an
					// ErrorModel.
					DialogHelper.Alert(
							mContext, "没有获取到门店 " + statusCode);
					UserCenterActivity userCenterActivity = ((UserCenterActivity) getActivity());
					ErrorModel errorModel = UiHelper.baseOnFailure(
							getActivity(), responseBody);
					// Only FIELD_VALIDATION_ERROR requests a new fix and opens LoginActivity with
					// the "nolocation" extra; the new task flag is added because the start uses
					// the fragment's intent.
					if ((errorModel.getErrorCode()
							.equals("FIELD_VALIDATION_ERROR"))) {
						mLocClient.requestLocation();
						Log.w(TAG, "没有门店，开始了重新定位。当前的城市名称为："
								+ currentCityName);
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						intent.putExtra("nolocation", "1");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

					}
					((UserCenterActivity) getActivity()).getOwnerOrderDetail(true);

					// The null check guards only the finish call; the host is still closed after
					// any failure.
					if (userCenterActivity != null) {
						userCenterActivity.finishThisActivity();
					}
				}
			});
		}
	}

	/**
	 * 将数据填充到View上
	 * 
	 * @param model
	 *            门店对象
	 */
	protected void bindViews(StoreModel model) {
		// Fills the card, makes model the current store, and moves the map to the store at the
		// current zoomValue.
		tv4SName.setText(model.getName());
		tvAddress4S.setText(model.getAddress());
		tvTel.setText(model.getContactNumber());
		// The distance is truncated to whole metres before CommonUtil formats it, e.g. 2345.9
		// becomes 2345.
		tvKm.setText(CommonUtil.distanceKmStr((int) model.getDistance()));
		KJBitmap kjBitmap = new KJBitmap();
		kjBitmap.displayWithErrorBitmap(iv4SPictureUrl,
				model.getFullPictureUrl(), R.drawable.user_driver_default);
		rbUserScore.setRating((float) model.getLevel());
		Log.e(TAG, "model.getLevel()：" + model.getLevel());
		currentStore = model;
		 latLngCenter = new LatLng(model.getLatitude(),
				model.getLongitude());
		
		if (latLngCenter != null) {
			MapStatus mMapStatus = new MapStatus.Builder().target(latLngCenter)
					.zoom(zoomValue).build();
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mapStatusUpdate);
		}
		// 提示只在首次绑定时显示并消失
		if (currentStore != null && tipsShownCount < 1) {
			tips4SDisappear();
			tipsShownCount++;
		}

	}

	/**
	 * Adds one marker per store with the bd4S icon. It does not remove earlier markers, so callers
	 * that redraw clear the map first.
	 */
	protected void addMarkers(List<StoreModel> models) {
		if (models != null) {
			LatLng latLng;
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (int i = 0; i < models.size(); i++) {
				latLng = new LatLng(models.get(i).getLatitude(), models.get(i)
						.getLongitude());
				builder.include(latLng);// 把各个点的坐标放入放大范围
				if (i == 0)
					latLngCenter = latLng;// 默认放大到第一个点，
				// zIndex 从1开始，对应 storeModels 中的下标+1
				OverlayOptions oo = new MarkerOptions().position(latLng)
						.icon(bd4S).zIndex(i + 1);
				mBaiduMap.addOverlay(oo);
			}
		}
	}

	/**
	 * 消失的动画
	 */
	protected void tips4SDisappear() {
		// 消失的动画
		tv4STips.setVisibility(View.VISIBLE);
		TranslateAnimation tAnim = new TranslateAnimation(0, 0, 0, 200); // 第一个参数为： 在X方向的起点（横向） 。第二个参数为：
																			// 在X方向的终点（横向） 第三个参数为：在Y方向的
																			// 起点（纵向）
		// 第四个为Y轴的终点（纵向)
		tAnim.setDuration(3200); // 持续时间
		tAnim.setRepeatCount(0);// 动画重复的次数，无限次的话，设的值为-1
		tAnim.setStartOffset(8000);// 8秒后开始动画
		tAnim.setFillBefore(false); // 动画执行前
		tAnim.setFillAfter(true); // 动画结束后保持最终状态
		tAnim.setFillEnabled(true);
		tAnim.setInterpolator(getActivity(), android.R.anim.linear_interpolator);
		// In total the tip stays in place for 8 s, then slides 200 px down over 3.2 s and is held
		// there by fillAfter. It stays VISIBLE throughout.
		tv4STips.startAnimation(tAnim);
	}

	/**
	 * One click listener serves every registered view and switches on the view id. The map must
	 * exist before initOverlay attaches its marker handler, which is why initBaiDuMap runs first.
	 */
	protected void initData2() {
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ibtnTel:
					intentGo = new Intent();
					intentGo.setAction(Intent.ACTION_DIAL);
					startActivity(intentGo);
					break;
				case R.id.ibtnRequestLoc:
					// FOLLOWING is applied and then NORMAL straight away; the layer ends in NORMAL
					// mode.
					mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
					mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
							mCurrentMode, false, mCurrentMarker));
					mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
					mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
							mCurrentMode, false, mCurrentMarker));
					break;
				case R.id.llStoreBox:
					intentGo = new Intent();
					intentGo.setClass(mContext, SelectStoreActivity.class);
					// Request code 5 matches the result code that onActivityResult checks.
					intentGo.putExtra("w5mkio89666LS0MP7", 5);
					startActivityForResult(intentGo, 5);
					break;
				case R.id.btnAppointment:
					if (currentStore != null)
						goToAppointment();
					else
						DialogHelper.Alert(getActivity(),
								"抱歉，没有找到您默认车型对应的4S店");
					break;
				case R.id.btnInstant:
					if (currentStore != null) {
						String endString = currentStore.getEndTime();
						int minites = currentStore.getAvailableDuration();
						// Instant service is offered only before the store's end time minus its
						// available duration; otherwise a dialog shows the cutoff and offers
						// booking.
						if (storeIsOpen(endString, minites)) {
							intentGo = new Intent();
							intentGo.setClass(mContext,
									ApplicationMaintenanceActivity.class);

							bundle = new Bundle();
							// orderType 1 and the current store are passed to
							// ApplicationMaintenanceActivity under the same store key that
							// onActivityResult reads.
							bundle.putInt("orderType", 1);
							bundle.putSerializable("fghfhqjB62qVK",
									currentStore);
							intentGo.putExtras(bundle);
							startActivity(intentGo);
						} else {
							showStoreCloseSerivce();
						}
					} else {
						DialogHelper.Alert(getActivity(),
								"抱歉，没有找到您默认车型对应的4S店");
					}
					break;
				default:
					break;
				}
			}

		};

		initBaiDuMap();
		initOverlay();
		// 注册监听函数
		ibtnRequestLoc.setOnClickListener(btnClickListener);
		btnAppointment.setOnClickListener(btnClickListener);
		btnInstant.setOnClickListener(btnClickListener);
		llStoreBox.setOnClickListener(btnClickListener);
		// 评分条只用于展示，拦截触摸
		rbUserScore.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Opens the booking screen with an empty bundle; the new task flag is added to the intent.
	 */
	protected void goToAppointment() {
		intentGo = new Intent();
		intentGo.setClass(mContext, BookStoreDateTimeSelectActivity.class);
		bundle = new Bundle();
		intentGo.putExtras(bundle);
		intentGo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentGo);
	}

	/**
	 * Builds today's date plus the store's "HH:mm" end time and subtracts availableDuration
	 * minutes to get the cutoff. Example: end "18:00" with 30 minutes gives 17:30, so at 17:10 it
	 * returns true and at 17:45 false. Calendar.MONTH is zero-based, hence the + 1.
	 */
	protected boolean storeIsOpen(String timeStr, int availableDuration) {
		boolean isOpen = false;
		Calendar nowCalendar = new GregorianCalendar();// new出来的GregorianCalendar的的默认时区是系统默认时区
		nowCalendar.setTime(new Date());// 计算机当前时间
		int year = nowCalendar.get(Calendar.YEAR);
		int month = nowCalendar.get(Calendar.MONTH) + 1;
		int day = nowCalendar.get(Calendar.DAY_OF_MONTH);
		Date closeDate = DateUtils.strToDate("yyyy-MM-dd HH:mm", year + "-"
				+ month + "-" + day + " " + timeStr);
		long serviceTimeLong = closeDate.getTime() - availableDuration * 60
				* 1000;
		// serviceTime is kept in a field for showStoreCloseSerivce. storeIsOpen must run before
		// that dialog is shown.
		serviceTime = DateUtils.dateToStr("HH:mm", serviceTimeLong);
		long nowTimeMills = System.currentTimeMillis();
		if (nowTimeMills < serviceTimeLong)
			isOpen = true;
		return isOpen;
	}

	/**
	 * The message shows serviceTime from the last storeIsOpen call. "关闭" only dismisses the
	 * dialog, while "预约保养" opens booking.
	 */
	protected void showStoreCloseSerivce() {

		AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
		builer.setTitle("提示");
		builer.setMessage("该门店的保养服务需在" + serviceTime + "前下单？");
		builer.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builer.setNegativeButton("预约保养",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToAppointment();
					}
				});
		builer.create();
		// The key listener below swallows only the search key; other keys get default handling.
		builer.setCancelable(false); // 不能点外部关闭dialog
		builer.setOnKeyListener(new DialogInterface.OnKeyListener() { // 监听按下的键，return
														// true则屏蔽系统处理
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false; // 默认返回 false
				}
			}
		});
		builer.show();
	}

	/**
	 * Sets up the map and starts location updates. It uses bd09ll coordinates so that the fixes
	 * line up with Baidu map positions, asks for address and POI data, turns on GPS, and uses a
	 * 90000 ms scan span, one fix every 90 s. Because the client starts here, fixes can arrive
	 * before onResume runs.
	 */
	protected void initBaiDuMap() {
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// 设置俯视角
		MapStatus ms = new MapStatus.Builder().overlook(0).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
		mBaiduMap.animateMapStatus(u, 1500);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setOverlookingGesturesEnabled(true);
		// 地图定位
		mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, false, null));
		// 可以看到定位小箭头
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);// 需要地址信息
		option.setIsNeedLocationPoiList(true);
		option.setOpenGps(true);// 打开gps
		// 设置坐标类型，百度坐标
		option.setCoorType("bd09ll");
		option.setScanSpan(90000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * A tapped marker's zIndex minus one is its index in storeModels. The size check keeps larger
	 * zIndex values out of range, and returning false leaves the map's default tap handling in
	 * place.
	 */
	public void initOverlay() {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			// 绑定自定义的点击事件
			@Override
			public boolean onMarkerClick(Marker marker) {
				if (storeModels!=null) {
					int modelSizes=storeModels.size();
					if(marker.getZIndex()<=modelSizes)
					bindViews(storeModels.get(marker.getZIndex()- 1));
				}
				return false;
			}
		});
	}
	@Override
	public void onPause() {
		// Location updates stop while the fragment is paused; onResume starts them again.
		mLocClient.stop();
		super.onPause();
		// The analytics pause pairs with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		// The map view is resumed first, and the location client started in initBaiDuMap is
		// restarted after super.onResume.
		mMapView.onResume();
		super.onResume();
		mLocClient.start();
		// Reads the same shared-data key that getStores sends as brand_id.
		String defaultBrandId = ShareDataUtils.getSharedStringData(getActivity(), "sdfsdf456tfhytryrty");
		Log.e(TAG, "old:："+currentDefaultBrandId+"  new: " +defaultBrandId);
		// The first resume is skipped because resumeCount starts at 0, so the first fetch comes from the
		// location listener once a city is known.
		if (resumeCount>0) {
			// 如果品牌变更了或还没有门店，重新获取4s店
			if (!currentDefaultBrandId.equals(defaultBrandId)||currentStore==null) {
				Log.e(TAG, "开始 getStores(0);");
				// Clearing the flag is required, since getStores returns without a request while
				// it is true. Example: brand A was fetched and B is now saved, so this refetches;
				// with the same brand and a store present, nothing is sent.
				isGetStores = false;
				getStores(0);
			} else {
				Log.e(TAG, "没有执行 getStores(0);");
			}
		} else {
			Log.e(TAG, "没有执行 getStores(0);");
		}
		
		
		resumeCount++;
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onDestroy() {
		// Location stops before the location layer and the map view are torn down. bd4S is
		// recycled last, after which no new marker can use it.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDestroy();
		// 回收 bitmap 资源
		bd4S.recycle();
	}

	/**
	 * Handles each fix. It updates the user dot, animates to the user on the first fix, saves
	 * longitude and latitude, records the city once, and calls getStores(0). It also saves the
	 * name of the first POI when the fix has any.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// The direction is fixed at 100 degrees, whatever the device heading.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng llMyLocation = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
						llMyLocation, zoomValue);
				mBaiduMap.animateMapStatus(u);
			}
			ShareDataUtils.setSharedStringData(mContext, "FRTY567526GoFyK",
					String.valueOf(location.getLongitude()));
			ShareDataUtils.setSharedStringData(mContext, "OjtWFKCd4lOyxLKR",
					String.valueOf(location.getLatitude()));

			// Runs only while currentCityName is empty. Once getStores has copied a saved city
			// into it, later fixes no longer update currentLatitude and currentLongitude, so
			// distances stay measured from the earlier point.
			if (StringUtils.isEmpty(currentCityName)&&!StringUtils.isEmpty(location.getCity())) {
				currentCityName = location.getCity();
				ShareDataUtils.setSharedStringData(mContext, "xnP4CucsHrlGbwr0",
						location.getCity());
				currentLatitude = location.getLatitude();
				currentLongitude = location.getLongitude();
			}
			// Called on every fix, but after one successful load it returns without sending a
			// request.
			getStores(0);
			Log.e(TAG, "当前车主的位置："+location.getLocationDescribe()+ location.getCity() + location.getAddrStr()
					+ "!" + location.getAddress().address);
			List<Poi> pois = location.getPoiList();
			if (pois != null && pois.size() > 0) {
				Poi poi = pois.get(0);
				ShareDataUtils.setSharedStringData(mContext, "s345dsderffb54grf456drsdf",
						poi.getName());
				Log.w(TAG, poi.getRank() + "POI" + poi.getName());
			}
			updateLocationNum++;
		}

	}

	/**
	 * The UiUpdateCallbacks hook is implemented with an empty body.
	 */
	@Override
	public void updateAppInitUi(OwnerCurrentInfoModel model,
			String actionOrderId) {
	}

}
