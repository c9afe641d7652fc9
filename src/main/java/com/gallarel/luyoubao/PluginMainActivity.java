/*
 * Shows one router service's plugin as a message feed with an optional bottom menu, driven by a
 * plugin configuration map. After the views are bound, the intent extras are read, stored messages
 * are loaded into the list, and a ConfigFetchThread is started for the package. renderPage
 * receives the fetched map and posts read-only values as a new message. Menu items either run a
 * command or open a sub-page for result. A successful sub-page result schedules another fetch.
 * dataMap stays null until renderPage has run, so every menu action depends on that call having
 * happened first.
 */
package com.gallarel.luyoubao;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.luyoubao.adapter.MessageAdapter;
import com.gallarel.luyoubao.background.ConfigFetchThread;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.db.ModouServiceMessageTable;
import com.gallarel.luyoubao.db.ModouServiceTable;
import com.gallarel.luyoubao.enumeration.DataTypeClass;
import com.gallarel.luyoubao.model.AppInfo;
import com.gallarel.luyoubao.model.MenuItem;
import com.gallarel.luyoubao.model.MenuItemDataItem;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.model.ModouRouterService;
import com.gallarel.luyoubao.model.ModouService;
import com.gallarel.luyoubao.model.ModouServiceMessage;
import com.gallarel.luyoubao.model.PluginActionItem;
import com.gallarel.luyoubao.model.PluginConfig;
import com.gallarel.luyoubao.model.PluginDataItem;
import com.gallarel.luyoubao.model.PluginView;
import com.gallarel.luyoubao.model.PluginViewDataItem;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.gallarel.luyoubao.widget.PluginPopMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_plugin_main)
public class PluginMainActivity extends BasicActivity {
	private static final String TAG = "PluginMainActivity";
	/**
	 * Request code for sub-page launches; onActivityResult only reacts to this code with
	 * RESULT_OK.
	 */
	private static final int PAGE_REFRESH_WHEN_SETTING_BY_SUB_PAGE = 4000;
	
	@ViewById(R.id.app_name) 
	TextView appName;
	
	private PluginPopMenu menu;
	private List<MenuItem> menuItems;
	private String packageId;
	private AppInfo plugInInfo;
	private ModouRouterService rs;
	private ModouRouter ri;
	private List<ModouServiceMessage> smList;
	private MessageAdapter adapter;
	private ListView messageList;
	/**
	 * Static handle to the latest instance's context, set in initField, so code outside this
	 * activity can reach the open plugin page.
	 */
	public static Context PLUGIN_MAIN_CONTEXT;
	/**
	 * Map last passed to renderPage: "mainPage" and "config" entries, plus items looked up by
	 * view-data id, action id or view id.
	 */
	private Map<String,Object> dataMap;
	
	
	public PluginPopMenu getMenu()
	{
		return this.menu;
	}
	
