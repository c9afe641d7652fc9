/*
 * Renders one plugin settings page from a PluginView and a data map passed in the intent, and
 * sends the edited values back as JSON. init clears the container and reads subView, dataMap and
 * package_id; the "data" entry of dataMap is parsed into the JSON object data. renderPage then
 * inflates a read-only or editable row for each item and records each editable row as a
 * SubPageView in viewArr. Multi-line items open PluginMutiSettingActivity_, and the values it
 * returns are kept in multiSettingMap by data id. btnPluginSettingSave walks viewArr, validates
 * the inputs, writes each value into data and starts PluginConfigSetThread.
 */
package com.gallarel.luyoubao;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.background.PluginConfigSetThread;
import com.gallarel.luyoubao.enumeration.DataTypeClass;
import com.gallarel.luyoubao.model.DataType;
import com.gallarel.luyoubao.model.PluginDataItem;
import com.gallarel.luyoubao.model.PluginView;
import com.gallarel.luyoubao.model.PluginViewDataItem;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.widget.CustomPasswordWidget;
import com.gallarel.luyoubao.widget.SubPopDialog;
import com.gallarel.luyoubao.widget.SwitchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_plugin_sub_page)
public class PluginSubPageActivity extends BasicActivity {
	@ViewById(R.id.app_name)
	TextView title;

	private final static String TAG = "SubPageActivity";
	/**
	 * Request code for the multi-line editor; onActivityResult stores a returned value only when
	 * it carries this code.
	 */
	private static int CALL_BACK_WHNE_FROM_MULTISETTING_PAGE = 5000;

	private LinearLayout viewContainer;
	/**
	 * Maps item ids to PluginDataItem objects and also holds the "data" entry, whose text initData
	 * parses into the data field.
	 */
	private Map<String, Object> dataMap;
	/**
	 * Keyed by item id, each entry has a "value" field. Save overwrites edited values in place,
	 * and the whole object is sent, including read-only items.
	 */
	private JSONObject data;
	private PluginView subView;
	private String packageId;
	/**
	 * Editable rows in render order; save checks them in this order and stops at the first invalid
	 * one.
	 */
	private List<SubPageView> viewArr = new ArrayList<SubPageView>();
	/**
	 * Turned into RESULT_OK by finish, once, and then cleared.
	 */
	private boolean configUpdated = false;
	/**
	 * Values returned by the multi-line editor, keyed by data id. They take precedence over loaded
	 * values both when the editor is reopened and when the page is saved.
	 */
	private Map<String, String> multiSettingMap = new HashMap<String, String>();

	public void setConfigUpdated(boolean configUpdated) {
		this.configUpdated = configUpdated;
	}

	@Click(R.id.btn_back)
	void doBack() {
		finish();
	}

	@Override
	public void finish() {
		// Without the flag, no result is set here.
		if (configUpdated) {
			configUpdated = false;
			setResult(RESULT_OK, new Intent());
		}
		super.finish();
	}

	@AfterViews
	void init() {
		CommonUtil.setStatusBarTintColor(this);
		// The order matters: the container must be cleared and the intent read before renderPage
		// uses viewContainer, subView and dataMap.
		initField();
		initData();
		renderPage();
	}

