/*
 * Shows the recommended maintenance items pushed for the current order, lets the user pick some,
 * and reports the choice back to the server. onCreate binds the views and requests the items with
 * status PUSHED. The success callback builds the adapter and enables the select-all button. The
 * selection lives in the adapter's static map, keyed by row position, which the click handlers,
 * the price total and the confirm dialog all read; checkNum and totalPrice mirror it for the
 * button and dialog text. Cancelling sends every item as REJECTED, confirming sends only the
 * selected ones as CONFIRMED, and a successful PUT closes the screen.
 */
package com.valrania.user.immediate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valrania.user.BaseActivity;
import com.valrania.user.R;
import com.valrania.user.bll.RecommendMaintenancesListAdapter;
import com.valrania.user.bll.UiHelper;
import com.valrania.user.model.ErrorModel;
import com.valrania.user.model.RecommendMainenanceItem2Model;
import com.valrania.user.model.RecommendMainenanceItemModel;
import com.valrania.user.model.RecommendMainenanceItemsBoxModel;
import com.valrania.user.service.ApiResponseInterface;
import com.valrania.user.service.NetApiUtil;
import com.valrania.user.util.AppConfig;
import com.valrania.user.util.DialogHelper;
import com.valrania.user.util.FormatUtil;
import com.valrania.user.util.JSONUtil;
import com.valrania.user.util.ShareDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class RecommendMainenancesListActivity extends BaseActivity {

	private String TAG = getClass().getSimpleName();
	public Context mContext = this;

	private TextView tvTopTitle;

	private TextView tvPayment;
	private Button btnCancel;
	private Button btnAllSelect;
	private Button btnConfirm;

	private ListView lvList;

	/**
	 * Holds the last fetched response; models is taken from its data list and indexes line up with
	 * list rows and with the selection map keys.
	 */
	RecommendMainenanceItemsBoxModel addMainenanceItemsBoxModel;

	RecommendMaintenancesListAdapter recommendMaintenancesListAdapter;
	// 选中的项数
	private int checkNum;
	
	/**
	 * Flips on every select-all press and is the value passed to setItemChecked for each row; it
	 * starts true, so the first press checks all rows.
	 */
	private boolean state = true;
	List<RecommendMainenanceItemModel> models;
	
	
	/**
	 * Recomputed from scratch by getTotalRmPrice and reused in the confirm dialog message.
	 */
	double totalPrice = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_mainenance_list);
		initData();
		
		// The request is asynchronous, so models and the adapter stay null until onSuccess runs;
		// select-all is disabled below until then.
		getAddMainenanceItems(model.getUuid(), "PUSHED");
		
		// 获得ListView已选中的项
		lvList.getCheckedItemIds();
		lvList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);// 多选状态
		btnAllSelect.setEnabled(false);
		btnAllSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSelectAll = false;
				// The button label doubles as the toggle state: "全选" means this press selects
				// everything.
				if (btnAllSelect.getText().toString().equals("全选")) {
					btnAllSelect.setText("取消全选");
					isSelectAll = true;
					// The count jumps to the whole list size, e.g. 5 items gives "确定(5)" on the
					// confirm button.
					checkNum = models.size(); // 设置选中的项数
				} else {
					btnAllSelect.setText("全选");
					isSelectAll = false;
					checkNum = 0; // 设置选中的项数
				}

				// 遍历所有项
				for (int i = 0; i < lvList.getAdapter().getCount(); i++) {
					lvList.setItemChecked(i, state); // 设置项状态
					// 刷新数据状态
					if (isSelectAll) {
						RecommendMaintenancesListAdapter.getIsSelected()
								.put(i, true);
					} else {
						// The stored Boolean is unboxed, so every row index needs an entry in the
						// map.
						if (RecommendMaintenancesListAdapter.getIsSelected()
								.get(i)) {
							RecommendMaintenancesListAdapter.getIsSelected()
									.put(i, false);
						}
					}
				}

				state = !state; // 改变状态
				// notifyDataSetChanged makes the rows redraw their checkboxes from the updated
				// map.
				dataChanged();
				btnConfirm.setText("确定(" + checkNum + ")");

				// 更新总价
				getTotalRmPrice();
				
			}
		});
		// 取消按钮
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showIsCancelRecommendMainenances();
			}
		});
		// 确定按钮
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showSubmitRecommendMainenances();
			}
		});
		// 点击条目时切换其选中状态
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Relies on the adapter storing a ViewHolder as each row view's tag.
				RecommendMaintenancesListAdapter.ViewHolder holder = (RecommendMaintenancesListAdapter.ViewHolder) view
						.getTag();
				// 改变CheckBox的状态
				holder.cbItem.toggle();
				// 将CheckBox的选中状况记录下来
				RecommendMaintenancesListAdapter.getIsSelected().put(position,
						holder.cbItem.isChecked());
				// 调整选定条目
				if (holder.cbItem.isChecked() == true) {
					// The count follows single toggles, e.g. 2 selected plus a tap on an unchecked
					// row gives 3.
					checkNum++;
				} else {
					checkNum--;
				}
				// 在确定按钮上显示选中数量
				btnConfirm.setText("确定(" + checkNum + ")");

				// 更新总价
				getTotalRmPrice();

			}
		});
	}

	/**
	 * 计算选中的维修项目的价格
	 */
	private void getTotalRmPrice() {
		// Reset first, so repeated calls do not add onto the previous sum.
		totalPrice = 0;
		// 获得hashMap
		HashMap<Integer, Boolean> hms = RecommendMaintenancesListAdapter
				.getIsSelected();
		// Walks keys 0 to size-1, e.g. selection {0:true, 1:false, 2:true} with prices 10, 20, 5.5
		// sums 15.5, which is formatted and suffixed with 元.
		for (int i = 0; i < hms.size(); i++) {
			if (hms.get(i)) {
				totalPrice += models.get(i).getPrice();
			}
		}
		tvPayment.setText(FormatUtil.doubleToStrFormat2(totalPrice) + "元");
	}

	/**
	 * 更新listview
	 */
	private void dataChanged() {
		recommendMaintenancesListAdapter.notifyDataSetChanged();
		btnConfirm.setText("确定(" + checkNum + ")");
	}

	protected void initData() {
		tvTopTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvPayment = (TextView) findViewById(R.id.tvPayment);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnAllSelect = (Button) findViewById(R.id.btnAllSelect);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		lvList = (ListView) findViewById(R.id.lvList);
		tvTopTitle.setText("推荐保养项");
	}

	/**
	 * 获取后台添加的维修项目
	 */
	public void getAddMainenanceItems(String orderId,
			String maintenance_confirm_status) {
		ApiResponseInterface apiResponseInterface = new ApiResponseInterface() {

			@Override
			public void onSuccess(int statusCode, Object object) {
				// A null result leaves models null and select-all disabled.
				if (object != null) {
					addMainenanceItemsBoxModel = (RecommendMainenanceItemsBoxModel) object;
					if (addMainenanceItemsBoxModel != null) {
						models = addMainenanceItemsBoxModel.getDataList();

						recommendMaintenancesListAdapter = new RecommendMaintenancesListAdapter(
								mContext, models);
						lvList.setAdapter(recommendMaintenancesListAdapter);
						btnAllSelect.setEnabled(true);
					}
				}
			}

			@Override
			public void onFailure(ErrorModel errorModel) {
				UiHelper.baseOnFailure(mContext, errorModel);
			}

			@Override
			public void onStart() {
			}
		};
		NetApiUtil netApiUtil = new NetApiUtil(mContext, apiResponseInterface);
		netApiUtil.getAddMainenanceItems(orderId, maintenance_confirm_status);
	}

	protected void showIsCancelRecommendMainenances() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("提示");

		builer.setMessage("您确定要取消选择推荐保养项吗？");
		builer.setPositiveButton("继续选择",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		// "确定" confirms the cancellation and sends the full models list as REJECTED; "继续选择" only
		// closes the dialog.
		builer.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateRecommendMainenanceItems(models, model.getUuid(),
					"REJECTED");
			}
		});
		builer.create();
		// With setCancelable(false), the back key and outside touches do not dismiss the dialog,
		// so only the two buttons close it.
		builer.setCancelable(false);
		DialogInterface.OnKeyListener keyguardOnKeyListener = new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes the search key so it has no effect while the dialog is
				// up; other keys fall through.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};
		builer.setOnKeyListener(keyguardOnKeyListener);
		builer.show();
	}

	protected void showSubmitRecommendMainenances() {
		// Confirming requires at least one selected item, judged by checkNum rather than the map.
		if (checkNum < 1) {
			DialogHelper.Alert(mContext, "请选择推荐保养项");
		} else {
			AlertDialog.Builder builer = new AlertDialog.Builder(this);
			builer.setTitle("提示");

			builer.setMessage("您已选择" + checkNum + "项保养项\n总计"+FormatUtil.doubleToStrFormat2(totalPrice)+"元？");
			builer.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			builer.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 收集选中的项
							List<RecommendMainenanceItemModel> rmModel2 = new ArrayList<>();
							HashMap<Integer, Boolean> hms = RecommendMaintenancesListAdapter.getIsSelected();
							// Copies the models whose map entry is true, keeping list order, e.g.
							// selection {0:true, 1:false, 2:true} yields items 0 and 2.
							for(int i = 0; i < hms.size();i++){
								if(hms.get(i)){
									rmModel2.add(models.get(i));
								}
							}
							
							updateRecommendMainenanceItems(rmModel2, model.getUuid(),
									"CONFIRMED");
						}
					});
			builer.create();
			builer.setCancelable(false);
			DialogInterface.OnKeyListener keyguardOnKeyListener = new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			};
			builer.setOnKeyListener(keyguardOnKeyListener);
			builer.show();
		}

	}

	/**
	 * Sends a PUT only when the list is non-null and the network is connected; otherwise nothing
	 * is sent and the screen stays open.
	 */
	private void updateRecommendMainenanceItems(
			List<RecommendMainenanceItemModel> rmModel, String orderId,
			String maintenance_confirm_status) {

		//取消、确认时请求
		if (rmModel != null && netIsConnected()) {

			AsyncHttpClient client = new AsyncHttpClient();
			List<RecommendMainenanceItem2Model> rm2Models = new ArrayList<>();
			//封装，只需要顶部的maintenanceConfirmStatus和maintenanceId两个字段
			for (RecommendMainenanceItemModel model : rmModel) {
				// Each item is reduced to the shared confirm status plus its own uuid as
				// maintenanceId.
				RecommendMainenanceItem2Model rm2Model = new RecommendMainenanceItem2Model();
				rm2Model.setMaintenanceConfirmStatus(maintenance_confirm_status);
				rm2Model.setMaintenanceId(model.getUuid());
				rm2Models.add(rm2Model);
			}
			String jsonStr;
			StringEntity entity = null;
			
			try {
				jsonStr = JSONUtil.objectToJsonString(rm2Models);
				Log.e(TAG, "updateRecommendMainenanceItems post jsonStr:"+jsonStr);
				// If serialization or entity creation throws, the method returns without sending
				// anything.
				entity = new StringEntity(jsonStr, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// The order uuid goes in the path and the user token goes in the EVA-ACCESS-TOKEN
			// header.
			String urlString = AppConfig.API_SERVER + "/mobile/maintenance/order" + "/" + orderId;
			client.addHeader("EVA-ACCESS-TOKEN", getUserToken());

			client.put(mContext, urlString, entity,
					"application/json;charset=UTF-8",
					new AsyncHttpResponseHandler() {

						// On success, a stored integer under a fixed key is reset to 0, an alert
						// is shown and the activity finishes.
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// 取消成功或者提交成功后状态清空
							ShareDataUtils.setSharedIntData(mContext,
									"sdfsdf456trew32wes", 0);
							DialogHelper.Alert(mContext, "提交成功");
							finish();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							ErrorModel errorModel = UiHelper.baseOnFailure(
									mContext, responseBody);
							// With no error model or an empty message, nothing beyond
							// baseOnFailure is shown.
							if (errorModel == null
									|| StringUtils.isEmpty(errorModel
											.getMessage())) {

							} else {
								DialogHelper.Alert(mContext,
										errorModel.getMessage());
							}

						}
					});
		}
	}

}