	/**
	 * Fields are set up right away, but intent and data loading are posted 300 ms later through
	 * MessageCenter, so they run after the view setup has finished.
	 */
	@AfterViews
	void init()
	{
		CommonUtil.setStatusBarTintColor(this);
		initField();
		MessageCenter.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		}, 300);
	}
	
	/**渲染整个页面*/
	public void renderPage(Map<String,Object> data)
	{
		try{
			this.dataMap = data;
			// A missing or wrongly typed "mainPage" entry throws here and is only printed, leaving
			// the page unrendered.
			PluginView mainPage = (PluginView)this.dataMap.get("mainPage");
			initInfoDisplayPager(mainPage);
			initMenu(mainPage);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**初始化菜单*/
	private void initMenu(PluginView mainPage)
	{
		// The menu stays in its layout visibility when the page defines no items; otherwise the
		// list gets 50 dp of bottom padding so the menu does not cover the last message.
		this.menuItems = mainPage.getMenu();
		if(null!=this.menuItems&&!this.menuItems.isEmpty()){
			this.menu.setVisibility(View.VISIBLE);
			this.messageList.setPadding(0, 0, 0, (int)CommonUtil.dp2px(context, 50));
			this.menu.setData(this.menuItems);
		}
	}
	
	/**
	 * Builds one message from the read-only data items, in page order, each on its own line.
	 */
	private void initInfoDisplayPager(PluginView mainPage)
	{
		List<PluginViewDataItem> viewDataItems = mainPage.getData();
		if(null!=viewDataItems&&!viewDataItems.isEmpty()){
			List<PluginDataItem> dataList = new ArrayList<PluginDataItem>();
			for(PluginViewDataItem viewDataItem:viewDataItems)
			{
				// Only items whose access is "RO" (any case) are shown; other items are skipped.
				if(viewDataItem.getAccess().equalsIgnoreCase("RO")){
					PluginDataItem dataItem = (PluginDataItem)dataMap.get(viewDataItem.getId());
					dataList.add(dataItem);
				}
			}
			if(!dataList.isEmpty()){
				StringBuilder sb = new StringBuilder();
				for(int i=0;i<dataList.size();i++)
				{
					PluginDataItem item = dataList.get(i);
					// Boolean values become 是 or 否, and other values use toString; Html.fromHtml
					// turns markup into plain text in the output.
					String s = item.getType().getTypeClass().equals(DataTypeClass.BOOL)?(((Boolean)item.getValue())?"是":"否"):item.getValue().toString();
					sb.append(String.format("%s：%s\n", item.getName(),Html.fromHtml(s)));
				}
				// Drops the trailing newline: items A=1 and B=true give "A：1\nB：是" rather than
				// ending in a blank line.
				if(sb.length()>0){
					sb.setLength(sb.length()-1);
				}
				this.addAppCurrentInfoMessage(sb.toString());
			}
		}
	}
	
	@Click(R.id.backBtn)
	void doBack()
	{
		this.finish();
	}
	
	@Click(R.id.clearMessage)
	void doClear()
	{
		CommonUtil.showClearMessageAlert(context);
	}
	
	private void initField()
	{
		// initField must run before any method that touches menu or messageList; init calls it
		// before posting initData.
		PLUGIN_MAIN_CONTEXT = this.context;
		this.menu = (PluginPopMenu)findViewById(R.id.plugin_pop_menu);
		this.messageList = (ListView)findViewById(R.id.message_list);
		this.messageList.setSmoothScrollbarEnabled(true);
	}
	
	private void initData()
	{
		this.intIntentData();
		// Nothing is fetched without a package id and a router service, or when the router's state
		// is 0.
		if(null==this.packageId||null==this.rs||this.ri.getState()==0)return;
		this.initConfigData();
	}
	
	private void initConfigData()
	{
		ConfigFetchThread task = new ConfigFetchThread(context);
		task.setPackageId(this.packageId);
		task.start();
	}
	
	private void intIntentData()
	{
		Intent intent = getIntent();
		
		// The title is set only when an "rs" extra is present, because it needs the service id
		// from rs.
		if(intent.hasExtra("rs")){
			this.rs = (ModouRouterService)intent.getSerializableExtra("rs");
			if(null!=this.rs)this.ri = ModouRouterTable.findById(this.rs.getRouter());
			this.initTitle();
		}
		
		if(intent.hasExtra("package_id")){
			this.packageId = intent.getStringExtra("package_id");
		}
		
		if(intent.hasExtra("plugin_info")){
			this.plugInInfo = (AppInfo)intent.getSerializableExtra("plugin_info");
		}
		
		// The adapter is created here on every call, so initMessageList can only run after this
		// point.
		this.adapter = new MessageAdapter(context);
		if(null!=this.rs)this.adapter.setRouter(this.rs.getRouter());
		
		this.initMessageList();

	}
	
	private void initTitle()
	{
		try{
			// The service's original name is used as the title when it is non-empty; otherwise its
			// name is used. Lookup errors just leave the title unchanged.
			ModouService s = ModouServiceTable.findById(this.rs.getService());
			this.appName.setText(TextUtils.isEmpty(s.getOriginalName())?s.getName():s.getOriginalName());
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Refetches the config 500 ms later; used after a sub-page returns RESULT_OK.
	 */
	public void dataReload()
	{
		MessageCenter.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				initConfigData();
			}
		}, 500);

	}
	
	/**
	 * Menu entries of type COMMAND or VIEW are dispatched here; any other type does nothing.
	 */
	public void doAction(MenuItemDataItem item)
	{
		switch(item.getType())
		{
			case COMMAND:
				this.menuActionOfCommand(item);
				break;
			case VIEW:
				this.menuActionOfViewJump(item);
				break;
		}
	}
	
	private void menuActionOfCommand(MenuItemDataItem item)
	{
		Log.d(TAG, "this item is a COMMAND");
		// The action is looked up in dataMap by the item's action id and passed on, with the
		// package id and the item's text, to CommonUtil.executePluginCommand.
		PluginActionItem action = (PluginActionItem)dataMap.get(item.getAction());
		Log.d(TAG, String.format("command action -> id:%s,cmd:%s", action.getId(),action.getCmd()));
		CommonUtil.executePluginCommand(context, action, this.packageId, item.getText());
	}
	
	public void menuActionOfCommand(MenuItem item)
	{
		Log.d(TAG, "this item is a COMMAND");
		PluginActionItem action = (PluginActionItem)dataMap.get(item.getAction());
		Log.d(TAG, String.format("command action -> id:%s,cmd:%s", action.getId(),action.getCmd()));
		CommonUtil.executePluginCommand(context, action, this.packageId, item.getText());
	}
	
	public void menuActionOfViewJump(MenuItem item)
	{
		try{
			PluginConfig pc = (PluginConfig)dataMap.get("config");
			PluginView subView = (PluginView)dataMap.get(item.getViewid());
			// With a multi-config plugin, PluginMultiConfigActivity is opened; otherwise
			// PluginSubPageActivity is opened. Both return to onActivityResult with the shared
			// request code.
			Intent intent = new Intent(context,pc.isMulti_config()?PluginMultiConfigActivity_.class:PluginSubPageActivity_.class);
			intent.putExtra("subView", subView);
			intent.putExtra("package_id", this.packageId);
			// This MenuItem variant passes dataMap only to the single-config sub-page.
			if(!pc.isMulti_config())intent.putExtra("dataMap", (Serializable)dataMap);
			this.startActivityForResult(intent, PAGE_REFRESH_WHEN_SETTING_BY_SUB_PAGE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void menuActionOfViewJump(MenuItemDataItem item)
	{
		try{
			PluginConfig pc = (PluginConfig)dataMap.get("config");
			PluginView subView = (PluginView)dataMap.get(item.getViewid());
			Intent intent = new Intent(context,pc.isMulti_config()?PluginMultiConfigActivity_.class:PluginSubPageActivity_.class);
			intent.putExtra("subView", subView);
			intent.putExtra("package_id", this.packageId);
			// This MenuItemDataItem variant passes dataMap to either target activity.
			intent.putExtra("dataMap", (Serializable)dataMap);
			this.startActivityForResult(intent, PAGE_REFRESH_WHEN_SETTING_BY_SUB_PAGE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	
	
	/**
	 * Loads the stored messages for this router and service, binds them, then scrolls to the end.
	 * Nothing happens when rs is null.
	 */
	public void initMessageList()
	{
		try {
			if(null!=this.rs){
				this.smList = ModouServiceMessageTable.findMessagesByRouterAndService(this.rs.getRouter(), this.rs.getService());
				this.adapter.setDataList(this.smList);
				this.messageList.setAdapter(adapter);
				moveToTheLastOne();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void moveToTheLastOne()
	{
		// The scroll is posted 100 ms later, which gives the list time to take in the new data
		// first.
		MessageCenter.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				messageList.setSelection(smList.size()-1);
			}
		}, 100);
	}
	
	/**
	 * Passing null reloads the whole list from storage, as clearServiceMessageOperation does after
	 * deleting. A message passed in is appended to the list in memory.
	 */
	public void updateMessageList(ModouServiceMessage sm)
	{
		LogUtil.debug(TAG, "updateMessageList");
		try{
			if(sm==null)
				smList = ModouServiceMessageTable.findMessagesByRouterAndService(this.rs.getRouter(), this.rs.getService());
			else smList.add(sm);
			adapter.setDataList(smList);
			moveToTheLastOne();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**显示app当前信息*/
	public void addAppCurrentInfoMessage(String currentInfo)
	{
		try{
			JSONObject data = new JSONObject();
			data.put("message_title", appName.getText());
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_content", currentInfo);
			contents.put(0, contentItem);
			data.put("contents", contents);
			CommonUtil.addNewMessage(context, rs, data.toString(), 0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**显示指令执行失败信息*/
	public void addCommandExecuteFailureMessage(String currentAction)
	{
		try{
			JSONObject data = new JSONObject();
			data.put("message_title", currentAction);
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_content", String.format("%s：%s",currentAction,this.getResources().getString(R.string.tip_execute_failure)));
			contents.put(0, contentItem);
			data.put("contents", contents);
			CommonUtil.addNewMessage(context, rs, data.toString(), 0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**显示指令执行成功信息*/
	public void addCommandExecuteSuccessMessage(String currentAction)
	{
		try{
			JSONObject data = new JSONObject();
			data.put("message_title", currentAction);
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_content", String.format("%s：%s",currentAction,this.getResources().getString(R.string.tip_execute_success)));
			contents.put(0, contentItem);
			data.put("contents", contents);
			CommonUtil.addNewMessage(context, rs, data.toString(), 0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**显示配置设置失败信息*/
	public void addConfigSettingFailureMessage(String currentAction)
	{
		try{
			JSONObject data = new JSONObject();
			data.put("message_title", currentAction);
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_content", String.format("%s：%s",currentAction,this.getResources().getString(R.string.tip_execute_failure)));
			contents.put(0, contentItem);
			data.put("contents", contents);
			CommonUtil.addNewMessage(context, rs, data.toString(), 0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**显示配置设置成功信息*/
	public void addConfigSettingSuccessMessage(String currentAction,JSONObject result)
	{
		try{
			JSONObject data = new JSONObject();
			data.put("message_title", currentAction);
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			StringBuilder sb = new StringBuilder();
			sb.append(String.format("%s：%s",currentAction,this.getResources().getString(R.string.tip_execute_success))).append("\n");
			// Every key of result must map to an object with "name" and "value". For example,
			// {"k":{"name":"Mode","value":"true"}} adds the line "Mode：是" under the success line.
			JSONArray nameArr = result.names();
			for(int i=0;i<nameArr.length();i++)
			{
				JSONObject item = result.getJSONObject(nameArr.getString(i));
				String value = item.getString("value");
				if(value.equals("true"))value="是";
				else if(value.equals("false"))value="否";
				sb.append(String.format("%s：%s", item.getString("name"),value)).append("\n");
			}
			// Removes the last newline, so the content ends with the last name/value line.
			if(sb.length()>0)sb.setLength(sb.length()-1);
			contentItem.put("content_content", sb);
			contents.put(0, contentItem);
			data.put("contents", contents);
			CommonUtil.addNewMessage(context, rs, data.toString(), 0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**清空某个插件某项服务的消息*/
	public void clearServiceMessageOperation()
	{
		try{
			// Deletes every stored message for this router and service, then reloads the now-empty
			// list.
			ModouServiceMessageTable.deleteMessage(this.rs.getRouter(), this.rs.getService());
			CommonUtil.showCustomToast(context, true, this.getResources().getString(R.string.success_data_clear));
			updateMessageList(null);
		}catch(Exception e){
			e.printStackTrace();
			LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed sub-pages leave the data as it is.
		if(resultCode==RESULT_OK){
			if(requestCode==PAGE_REFRESH_WHEN_SETTING_BY_SUB_PAGE)
			{
				this.dataReload();
			}
		}
	}
	
}