	/**
	 * Takes a View so it can serve as a click handler; the argument itself is not read.
	 */
	public void btnPluginSettingSave(View view) {
		try {
			if (viewArr != null) {
				boolean valid = true;
				for (SubPageView item : viewArr) {
					// Multi-line rows have no view of their own, so their value comes from
					// multiSettingMap, or stays as loaded if the editor never returned one.
					if (item.isContainerView()) {
						LogUtil.debug(TAG,
								String.format("dataId:%s,dataValue:%s", item.getDataId(), multiSettingMap.get(item.getDataId())));
						JSONObject dataItem = data.getJSONObject(item.getDataId());
						if (multiSettingMap.get(item.getDataId()) != null) {
							dataItem.put("value", multiSettingMap.get(item.getDataId()));
						}
						data.put(item.getDataId(), dataItem);
					} else {
						if (item.getObj() instanceof SwitchView) {
							SwitchView sv = (SwitchView) item.getObj();
							JSONObject dataItem = data.getJSONObject(item.getDataId());
							dataItem.put("value", sv.isChecked());
							data.put(item.getDataId(), dataItem);
						} else if (item.getObj() instanceof TextView && !(item.getObj() instanceof EditText)) {
							TextView tv = (TextView) item.getObj();
							JSONObject dataItem = data.getJSONObject(item.getDataId());
							dataItem.put("value", tv.getText().toString());
							data.put(item.getDataId(), dataItem);
						} else if (item.getObj() instanceof EditText) {
							EditText et = (EditText) item.getObj();
							// An empty field marks it on the widget and stops the loop, so later
							// rows are neither checked nor written.
							if (TextUtils.isEmpty(et.getText())) {
								valid &= false;
								CommonUtil.setError(et, String.format("%s不可为空", item.getName()));
								break;
							} else {
								PluginDataItem pluginItem = (PluginDataItem) dataMap.get(item.getDataId());
								if (pluginItem.getType().getTypeClass().equals(DataTypeClass.INT)) {
									// Checks the value against the item's bounds: with min 1 and
									// max 65535, "70000" fails. Text that is not an integer makes
									// Integer.valueOf throw; the outer catch only prints it, so no
									// toast is shown and nothing is sent.
									int tmpInt = Integer.valueOf(et.getText().toString().trim());
									if (tmpInt < item.getMin() || tmpInt > item.getMax()) {
										CommonUtil.setError(et, String.format("%s数据不合法", item.getName()));
										valid &= false;
										break;
									}
								} else if (pluginItem.getType().getTypeClass().equals(DataTypeClass.FLOAT)) {
									float tmpFloat = Float.valueOf(et.getText().toString().trim());
									if (tmpFloat < item.getMin() || tmpFloat > item.getMax()) {
										CommonUtil.setError(et, String.format("%s数据不合法", item.getName()));
										valid &= false;
										break;
									}
								} else if (pluginItem.getType().getTypeClass().equals(DataTypeClass.STRING)) {
									String value = et.getText().toString().trim();
									if (value.length() < item.getMin() || value.length() > item.getMax()) {
										CommonUtil.setError(et, String.format("%s数据不合法", item.getName()));
										valid &= false;
										break;
									}
								}
								// The untrimmed text is stored; only the checks above trim it.
								JSONObject dataItem = data.getJSONObject(item.getDataId());
								dataItem.put("value", et.getText().toString());
								data.put(item.getDataId(), dataItem);
							}
						}
					}
				}
				if (!valid) {
					CommonUtil.showToast(context, "数据不合法");
					return;
				}
				Log.d(TAG, "data:" + data);
				// The task gets the loading dialog, the page name as the action, the package id
				// and the full data object.
				PluginConfigSetThread task = new PluginConfigSetThread(context);
				task.setDialog(CommonUtil.showNormalLoading(context, context.getResources().getString(R.string.loading_execute)));
				task.setCurrentAction(subView.getName());
				task.setPackageId(packageId);
				task.setData(data);
				task.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void renderPage() {
		try {
			title.setText(subView.getName());
			// Only pages without a menu get item rows; a page with a menu shows just its title.
			if (subView.getMenu() == null) {
				// render sub page
				List<PluginViewDataItem> dataItems = subView.getData();
				for (PluginViewDataItem item : dataItems) {
					PluginDataItem dataItem = (PluginDataItem) dataMap.get(item.getId());
					// "RO" items get a display-only row and no SubPageView, so save never touches
					// them. "RW" items are dispatched by type class, and any other access value
					// renders nothing.
					if (item.getAccess().equals("RO")) {
						renderInfoDisplay(dataItem);
					} else if (item.getAccess().equals("RW")) {
						DataType dataType = dataItem.getType();
						switch (dataType.getTypeClass()) {
						case STRING:
						case INT:
						case FLOAT:
							renderEditLayout(dataItem, dataType);
							break;
						case ENUM:
							renderSingleSelectPopLayout(dataItem);
							break;
						case BOOL:
							renderSwitchLayout(dataItem);
							break;
						case PASSWORD:
							renderPasswordLayout(dataItem);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void renderInfoDisplay(final PluginDataItem dataItem) {
		View infoDisplayLayout = null;
		// Items with multiple values use a separate display layout.
		if (dataItem.getType().isMultiple()) {
			infoDisplayLayout = LayoutInflater.from(context).inflate(R.layout.plugin_page_item_info_multiple_display_widget, null);
		} else {
			infoDisplayLayout = LayoutInflater.from(context).inflate(R.layout.plugin_page_item_info_display_widget, null);
		}
		TextView label = (TextView) infoDisplayLayout.findViewById(R.id.item_label);
		TextView content = (TextView) infoDisplayLayout.findViewById(R.id.item_input);
		label.setText(dataItem.getName());
		if (dataItem.getType().getTypeClass().equals(DataTypeClass.BOOL)) {
			// BOOL values are shown as yes/no text; every other value is rendered as HTML.
			content.setText(Boolean.valueOf(dataItem.getValue().toString()) == true ? "是" : "否");
		} else {
			content.setText(Html.fromHtml(dataItem.getValue().toString()));
		}
		viewContainer.addView(infoDisplayLayout);
	}

	private void renderPasswordLayout(final PluginDataItem dataItem) {
		View passwordLayout = LayoutInflater.from(context).inflate(R.layout.plugin_page_item_password, null);
		TextView label = (TextView) passwordLayout.findViewById(R.id.item_label);
		TextView tips = (TextView) passwordLayout.findViewById(R.id.tips);
		checkIfHasTips(dataItem, label, tips);
		CustomPasswordWidget password = (CustomPasswordWidget) passwordLayout.findViewById(R.id.item_info);
		if (dataItem.getValue() != null) {
			String value = dataItem.getValue().toString();
			if (!TextUtils.isEmpty(value)) {
				// The placeholder "未设置" is shown as an empty field so that the hint appears.
				password.setText("未设置".equals(value) ? "" : value);
				password.getPasswordInput().setSelection(password.getText().toString().length());
			}
		}
		password.getPasswordInput().setHint(String.format("请输入%s", dataItem.getName()));
		SubPageView view = new SubPageView();
		view.setObj(password.getPasswordInput());
		view.setDataId(dataItem.getId());
		view.setName(dataItem.getName());
		viewArr.add(view);
		viewContainer.addView(passwordLayout);
	}

	private void renderSingleSelectPopLayout(final PluginDataItem dataItem) {
		View popLayout = LayoutInflater.from(context).inflate(R.layout.plugin_page_item_pop_widget, null);
		TextView tips = (TextView) popLayout.findViewById(R.id.tips);
		TextView label = (TextView) popLayout.findViewById(R.id.item_label);
		checkIfHasTips(dataItem, label, tips);
		final TextView popTip = (TextView) popLayout.findViewById(R.id.item_pop_tip);
		// popTip shows the current choice and is also the row's stored object, so save reads the
		// value from its text. It is handed to SubPopDialog via setTip.
		popTip.setText(dataItem.getValue().toString());
		popLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SubPopDialog dialog = new SubPopDialog(context, R.style.CustomDialog_CustomPop);
				dialog.setItemList(dataItem.getType().getItems());
				dialog.setTip(popTip);
				dialog.show();
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				// The dialog height is 48dp per item, capped at 0.618 of the screen height. For
				// example, 10 items at density 3 give 1440 px; on a 1920 px screen the cap is
				// 1186, so 1186 is used.
				int maxHeight = (int) (CommonUtil.getScreenHeight((Activity) context) * 0.618);
				int realHeight = (int) (dataItem.getType().getItems().size() * 48 * CommonUtil.getScreenDensity((Activity) context));
				LogUtil.debug(TAG, "real height:" + realHeight);
				int displayHeight = realHeight > maxHeight ? maxHeight : realHeight;
				LogUtil.debug(TAG, "display height:" + displayHeight);
				params.height = displayHeight;
				dialog.getWindow().setAttributes(params);
			}
		});
		SubPageView view = new SubPageView();
		view.setObj(popTip);
		view.setDataId(dataItem.getId());
		view.setName(dataItem.getName());
		viewArr.add(view);
		viewContainer.addView(popLayout);
	}

	private void renderSwitchLayout(final PluginDataItem dataItem) {
		View switchLayout = LayoutInflater.from(context).inflate(R.layout.plugin_page_item_switch_widget, null);
		TextView label = (TextView) switchLayout.findViewById(R.id.item_label);
		TextView tips = (TextView) switchLayout.findViewById(R.id.tips);
		checkIfHasTips(dataItem, label, tips);
		SwitchView switchBtn = (SwitchView) switchLayout.findViewById(R.id.item_switch);
		switchBtn.setChecked(Boolean.valueOf(dataItem.getValue().toString()));
		SubPageView view = new SubPageView();
		view.setDataId(dataItem.getId());
		view.setName(dataItem.getName());
		view.setObj(switchBtn);
		viewArr.add(view);
		viewContainer.addView(switchLayout);
	}

	private void renderEditLayout(final PluginDataItem dataItem, final DataType dataType) {
		// Items with multiple values open the multi-line editor instead of taking inline input.
		if (dataType.isMultiple()) {
			renderEditLayoutWithOperation(dataItem, dataType);
		} else {
			renderNormalEditLayout(dataItem, dataType);
		}
	}

	private void renderEditLayoutWithOperation(final PluginDataItem dataItem, final DataType dataType) {
		View multiSettingLayout = LayoutInflater.from(context).inflate(R.layout.plugin_page_item_multisetting_widget, null);
		TextView label = (TextView) multiSettingLayout.findViewById(R.id.item_label);
		TextView tips = (TextView) multiSettingLayout.findViewById(R.id.tips);
		label.setText(dataItem.getName());
		multiSettingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PluginMutiSettingActivity_.class);
				Bundle data = new Bundle();
				data.putString("dataId", dataItem.getId());
				data.putString("titleContent", dataItem.getName());
				data.putString("tipsContent", dataItem.getTips());

				// The editor opens with the value returned earlier in this session if there is
				// one, otherwise the loaded value, otherwise an empty string.
				data.putString("originalSetting", !TextUtils.isEmpty(multiSettingMap.get(dataItem.getId())) ? multiSettingMap.get(dataItem
						.getId()) : (dataItem.getValue() == null ? "" : dataItem.getValue().toString()));
				intent.putExtras(data);
				startActivityForResult(intent, CALL_BACK_WHNE_FROM_MULTISETTING_PAGE);
			}
		});
		SubPageView view = new SubPageView();
		view.setMax(dataType.getMax());
		view.setMin(dataType.getMin());
		view.setDataId(dataItem.getId());
		view.setName(dataItem.getName());
		// Marks the row as multi-line; obj stays null and save reads multiSettingMap instead.
		view.setContainerView(true);
		viewArr.add(view);
		viewContainer.addView(multiSettingLayout);
	}

	private void renderNormalEditLayout(final PluginDataItem dataItem, final DataType dataType) {
		View editLayout = LayoutInflater.from(context).inflate(R.layout.plugin_page_item_edittext_widget, null);
		TextView tips = (TextView) editLayout.findViewById(R.id.tips);
		TextView label = (TextView) editLayout.findViewById(R.id.item_label);
		checkIfHasTips(dataItem, label, tips);
		EditText input = (EditText) editLayout.findViewById(R.id.item_input);
		if (dataItem.getValue() != null) {
			boolean flag = dataItem.getValue().toString().equals("未设置") || dataItem.getValue().toString().equals("0")
					|| (dataItem.getValue().toString().equals("0.0.0.0"));
			input.setText(flag ? "" : dataItem.getValue().toString());
		}
		input.setLayoutParams(configInputLayoutParams(label, input));
		input.setHint(String.format("请输入%s", dataItem.getName()));
		input.setHintTextColor(context.getResources().getColor(R.color.common_gray));
		input.setSelection(input.getText().toString().length());
		// INT gets a signed number keyboard, and FLOAT additionally allows a decimal point.
		if (dataType.getTypeClass().equals(DataTypeClass.INT) || dataType.getTypeClass().equals(DataTypeClass.FLOAT)) {
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
					| (dataType.getTypeClass().equals(DataTypeClass.FLOAT) ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
		}
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(dataType.getMax());
		SubPageView view = new SubPageView();
		view.setMax(dataType.getMax());
		view.setMin(dataType.getMin());
		view.setDataId(dataItem.getId());
		view.setName(dataItem.getName());
		view.setObj(input);
		viewArr.add(view);
		viewContainer.addView(editLayout);
	}

	private void checkIfHasTips(final PluginDataItem dataItem, TextView label, TextView tips) {
		if (!TextUtils.isEmpty(dataItem.getTips())) {
			// Tips longer than 5 characters go into the separate tips view. Shorter ones are
			// appended to the label, so name "Size" with tips "MB" becomes "Size(MB)".
			if (dataItem.getTips().length() > 5) {
				tips.setText(dataItem.getTips());
				tips.setVisibility(View.VISIBLE);
				label.setText(dataItem.getName());
			} else {
				label.setText(String.format("%s(%s)", dataItem.getName(), dataItem.getTips()));
			}
		} else {
			label.setText(dataItem.getName());
		}
	}

	private ViewGroup.LayoutParams configInputLayoutParams(TextView label, EditText input) {
		ViewGroup.LayoutParams params = null;
		if (input.getLayoutParams() != null) {
			params = input.getLayoutParams();
		} else {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		// The input width is the screen width minus the label width minus 8/3 of dp2px(15). If
		// dp2px returns 45, that last term is 120, so a 1080 px screen with a 300 px label gives
		// 660.
		params.width = CommonUtil.getScreenWidth(this) - CommonUtil.getViewWidth(label)
				- (int) (8.0 / 3 * CommonUtil.dp2px(context, 15));
		return params;
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent.hasExtra("subView")) {
			subView = (PluginView) intent.getSerializableExtra("subView");
		}
		if (intent.hasExtra("dataMap")) {
			// The intent carries a serialized map. If "data" is not valid JSON, the exception is
			// printed and data stays null.
			dataMap = (Map<String, Object>) intent.getSerializableExtra("dataMap");
			try {
				data = new JSONObject(dataMap.get("data").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "dataMap:" + dataMap);
		}
		if (intent.hasExtra("package_id")) {
			packageId = intent.getStringExtra("package_id");
			Log.d(TAG, "packageId:" + packageId);
		}
	}

	private void initField() {
		viewContainer = (LinearLayout) findViewById(R.id.view_container);
		// Removes any children already in the container so that rows are not added twice.
		if (viewContainer.getChildCount() > 0) {
			viewContainer.removeAllViews();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with the editor's request code is stored. A cancelled editor, or one
		// closed while empty, leaves the existing entry unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == CALL_BACK_WHNE_FROM_MULTISETTING_PAGE) {
				try {
					LogUtil.debug(TAG, String.format("dataId:%s,dataValue:%s", data.getStringExtra("dataId"), data.getStringExtra("dataValue")));
					multiSettingMap.put(data.getStringExtra("dataId"), data.getStringExtra("dataValue"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Links one rendered row to its data id, display name, bounds and the object save reads;
	 * containerView marks multi-line rows, which have no object.
	 */
	class SubPageView {
		private String name;
		private String dataId;
		private int max;
		private int min;
		private Object obj;
		private boolean containerView;

		public Object getObj() {
			return obj;
		}

		public void setObj(Object obj) {
			this.obj = obj;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getMax() {
			return max;
		}

		public void setMax(int max) {
			this.max = max;
		}

		public int getMin() {
			return min;
		}

		public void setMin(int min) {
			this.min = min;
		}

		public String getDataId() {
			return dataId;
		}

		public void setDataId(String dataId) {
			this.dataId = dataId;
		}

		public boolean isContainerView() {
			return containerView;
		}

		public void setContainerView(boolean containerView) {
			this.containerView = containerView;
		}
	}
}
