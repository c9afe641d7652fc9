/*
 * Lists the named configuration instances of a multi-config plugin and opens pages to add or edit
 * them. init reads the sub-view and package id from the intent, then starts a ConfigFetchThread
 * with a loading dialog. renderPage gets the fetched map and fills the list. Adding and editing
 * both start activities with the same request code. A RESULT_OK from either triggers a fresh
 * fetch, so the list shows the changes.
 */
package com.gallarel.luyoubao;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.luyoubao.adapter.PluginMultiConfigListAdapter;
import com.gallarel.luyoubao.background.ConfigFetchThread;
import com.gallarel.luyoubao.model.PluginConfig;
import com.gallarel.luyoubao.model.PluginView;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_plugin_multi_config)
public class PluginMultiConfigActivity extends BasicActivity {
	private static final String TAG = "PluginMultiConfigActivity";
	/**
	 * Shared request code for the add and edit pages; onActivityResult refetches only for this
	 * code with RESULT_OK.
	 */
	private static final int CALL_BACK_WHEN_CONFIG_INSTANCE_UPDATE = 6000;
	@ViewById(R.id.config_list)
	ListView configList;
	@ViewById(R.id.setting_title)
	TextView settingTitle;
	
	private PluginView subView;
	private String packageId;
	/**
	 * Null until renderPage runs, so addNewConfig and itemClick depend on a completed fetch.
	 */
	private Map<String,Object> dataMap;
	
	@Click(R.id.backBtn)
	void doBack()
	{
		this.finish();
	}
	
	@AfterViews
	void init()
	{
		CommonUtil.setStatusBarTintColor(this);
		this.initIntentData();
		this.initConfigData();
	}
	
	/**
	 * The new-config page is seeded with the plugin's default config, taken from the "config"
	 * entry, along with the full data map.
	 */
	@SuppressWarnings("unchecked")
	public void addNewConfig(View view)
	{
		Intent intent = new Intent(context,AddNewPluginConfigActivity_.class);
		intent.putExtra("subView", this.subView);
		intent.putExtra("configMap", (Serializable)((PluginConfig)dataMap.get("config")).getDefault_config());
		intent.putExtra("dataMap", (Serializable)this.dataMap);
		intent.putExtra("package_id", this.packageId);
		this.startActivityForResult(intent, CALL_BACK_WHEN_CONFIG_INSTANCE_UPDATE);
	}
	
	
	/**
	 * The clicked item is the config-name string from the adapter; it is passed as "config_name"
	 * so the sub-page can tell which instance to edit.
	 */
	@ItemClick(R.id.config_list)
	void itemClick(String item)
	{
		LogUtil.debug(TAG, "item:"+item);
		Intent intent = new Intent(context,PluginMultiConfigSubPageActivity_.class);
		intent.putExtra("subView", this.subView);
		intent.putExtra("config_name", item);
		intent.putExtra("dataMap", (Serializable)dataMap);
		intent.putExtra("package_id", this.packageId);
		this.startActivityForResult(intent, CALL_BACK_WHEN_CONFIG_INSTANCE_UPDATE);
	}
	
	/*刷新数据*/
	private void initConfigData()
	{
		ConfigFetchThread task = new ConfigFetchThread(context);
		// Unlike the main page, this fetch shows a loading dialog, which is handed to the thread.
		task.setDialog(CommonUtil.showCircleoading(context, "配置获取中"));
		task.setPackageId(this.packageId);
		task.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			if(requestCode==CALL_BACK_WHEN_CONFIG_INSTANCE_UPDATE){
				try{
					this.initConfigData();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/*渲染页面*/
	@SuppressWarnings("unchecked")
	public void renderPage(Map<String,Object> data)
	{
		try{
			this.dataMap = data;
			settingTitle.setText(this.subView.getName());
			PluginConfig pc = (PluginConfig)this.dataMap.get("config");
			String currentConfig = pc.getCurrent_config_name();
			List<String> keyList = new ArrayList<String>();
			Map<String,Map<String,Object>> configMap = pc.getConfigs();
			String[] keys = new String[configMap.keySet().size()];
			configMap.keySet().toArray(keys);
			// The current config is moved to the front and the rest keep keySet order: keys a, b,
			// c with current b give b, a, c.
			for(String key:keys)
			{
				if(key.equals(currentConfig))keyList.add(0, key);
				else keyList.add(key);
			}
			
			PluginMultiConfigListAdapter adapter = new PluginMultiConfigListAdapter(context);
			adapter.setKeys(keyList);
			this.configList.setAdapter(adapter);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initIntentData()
	{
		Intent intent = getIntent();
		
		// Extras that are absent leave the fields null; renderPage then fails on subView.getName()
		// and only prints the error.
		if(intent.hasExtra("subView"))
			this.subView = (PluginView)intent.getSerializableExtra("subView");
		
		if(intent.hasExtra("package_id"))
		{
			this.packageId = intent.getStringExtra("package_id");
			Log.d(TAG, "packageId:"+this.packageId);
		}
	}
}
