/*
 * Form screen that creates a named plugin configuration. The launching intent supplies a view
 * description, a data-item map and a config map, and renderPage builds one input row for each
 * config key the view knows. Each editable row is recorded in viewArr as a SubPageView that links
 * its widget to a data id, label and bounds. Multi-line items are edited on a separate page, whose
 * result returns through onActivityResult into multiSettingMap. On save, btnPluginSettingSave
 * validates the rows, fills configMap and hands it to a background task; afterConfigSet then reads
 * the JSON reply and, on success, closes the page with RESULT_OK.
 */
package com.gallarel.luyoubao;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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

import com.gallarel.luyoubao.background.PluginConfigInstanceSetThread;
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
import org.json.JSONObject;

@EActivity(R.layout.activity_new_plugin_config_page)
public class AddNewPluginConfigActivity extends BasicActivity{
	/**
	 * Tag
	 */
	private static final String TAG = "AddNewPluginConfigActivity";
	
	/**
	 * Request code for the multi-line editing page. onActivityResult stores a result only when it
	 * carries this code.
	 */
	private static int CALL_BACK_WHNE_FROM_MULTISETTING_PAGE = 0x1388;
	/**
	 * Layout 显示区域
	 */
	private LinearLayout viewContainer;
	
	/**
	 * EditText 配置名称
	 */
	@ViewById(R.id.config_name)
	EditText configName;
	
	/**
	 * LinearLayout 保存
	 */
	@ViewById(R.id.btn_config_save)
	LinearLayout btnConfigSave;
	
	/**
	 * LinearLayout 保存并执行
	 */
	@ViewById(R.id.btn_config_save_and_execute)
	LinearLayout btnConfigSaveAndExecute;
	
	/**
	 * 返回按钮：返回上一页
	 */
	@Click(R.id.top_back_btn)
	void doBack(){
		finish();
	}
	
	@Click(R.id.btn_config_save)
	void doConfigSave(){
		btnPluginSettingSave(false);
	}
	
	@Click(R.id.btn_config_save_and_execute)
	void doConfigSaveAndExecute(){
		btnPluginSettingSave(true);
	}
	
	/**
	 * 配置信息是否更新
	 */
	private boolean configUpdated = false;
	
	/**
	 * 配置信息已更新时，设置返回结果
	 * finish
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// Only a successful save in afterConfigSet sets this flag. It is cleared before the OK
		// result is attached, and a page closed without saving returns the default result.
		if(configUpdated){
			configUpdated = false;
			setResult(Activity.RESULT_OK, new Intent());
		}
		super.finish();
	}

	@AfterViews
	void init(){
		CommonUtil.setStatusBarTintColor(this);
		
		// initField must run first: it resets configMap and empties the container, after which the
		// intent may replace configMap and renderPage appends the new rows.
		initField();
		initData();
	}
	
	/**
	 * 配置数据
	 */
	private Map<String,Object> configMap;	
	
	/**
	 * 数据表单map
	 */
	private Map<String,Object> dataMap;
	
	/**
	 * 数据视图对象
	 */
	private PluginView subView;
	
	/**
	 * 视图数据收集对象
	 */
	private List<SubPageView> viewArr = new ArrayList<AddNewPluginConfigActivity.SubPageView>();
	
	/**
	 * 从插件数据包进入页面的Id
	 */
	private String packageId;
	 
	/**
	 * 保存插件配置设置信息
	 * btnPluginSettingSave
	 * @param isApply
	 */
	private void btnPluginSettingSave(boolean isApply){
		try {
			// An empty configuration name stops the save before any row is read.
			if(TextUtils.isEmpty(configName.getText())){
				CommonUtil.showCustomToast(context, false, "配置名称不可为空", 1000);
			}else{
				if (viewArr != null) {
					// error starts at 1 and any failed row forces it to 0. The loop breaks on the
					// first failure, so later rows go unchecked, while values from earlier rows
					// are already written into configMap.
					int error = 1;
					EditText et;
					TextView tv;
					SwitchView sv;
					PluginDataItem di;
					
					for(SubPageView item : viewArr){
						// Multi-line rows have no widget. Their value is whatever the sub page
						// returned into multiSettingMap, or null if that page was never completed.
						if(item.isContainerView()){
							LogUtil.debug(TAG,String.format("dataId:%s,dataValue:%s", item.getDataId(),multiSettingMap.get(item.getDataId())));
							configMap.put(item.getDataId(), multiSettingMap.get(item.getDataId()));
						}
						else if(item.getObj() instanceof SwitchView) {
							sv = (SwitchView) item.getObj();
							configMap.put(item.getDataId(), sv.isChecked());
						}else if(item.getObj() instanceof TextView && !(item.getObj() instanceof EditText)){
							tv = (TextView) item.getObj();
							configMap.put(item.getDataId(), tv.getText().toString());
						}else if(item.getObj() instanceof EditText){
							et = (EditText) item.getObj();
							if(TextUtils.isEmpty(et.getText())){
								error &= 0;
								CommonUtil.setError(et, String.format("%s不可为空", item.getName()));
								break;
							}else{
								// The data item's type class chooses the range check: numbers are
								// compared with min and max, strings by their length. Text that
								// does not parse, such as a lone minus sign, throws here and is
								// caught by the outer catch, so nothing is saved.
								di = (PluginDataItem) dataMap.get(item.getDataId());
								
								if(di.getType().getTypeClass().equals(DataTypeClass.INT)){
									int tmpInt = Integer.valueOf(et.getText().toString().trim());
									if(tmpInt < item.getMin() || tmpInt > item.getMax()){
										CommonUtil.setError(et, String.format("%s数据不合法", item.getName()));
										error &= 0;
										break;
									}
								}else if(di.getType().getTypeClass().equals(DataTypeClass.FLOAT)){
									float tmpFloat = Float.valueOf(et.getText().toString().trim());
									if(tmpFloat < item.getMin() || tmpFloat > item.getMax()){
										CommonUtil.setError(et, String.format("%s数据不合法", item.getName()));
										error &= 0;
										break;
									}								
								}else if(di.getType().getTypeClass().equals(DataTypeClass.STRING)){
									String str = et.getText().toString().trim();
									// With min 1 and max 32, a trimmed value of length 3 passes.
									// Text made only of spaces trims to length 0 and fails.
									if(str.length() < item.getMin() || str.length() > item.getMax()){
										CommonUtil.setError(et, String.format("%s数据不合法", item.getName()));
										error &= 0;
										break;
									}									
								}
								
								// The stored value is the untrimmed text, although the checks
								// above used the trimmed form.
								configMap.put(item.getDataId(), et.getText().toString());
							}
						}
					}
					if(error == 0){
						CommonUtil.showToast(context, "数据不合法");
					}else{
						Log.d(TAG, "configMap:" + configMap);
						// This runs only when no row failed. The task gets a loading dialog, the
						// apply flag (true for save-and-execute), the name, the package id from
						// the intent and the filled configMap.
						PluginConfigInstanceSetThread task = new PluginConfigInstanceSetThread(context);
						task.setDialog(CommonUtil.showNormalLoading(context, context.getResources().getString(R.string.loading_execute)));
						task.setApply(isApply);
						task.setConfigName(configName.getText().toString());
						task.setPackageId(this.packageId);
						task.setConfigMap(configMap);
						task.start();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void renderPage(){
		try {
			// Rows are built in configMap's key iteration order. Keys missing from the view's data
			// map are skipped, and only the access values RO and RW produce a row.
			if(configMap != null && !configMap.isEmpty()){
				for(String key : configMap.keySet()){
					PluginViewDataItem item = (PluginViewDataItem) subView.getDataMap().get(key);

					if(item != null){
						// The view item's id, not the config key, selects the data item that
						// supplies the name, tips and type.
						PluginDataItem dataItem = (PluginDataItem) dataMap.get(item.getId());
	
						if(item.getAccess().equals("RO")){
							renderInfoDisplay(dataItem);
						}else if(item.getAccess().equals("RW")){
							DataType dataType = dataItem.getType();
						
							// A type class with no case below adds nothing for this key.
							switch (dataType.getTypeClass()) {
								case STRING:
								case INT:
								case FLOAT:
									renderEditLayout(dataItem, dataType);
									break;
								case ENUM:
									renderSingleSelectPopLayout(dataItem);
									break;
								case BOOL://bool类型走开关逻辑
									renderSwitchLayout(dataItem);
									break;
								case PASSWORD:
									renderPasswordLayout(dataItem);
									break;
						}
					}
				}
			}	
		}
	  } catch (Exception e) {
		e.printStackTrace();
	  }
	}
	
	/**
	 * 展示只读信息
	 * renderInfoDisplay
	 * @param dataItem
	 */
	private void renderInfoDisplay(PluginDataItem dataItem){
		View infoDisplayLayout;
		
		if(dataItem.getType().isMultiple()){
			infoDisplayLayout = LayoutInflater.from(context).inflate(R.layout.plugin_page_item_info_multiple_display_widget, null);
		}else{
			infoDisplayLayout = LayoutInflater.from(context).inflate(R.layout.plugin_page_item_info_display_widget, null);
		}
		
		TextView label = (TextView) infoDisplayLayout.findViewById(R.id.item_label);
		TextView content = (TextView) infoDisplayLayout.findViewById(R.id.item_input);
		
		label.setText(dataItem.getName());
		// A read-only row shows only its label; the value area is left empty and is never
		// registered in viewArr, so save ignores it.
		content.setText("");
		
		viewContainer.addView(infoDisplayLayout);
	}
	
	/**
	 * 密码输入框
	 * renderPasswordLayout
	 * @param dataItem
	 */
	private void renderPasswordLayout(PluginDataItem dataItem){
		View passwordLayout = LayoutInflater.from(context).inflate(R.layout.plugin_page_item_password, null);
		TextView label = (TextView) passwordLayout.findViewById(R.id.item_label);
		TextView tips = (TextView) passwordLayout.findViewById(R.id.tips);
		
		checkIfHasTips(dataItem, label, tips);
		
		CustomPasswordWidget password = (CustomPasswordWidget) passwordLayout.findViewById(R.id.item_info);
	
		password.setText("");
		
		password.getPasswordInput().setHint(String.format("请输入%s", dataItem.getName()));
		 
		SubPageView view = new SubPageView();
		// The inner input is registered rather than the wrapper widget, so save reads and checks
		// that field. No min or max is set on this row.
		view.setObj(password.getPasswordInput());
		view.setDataId(dataItem.getId());
		view.setName(dataItem.getName());
		
		viewArr.add(view);
		
		viewContainer.addView(passwordLayout);
	}
	
	/**
	 * 枚举
	 * renderSingleSelectPopLayout
	 * @param dataItem
	 */
	private void renderSingleSelectPopLayout(final PluginDataItem dataItem){
		View popLayout = LayoutInflater.from(context).inflate(R.layout.plugin_page_item_pop_widget, null);

		TextView tips = (TextView) popLayout.findViewById(R.id.tips);
		TextView label = (TextView) popLayout.findViewById(R.id.item_label);

		checkIfHasTips(dataItem, label, tips);
		
		final TextView popTip = (TextView) popLayout.findViewById(R.id.item_pop_tip);
	
		popTip.setText("");
		
		// The dialog receives the item list and popTip. At save time, popTip's text is read as
		// this row's value.
		popLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SubPopDialog dialog = new SubPopDialog(context,R.style.CustomDialog_CustomPop);
				dialog.setItemList(dataItem.getType().getItems());
				dialog.setTip(popTip);
				dialog.show();
				
				WindowManager.LayoutParams params= dialog.getWindow().getAttributes();
				
				// Dialog height is 48 density units per item, capped at 0.618 of the screen
				// height. For example, 10 items at density 3 give 1440 px, and on a 1920 px screen
				// the cap of 1186 px applies.
				int MAX_HEIGHT = (int) (CommonUtil.getScreenHeight((Activity)context) * 0.618);
				int realHeight = (int) (dataItem.getType().getItems().size() * 48 * CommonUtil.getScreenDensity((Activity)context));
				
				LogUtil.debug(TAG, "real height:"+realHeight);
		
				params.height = realHeight > MAX_HEIGHT ? MAX_HEIGHT:realHeight;
				
				LogUtil.debug(TAG, "display height:"+params.height);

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
	
	/**
	 * 设置switch开关
	 * renderSwitchLayout
	 * @param dataItem
	 */
	private void renderSwitchLayout(PluginDataItem dataItem){
		View switchLayout = LayoutInflater.from(context).inflate(R.layout.plugin_page_item_switch_widget, null);
		TextView label  = (TextView) switchLayout.findViewById(R.id.item_label);
		TextView tips = (TextView) switchLayout.findViewById(R.id.tips);
		
		checkIfHasTips(dataItem, label, tips);
		
		SwitchView switchBtn = (SwitchView) switchLayout.findViewById(R.id.item_switch);
		// The switch always starts off; existing values in configMap are not applied to it.
		switchBtn.setChecked(false);
		
		SubPageView view = new SubPageView();
		view.setDataId(dataItem.getId());
		view.setName(dataItem.getName());
		view.setObj(switchBtn);
		viewArr.add(view);
		viewContainer.addView(switchLayout);
	}
	
	/**
	 * 输入框，输入值
	 * renderEditLayout
	 * @param dataItem
	 * @param dataType
	 */
	private void renderEditLayout(PluginDataItem dataItem,DataType dataType){
		//初始多行打开二级菜单录入数据
		if(dataType.isMultiple()){
			renderEditLayoutWithOperation(dataItem,dataType);
		}else{//正常录入数据
			renderNormalEditLayout(dataItem,dataType);
		}
	}
	
	/**
	 * 展开二级菜单录入多行数据
	 * renderEditLayoutWithOperation
	 * @param dataItem
	 * @param dataType
	 */
	private void renderEditLayoutWithOperation(final PluginDataItem dataItem,DataType dataType){
		View multiSettingLayout = LayoutInflater.from(context).inflate(R.layout.plugin_page_item_multisetting_widget, null);
		TextView label  = (TextView) multiSettingLayout.findViewById(R.id.item_label);
		TextView view  = (TextView) multiSettingLayout.findViewById(R.id.tips);
		
		label.setText(dataItem.getName());
		
		multiSettingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // The sub page receives the data id, title and tips, plus the value already
			    // returned for this id (an empty string before the first edit). Its result comes
			    // back through onActivityResult.
			    Intent intent = new Intent(context,PluginMutiSettingActivity_.class);
			    
			    Bundle data = new Bundle();
			    
			    data.putString("dataId", dataItem.getId());
			    data.putString("titleContent", dataItem.getName());
			    data.putString("tipsContent", dataItem.getTips());
			    data.putString("originalSetting", multiSettingMap.get(dataItem.getId()) == null ? "":multiSettingMap.get(dataItem.getId()));
			    
			    intent.putExtras(data);
			    
			    startActivityForResult(intent, CALL_BACK_WHNE_FROM_MULTISETTING_PAGE);
			}
		});
		

		
		// The row is registered as a container view with no widget, so save takes its value from
		// multiSettingMap under this data id.
		SubPageView view2 = new SubPageView();
		view2.setMax(dataType.getMax());
		view2.setMin(dataType.getMin());
		view2.setDataId(dataItem.getId());
		view2.setName(dataItem.getName());
		view2.setContainerView(true);
		viewArr.add(view2);
		viewContainer.addView(multiSettingLayout);		
	}
	
	/**
	 * 正常数据录入
	 * renderNormalEditLayout
	 * @param dataItem
	 * @param dataType
	 */
	private void renderNormalEditLayout(PluginDataItem dataItem,DataType dataType){
		View editLayout = LayoutInflater.from(context).inflate(R.layout.plugin_page_item_edittext_widget, null);
		
		TextView tips = (TextView)editLayout.findViewById(R.id.tips);
	
		TextView label = (TextView) editLayout.findViewById(R.id.item_label);
	
		checkIfHasTips(dataItem, label, tips);
		
		EditText input = (EditText) editLayout.findViewById(R.id.item_input);
		input.setText("");
		// checkIfHasTips has already set the label text before the width is derived from the
		// label.
		input.setLayoutParams(configInputLayoutParams(label, input));
		input.setHint(String.format("请输入%s", dataItem.getName()));
		input.setHintTextColor(context.getResources().getColor(R.color.common_gray));
		
		input.setSelection(input.getText().toString().length());
		
		// INT and FLOAT rows accept signed numeric input; only FLOAT adds the decimal flag.
		if(dataType.getTypeClass().equals(DataTypeClass.INT) 
			||dataType.getTypeClass().equals(DataTypeClass.FLOAT)){
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
					| (dataType.getTypeClass().equals(DataTypeClass.FLOAT) ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
		}
		
		InputFilter[]inputFilter ={
				new InputFilter.LengthFilter(dataType.getMax())
		};
		
		SubPageView view = new SubPageView();
		// The type's min and max stay on the row for the range check at save time.
		view.setMax(dataType.getMax());
		view.setMin(dataType.getMin());
		view.setDataId(dataItem.getId());
		view.setName(dataItem.getName());
		view.setObj(input);
		viewArr.add(view);
		viewContainer.addView(editLayout);
	}
	
	/**
	 * Tips longer than five characters go into the separate tips view, which is made visible.
	 * Shorter tips are appended to the label, so name X with tips Y shows as X(Y); without tips
	 * the label is just the name.
	 */
	private void checkIfHasTips(PluginDataItem dataItem,TextView label,TextView tips){
		if(!TextUtils.isEmpty(dataItem.getTips())){
			//长提示单独显示，短提示拼在标签后
			if(dataItem.getTips().length() > 5){
				tips.setText(dataItem.getTips());
				tips.setVisibility(View.VISIBLE);
				label.setText(dataItem.getName());
			}else{
				label.setText(String.format("%s(%s)", dataItem.getName(),dataItem.getTips()));
			}		
		}else{
			label.setText(dataItem.getName());
		}
	}
	
	/**
	 * Existing layout params are reused and only their width changes: screen width − label width −
	 * dp2px(15) × 8/3. For example, a 1080 px screen, a 300 px label and dp2px(15) = 45 give 1080
	 * − 300 − 120 = 660 px.
	 */
	private ViewGroup.LayoutParams configInputLayoutParams(TextView label,EditText input){
		ViewGroup.LayoutParams params = null;
		
		if(input.getLayoutParams() != null){
			params = input.getLayoutParams();
		}else{
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}

		params.width = CommonUtil.getScreenWidth(this) - CommonUtil.getViewWidth(label) - (int)(CommonUtil.dp2px(context, 15) * (8.0 / 3));
		return params;
	}
	
	/**
	 * One rendered row: obj is the widget save reads (null for container rows), name labels error
	 * messages, min and max bound numbers or string length, and dataId is the key written into
	 * configMap.
	 */
	class SubPageView{
		private Object obj;
		private String name;
		private int max;
		private int min;
		private boolean containerView;
		private String dataId;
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
	
	/**
	 * 多行输入框
	 */
	private Map<String,String> multiSettingMap = new HashMap<String,String>();
	
	private void initData() {
		initIntentData();
		renderPage();
	}

	/**
	 * Each extra is read only when present. Without them, subView, dataMap and packageId stay null
	 * and configMap stays the empty map from initField, so renderPage draws nothing.
	 */
	private void initIntentData() {
		Intent intent = getIntent();
		
		if(intent.hasExtra("subView")){
			subView = (PluginView) intent.getSerializableExtra("subView");
		}
		
		if(intent.hasExtra("configMap")){
			configMap = (Map<String, Object>) intent.getSerializableExtra("configMap");
			Log.d(TAG, "configMap:" + configMap); 
		}
		
		if(intent.hasExtra("dataMap")){
			dataMap = (Map<String, Object>) intent.getSerializableExtra("dataMap");
			Log.d(TAG, "dataMap:" + dataMap); 
		}
		
		if(intent.hasExtra("package_id")){
			packageId = intent.getStringExtra("package_id");
			
			Log.d(TAG, "packageId:" + packageId); 
		}
	}
	
	private void initField() {
		configMap = new HashMap<String, Object>();
		// Clearing the container and both maps keeps rows and values from any earlier build from
		// mixing with the new ones.
		multiSettingMap.clear();
		viewContainer = (LinearLayout)findViewById(R.id.view_container);
		if(viewContainer.getChildCount() > 0){
			viewContainer.removeAllViews();
		}
	}
	
	/**
	 * onActivityResult
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only OK results from the multi-line page are stored. The value replaces any earlier one
		// for the same data id and is read from multiSettingMap at save time.
		if(resultCode == Activity.RESULT_OK && requestCode == CALL_BACK_WHNE_FROM_MULTISETTING_PAGE){
			try {
				LogUtil.debug(TAG,String.format("dataId:%s,dataValue:%s", data.getStringExtra("dataId"),data.getStringExtra("dataValue")));
				multiSettingMap.put(data.getStringExtra("dataId"), data.getStringExtra("dataValue"));	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 保存插件配置保存数据回调函数
	 * afterConfigSet
	 */
	public void afterConfigSet(String configSetRes) {
		try {
			// A blank reply is ignored. Otherwise the reply must be JSON with an integer code: 0
			// marks success, and any other code shows the reply's msg as a failure toast.
			if(!TextUtils.isEmpty(configSetRes)){
				JSONObject res = new JSONObject(configSetRes);
				if(res.getInt("code") == 0){
					configUpdated = true;
					Dialog dialog = CommonUtil.showCustomToast(context, true, "新增配置成功");
					// After a success, the page closes when the toast dialog is dismissed, and
					// finish returns RESULT_OK because configUpdated is now set.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							doBack();
						}
					});
				}
				else{
					CommonUtil.showCustomToast(context, false, String.format("新增配置失败:%s", res.getString("msg")),1500);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
