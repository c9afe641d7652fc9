/*
 * Drives a per-router status screen that shows a chat-like list of stored service messages and,
 * for a Matrix-type router the phone is on, a bottom action menu. After the views are bound, a
 * delayed task loads the router service from the launching Intent, looks up the router record,
 * sets up the menu and fills the list from ModouServiceMessageTable. Menu picks go through
 * doAction, which either opens another screen or starts a background task. Those tasks call back
 * into the public add*Message methods, which build a JSON message with the same layout
 * (message_title, contents, optional actions) and hand it to CommonUtil.addNewMessage. Most
 * methods use the shared rs field, so they depend on initRouterService having run first.
 */
package com.gallarel.luyoubao;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gallarel.luyoubao.adapter.MessageAdapter;
import com.gallarel.luyoubao.background.ConnectedDevicesThread;
import com.gallarel.luyoubao.background.MatrixIsInternetAvailableTask;
import com.gallarel.luyoubao.background.MatrixLanInfoGetTask;
import com.gallarel.luyoubao.background.MatrixLogReportTask;
import com.gallarel.luyoubao.background.MatrixRouterRebootTask;
import com.gallarel.luyoubao.background.MatrixStartWpsTask;
import com.gallarel.luyoubao.background.MatrixWanInfoGetThread;
import com.gallarel.luyoubao.background.MatrixWifiInfoGetThread;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.db.ModouServiceMessageTable;
import com.gallarel.luyoubao.enumeration.RouterType;
import com.gallarel.luyoubao.model.CustomDns;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.model.MatrixLanInfo;
import com.gallarel.luyoubao.model.MatrixWanInfo;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.model.ModouRouterService;
import com.gallarel.luyoubao.model.ModouServiceMessage;
import com.gallarel.luyoubao.model.WifiInfo2G;
import com.gallarel.luyoubao.model.WifiInfo5G;
import com.gallarel.luyoubao.util.CommonConsts;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.gallarel.luyoubao.widget.BottomAreaMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_router_status_activity)
public class RouterStatusActivity extends BasicActivity{
	
	private static final String TAG = "RouterStatusActivity";

	@ViewById(R.id.m_status_bar)LinearLayout statusBar;
	@ViewById(R.id.btn_clear) LinearLayout btnClear;
	@ViewById(R.id.message_list) ListView messageList;
	@ViewById(R.id.bottom_actions_area) BottomAreaMenu menu;
	
	/**
	 * Created once in initMessageList and reused, so later refreshes only swap its data list.
	 */
	private MessageAdapter adapter;
	/**
	 * Router record looked up by the service's router id; stays null if the Intent extra is
	 * missing or the lookup throws.
	 */
	private ModouRouter ri;
	/**
	 * Router service passed in as the serializable "rs" extra; it keys every message read, write
	 * and delete on this screen.
	 */
	private ModouRouterService rs;
	/**
	 * In-memory copy of the shown messages; it is either reloaded from the table or has single
	 * messages appended in updateMessageList.
	 */
	private List<ModouServiceMessage> smList;
	
	/**
	 * Static handle to the running instance, set in initData.
	 */
	public static Context ROUTER_STATUS_CONTEXT;
	
	public BottomAreaMenu getMenu() {
		return menu;
	}

	@Click(R.id.title_bar_left_part)
	void doBack(){
		finish();
	}
	
	
	@Click(R.id.btn_clear)
	void doClear(){
		CommonUtil.showClearMessageAlert(context);
	}
	
	/**
	 * Runs the setup 300 ms later through MessageCenter instead of at once. The three steps must
	 * stay in this order: initOperations needs ri and initMessageList needs rs, and both are
	 * filled in by initRouterService. If that fails, both later steps see null and do nothing.
	 */
	@AfterViews
	void initData(){
		CommonUtil.setStatusBarTintColor(this);
		ROUTER_STATUS_CONTEXT = this;
		MessageCenter.getInstance().postDelayed(new Runnable(){
			@Override
			public void run(){
				initRouterService();
				initOperations();
				initMessageList();
			}
		}, 300);
	}

	/**
	 * Decides whether the action menu is shown. With ri null nothing is changed. The menu shows
	 * only when the phone's current BSSID matches one of the router's MACs and the stored router
	 * type parses to TYPE_MATRIX. In every other case it is hidden.
	 */
	private void initOperations(){
		if(ri!=null){
			if(!isCurrentRouter()){  //hide bottom area if the phone is not connected to this router
				hideBottomArea();
			}else{
				if(RouterType.TYPE_MATRIX.equals(RouterType.valueOf(ri.getRouterType()))){
					menu.setVisibility(View.VISIBLE);
					// Bottom padding of 50 dp keeps the last message from sitting under the
					// now-visible menu; hideBottomArea resets it to 0.
					messageList.setPadding(0, 0, 0, (int)CommonUtil.dp2px(context, 50));
					menu.setData(CommonConsts.MATRIX_STATE_ACTIONS);
				}else{  //hide bottom area if current router is not equal matrix 
					hideBottomArea();
				}
			}
		}
	}
	
	private void hideBottomArea(){
		menu.setVisibility(View.GONE);
		messageList.setPadding(0, 0, 0, 0);
	}
	
	/**
	 * True when the BSSID of the Wi-Fi the phone is on equals either the 2.4G or the 5G MAC stored
	 * for the router. The 2.4G MAC is checked first.
	 */
	private boolean isCurrentRouter(){
		return ri.getMac2G().equals(CommonUtil.getBssid(context)) || ri.getMac5G().equals(CommonUtil.getBssid(context));
	}
	
	/**
	 * Reloads all messages for this router and service from the table, attaches them to the reused
	 * adapter and scrolls to the newest one. It does nothing while rs is null, so it is a safe
	 * no-op if the Intent carried no service.
	 */
	@SuppressWarnings("unchecked")
	public void initMessageList(){
		if(rs!=null){
			if(adapter==null){
				adapter = new MessageAdapter(context);
			}
			smList =  ModouServiceMessageTable.findMessagesByRouterAndService(rs.getRouter(), rs.getService());
			adapter.setRouter(rs.getRouter());
			adapter.setDataList(smList);
			messageList.setAdapter(adapter);
			// The scroll is posted with a delay (see moveToTheLastOne) so it runs after the
			// adapter change has been applied.
			moveToTheLastOne();
		}
	}
	
	/**
	 * Any exception, such as a missing extra making rs null, is caught and printed. rs and ri then
	 * stay at whatever was assigned before the failure.
	 */
	private void initRouterService(){
		try{
			rs = (ModouRouterService)this.getIntent().getSerializableExtra("rs");
			ri = ModouRouterTable.findById(rs.getRouter());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps a menu label back to its handler by comparing it to localized string resources, so the
	 * labels in CommonConsts.MATRIX_STATE_ACTIONS must match these strings exactly. A label that
	 * matches none is ignored.
	 */
	public void doAction(String action){
		if(getResources().getString(R.string.action_item_connected_devices).equals(action)){
			doConnectedDevicesAction();
		}else if(getResources().getString(R.string.action_item_wan_info).equals(action)){
			doWanInfoAction();
		}else if(getResources().getString(R.string.action_item_lan_info).equals(action)){
			doLanInfoAction();
		}else if(getResources().getString(R.string.action_item_wifi_info).equals(action)){
			doWifiInfoAction();
		}else if(getResources().getString(R.string.action_item_reboot).equals(action)){
			doRebootAction();
		}else if(getResources().getString(R.string.action_item_rom_upgrade).equals(action)){
			doRomUpgradeAction();
		}else if(getResources().getString(R.string.action_item_start_wps).equals(action)){
			doStartWps();
		}else if(getResources().getString(R.string.action_item_qos).equals(action)){
			doSmartQos();
		}else if(getResources().getString(R.string.action_item_log_report).equals(action)){
			doLogReport();
		}
	}
	
	/**
	 * Does not send anything yet. It posts a confirm/cancel message whose CONFIRM_LOG_REPORT
	 * action later leads to dispathLogReport.
	 */
	private void doLogReport(){
		try{
			JSONObject data = new JSONObject();
			data.put("message_title",getResources().getString(R.string.action_item_log_report));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_content",getResources().getString(R.string.content_content_log_report));
		    contents.put(0, contentItem);
			data.put("contents", contents);
			JSONArray actions = new JSONArray();
			JSONObject actionsItem = new JSONObject();
			actionsItem.put("action_name", "CONFIRM_LOG_REPORT");
			actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("CONFIRM_LOG_REPORT"));
			// JSONArray.put at index 1 on an empty array pads index 0 with null. The put at index
			// 0 below then replaces that slot, so the final order is cancel, then confirm.
			actions.put(1, actionsItem);
			actionsItem = new JSONObject();
			actionsItem.put("action_name", "CANCEL_LOG_REPORT");
			actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("CANCEL_LOG_REPORT"));
			actions.put(0, actionsItem);
			data.put("actions", actions);
			CommonUtil.addNewMessage(context, rs, data.toString(),0);
		}catch(Exception e){
			e.printStackTrace();				
		}
	}
	
	private void doSmartQos() {
		Intent intent = new Intent(RouterStatusActivity.this,QosActivity_.class);
		startActivity(intent);
	}

	/**
	 * Like doLogReport, it only posts a confirmation message. The actual WPS request is
	 * doStartWpsTask, reached through the CONFIRM_START_WPS action.
	 */
	private void doStartWps() {
		LogUtil.debug(TAG,"start wps");
		try{
			JSONObject data = new JSONObject();
			data.put("message_title",getResources().getString(R.string.action_item_start_wps));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_content",getResources().getString(R.string.content_content_wps));
		    contents.put(0, contentItem);
			data.put("contents", contents);
			JSONArray actions = new JSONArray();
			JSONObject actionsItem = new JSONObject();
			actionsItem.put("action_name", "CONFIRM_START_WPS");
			actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("CONFIRM_START_WPS"));
			// Same index trick as in doLogReport: index 0 is padded with null here and filled with
			// the cancel item next, giving cancel then confirm.
			actions.put(1, actionsItem);
			actionsItem = new JSONObject();
			actionsItem.put("action_name", "CANCEL_START_WPS");
			actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("CANCEL_START_WPS"));
			actions.put(0, actionsItem);
			data.put("actions", actions);
			CommonUtil.addNewMessage(context, rs, data.toString(),0);
		}catch(Exception e){
			e.printStackTrace();				
		}
	}

	/**
	 * Chooses the upgrade screen from the router record's ROM info. If version or channel is
	 * empty, the SDK upgrade screen opens. If the helper reports the version as older than 1.1.26,
	 * the SDK screen also opens. Otherwise the OP management screen opens. For example, a record
	 * with channel set and version "1.1.25" goes to the SDK screen. Any failure, such as a null
	 * record, is caught and no screen opens.
	 */
	private void doRomUpgradeAction() {
		try{
			ModouRouter mr = ModouRouterTable.findById(rs.getRouter());
			String version = mr.getRomVersion();
			String channel = mr.getRomChannel();
			if(TextUtils.isEmpty(version) || TextUtils.isEmpty(channel)){
				jumpToSdkUpgrade();
			}else{
				if(CommonUtil.versionSmallerThanComparedVersion(version, "1.1.26")){
					jumpToSdkUpgrade();
				}else{
					jumpToOpUpgrade();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the same router service on as "rs" so the next screen works on the same router and
	 * service.
	 */
	private void jumpToOpUpgrade(){
		LogUtil.debug(TAG,"do op upgrade");
		Intent intent = new Intent(RouterStatusActivity.this,OPVersionManagementActivity2_.class);
		intent.putExtra("rs", rs);
		startActivity(intent);
	}
	
	private void jumpToSdkUpgrade(){
		LogUtil.debug(TAG,"do sdk upgrade");
		Intent intent = new Intent(RouterStatusActivity.this,VersionManagementActivity.class);
		intent.putExtra("rs", rs);
		startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	private void doRebootAction() {
		LogUtil.debug(TAG,"doReboot");
		try{
			JSONObject data = new JSONObject();
			data.put("message_title",getResources().getString(R.string.action_item_reboot));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_content",getResources().getString(R.string.content_content_reboot));
		    contents.put(0, contentItem);
			data.put("contents", contents);
			JSONArray actions = new JSONArray();
			JSONObject actionsItem = new JSONObject();
			actionsItem.put("action_name", "CANCEL_REBOOT");
			actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("CANCEL_REBOOT"));
			actions.put(0, actionsItem);
			actionsItem = new JSONObject();
			actionsItem.put("action_name", "CONFIRM_REBOOT");
			actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("CONFIRM_REBOOT"));
			// Here cancel is put first at index 0 and confirm at index 1, which gives the same
			// cancel-then-confirm order as the other confirmation messages.
			actions.put(1, actionsItem);
			data.put("actions", actions);
			CommonUtil.addNewMessage(context, rs, data.toString(),0);
		}catch(Exception e){
			e.printStackTrace();				
		}
	}

	/**
	 * Shows the menu's loading layout before starting the fetch thread; the result comes back
	 * through addWifiMessage.
	 */
	private void doWifiInfoAction() {
		menu.getLoadingLayout().setVisibility(View.VISIBLE);
		MatrixWifiInfoGetThread task = new MatrixWifiInfoGetThread(context);
		task.start();
	}

	/**
	 * Starts the LAN info task without a loading indicator; its result is shown by addLanMessage.
	 */
	private void doLanInfoAction() {
		MatrixLanInfoGetTask task = new MatrixLanInfoGetTask(context);
		task.execute();
	}

	/**
	 * Checks internet access first rather than reading WAN info directly. The task's result code
	 * is handled by doIsInternetAvailableCheckNext.
	 */
	private void doWanInfoAction() {
		MatrixIsInternetAvailableTask task = new MatrixIsInternetAvailableTask(context);
		task.execute();
	}

	/**
	 * Shows the loading layout, which addDeviceMessage hides again when the thread reports back.
	 */
	private void doConnectedDevicesAction() {
		menu.getLoadingLayout().setVisibility(View.VISIBLE);
		ConnectedDevicesThread task = new ConnectedDevicesThread(context);
		task.start();
	}
	
	/**
	 * Builds the connected-devices message from the reported list. Devices with connect type 1
	 * count as cable and all others as wireless. Wireless and cable each get their own contents
	 * entry with a count in the title. The loading layout is hidden first, so it is cleared even
	 * if building the JSON then fails.
	 */
	public void addDeviceMessage(List<DeviceInfo> infoList){
		try{
			menu.getLoadingLayout().setVisibility(View.GONE);
			List<DeviceInfo> cables = new ArrayList<DeviceInfo>();
			List<DeviceInfo> wifis  = new ArrayList<DeviceInfo>();
			for(DeviceInfo item : infoList){
				if(item.getConnectType()==1){
					cables.add(item);
				}else{
					wifis.add(item);
				}
			}
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.action_item_connected_devices));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", String.format(getResources().getString(R.string.content_title_wifi_count), wifis.size()));
			StringBuilder sb = new StringBuilder();
			if(wifis.size()>0){
				int times;
				// At most five wireless devices are listed by name. For example, 7 devices give
				// entries 1 to 5 plus one "more devices" line, while the title still shows 7.
				if(wifis.size()>5){
					times = 5;
				}else{
					times = wifis.size();
				}
				for(int i=0;i<times;i++){
					sb.append(getResources().getString(R.string.content_content_device_prefix)).append(i+1).append("：");
					sb.append(TextUtils.isEmpty(wifis.get(i).getCnName())?"":wifis.get(i).getCnName().trim());
					// Nickname is trimmed without a null check, unlike the cnName just above it,
					// which falls back to an empty string.
					sb.append("\t ").append(wifis.get(i).getNickname().trim());
					sb.append("\n");
				}
				if(wifis.size()>5){
					sb.append(getResources().getString(R.string.content_content_more_devices));
					sb.append("\n");
				}
				// Removes the final "\n". Every branch that reaches this line has appended at
				// least one line ending in a newline.
				sb.setLength(sb.length()-1);
			}
			contentItem.put("content_content",sb.toString());
			contents.put(0, contentItem);
			//cable
			contentItem = new JSONObject();
			contentItem.put("content_title", String.format(getResources().getString(R.string.content_title_line_count), cables.size()));
			// Reuses the builder for the cable entry. Unlike the wireless list, cable devices are
			// all listed, with no cap and no trimming of names.
			sb.setLength(0);
			if(cables.size()>0){
				for(int i=0;i<cables.size();i++){
					sb.append(getResources().getString(R.string.content_content_device_prefix)).append(i+1).append(":");
					sb.append(TextUtils.isEmpty(cables.get(i).getCnName())?"":cables.get(i).getCnName());
					sb.append("\t ").append(cables.get(i).getNickname());
					sb.append("\n");
				}
				// Always true inside the enclosing check; it removes the trailing newline of the
				// last cable line.
				if(cables.size()>0){
					sb.setLength(sb.length()-1);
				}
			}
			contentItem.put("content_content",sb.toString());
			contents.put(1, contentItem);
			data.put("contents", contents);
			JSONArray actions = new JSONArray();
			JSONObject actionsItem = new JSONObject();
			// The single action lets the user open the full device list from this message.
			actionsItem.put("action_name", "SHOW_CONNECTED_DEVICES");
			actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("SHOW_CONNECTED_DEVICES"));
			actions.put(0, actionsItem);
			data.put("actions", actions);
			CommonUtil.addNewMessage(context, rs, data.toString(),0);
		}catch(Exception e){
			e.printStackTrace();		
		}
	}
	
	/**
	 * Passing null reloads the whole list from the table, which is used after a clear. A non-null
	 * message is appended to the in-memory list without a reload. In both cases the adapter gets
	 * the list again and the view scrolls to the end.
	 */
	public void updateMessageList(ModouServiceMessage sm){
		LogUtil.debug(TAG,"updateMessageList");
		if(sm == null){
			// smList is replaced here, so any earlier reference to the old list no longer matches
			// what is shown.
			smList = ModouServiceMessageTable.findMessagesByRouterAndService(rs.getRouter(), rs.getService());
			adapter.setDataList(smList);
		}else{
			smList.add(sm);
			adapter.setDataList(smList);
		}
		moveToTheLastOne();
	}
	
	/**
	 * Waits 100 ms before selecting the last row, so the selection runs after the adapter update
	 * has reached the ListView. smList is read when the runnable runs, not when it is posted.
	 */
	private void moveToTheLastOne(){
		MessageCenter.getInstance().postDelayed(new Runnable(){
			@Override
			public void run(){
				messageList.setSelection(smList.size()-1);
			}
		},100);
	}
	
	
	/**
	 * Deletes every stored message for this router and service, shows a success toast, then
	 * reloads the now-empty list through updateMessageList(null). If the delete throws, the toast
	 * and the reload are skipped and the full exception text is logged.
	 */
	public void clearServiceMessageOperation(){
		try{
			ModouServiceMessageTable.deleteMessage(rs.getRouter(),rs.getService());
			CommonUtil.showCustomToast(context, true, getResources().getString(R.string.success_data_clear));
			updateMessageList(null);
		} catch(Exception e){
			e.printStackTrace();
			LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
		}
	}
	
	/**
	 * Handles the code returned by the internet check. A result of 0 means online and fetches WAN
	 * details on a thread with the loading layout shown. A result of 403 posts a login prompt. Any
	 * other value posts a "WAN not connected" message that offers the WAN settings action.
	 */
	public void doIsInternetAvailableCheckNext(Integer result) {
		if(result==0){
			this.getMenu().getLoadingLayout().setVisibility(View.VISIBLE);
			MatrixWanInfoGetThread task = new MatrixWanInfoGetThread(context);
			task.start();;
		}else if(result==403){
			addNeedLoginMessage();
		}else{
			this.addWanNotConnectedMessage();
		}	
	}
	
	/**
	 * Offers only SETTING_WAN_INFO, so the user can go straight to fixing the WAN setup.
	 */
	private void addWanNotConnectedMessage(){
		try{
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.action_item_wan_info));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title",getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", getResources().getString(R.string.content_content_wan_not_connected));
			contents.put(0, contentItem);
			data.put("contents", contents);
			JSONArray actions = new JSONArray();
			JSONObject actionsItem = new JSONObject();
			actionsItem.put("action_name", "SETTING_WAN_INFO");
			actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("SETTING_WAN_INFO"));
			actions.put(0, actionsItem);
			data.put("actions", actions);
			CommonUtil.addNewMessage(context, rs, data.toString(),0);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	/**
	 * Posts a login-needed tip and reloads the list, then tries a silent login one second later.
	 * The router record is loaded now and captured as final for the delayed runnable, so the login
	 * uses the record as it was when the prompt was posted.
	 */
	public void addNeedLoginMessage(){
		try{
			JSONObject data = new JSONObject();
			data.put("message_title",getResources().getString(R.string.message_title_login));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", getResources().getString(R.string.content_content_login));
			contents.put(0, contentItem);
			data.put("contents", contents);
			CommonUtil.addNewMessage(context, rs, data.toString(),0);
			initMessageList();
			final ModouRouter mr = ModouRouterTable.findById(rs.getRouter());
			MessageCenter.getInstance().postDelayed(new Runnable(){
				@Override
				public void run(){
					CommonUtil.silenceLogin(context,mr);
				}
			},1000);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	/**
	 * Failure tip for a Wi-Fi settings change, with no actions attached.
	 */
	public void addEditWifiInfoFailueResultMessage(){
		try{
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_wifi_setting));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title",getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", getResources().getString(R.string.content_content_wifi_setting_failure));
			contents.put(0, contentItem);
			data.put("contents", contents);
			CommonUtil.addNewMessage(context, rs, data.toString(),0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the "2g" and "5g" JSON objects from the settings result into model objects and posts
	 * the summary. A missing "password" key becomes an empty string. Any other missing key, or a
	 * wrong type, throws JSONException, which is caught, and no message is posted.
	 */
	public void addEditWifiInfoSuccessResultMessage(Map<String, Object> wifiInfo){
		try{
			JSONObject obj2g = (JSONObject)wifiInfo.get("2g");
			JSONObject obj5g = (JSONObject)wifiInfo.get("5g");
			WifiInfo2G g2 = new WifiInfo2G();
			g2.setEnabled(obj2g.getBoolean("enabled"));
			g2.setSsid(obj2g.getString("ssid"));
			g2.setSecurity_mode(obj2g.getString("security_mode"));
			g2.setPassword((!obj2g.has("password"))?"":obj2g.getString("password"));
			WifiInfo5G g5 = new WifiInfo5G();
			g5.setEnabled(obj5g.getBoolean("enabled"));
			g5.setSame_as_2g(obj5g.getBoolean("same_as_2g"));
			g5.setSsid(obj5g.getString("ssid"));
			g5.setPassword((!obj5g.has("password"))?"":obj5g.getString("password"));
			g5.setSecurity_mode(obj5g.getString("security_mode"));
			this.addWifiSettingResultMessage(g2, g5);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Formats a Wi-Fi change summary with one contents entry per band. For each band the on/off
	 * state is always shown. SSID and password are added only when the band is enabled. A security
	 * mode of "Disable" shows a no-password label instead of the password. For 5G with same_as_2g
	 * set, only that flag is shown instead of its own SSID and password.
	 */
	private void addWifiSettingResultMessage(WifiInfo2G info2g,WifiInfo5G info5g){
		if(info2g!=null || info5g!=null){
			try{
				JSONObject data = new JSONObject();
				data.put("message_title", getResources().getString(R.string.message_title_wifi_setting));
				JSONArray contents = new JSONArray();
				JSONObject contentItem = new JSONObject();
				contentItem.put("content_title", "2.4G");
				StringBuilder sb = new StringBuilder();
				sb.append("状态:").append(info2g.isEnabled()?"开启":"关闭");
				if(info2g.isEnabled()){
					sb.append("\n");
					sb.append("无线名称:").append(info2g.getSsid()).append("\n");
					sb.append("无线密码:").append("Disable".equals(info2g.getSecurity_mode())?"无密码":info2g.getPassword());
				}
				contentItem.put("content_content", sb.toString());
				contents.put(0, contentItem);
				//5g
				contentItem = new JSONObject();
				contentItem.put("content_title", "5G");
				sb.setLength(0);
				sb.append("状态:").append(info5g.isEnabled()?"开启":"关闭");
				if(info5g.isEnabled()){
					sb.append("\n");
					if(info5g.isSame_as_2g()){
						sb.append("应用与2.4G相同的设置:是").append("\n");
					}else{
						sb.append("无线名称:").append(info5g.getSsid()).append("\n");
						sb.append("无线密码:").append("Disable".equals(info5g.getSecurity_mode())?"无密码":info5g.getPassword());
					}
				}				
				contentItem.put("content_content", sb.toString());
				contents.put(1, contentItem);
				data.put("contents", contents);
				CommonUtil.addNewMessage(context, rs, data.toString(),0);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Failure tip for a WAN settings change, with no actions attached.
	 */
	public void addEditWanInfoResultFailureMessage(){
		try{
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_wan_setting));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", getResources().getString(R.string.content_content_wan_setting_failure));
			contents.put(0, contentItem);
			data.put("contents", contents);
			CommonUtil.addNewMessage(context, rs, data.toString(),0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Success tip whose body text comes from formatWanSettingSuccessMessage.
	 */
	public void addEditWanInfoResultSuccessMessage(Map<String, String> wanInfo,Map<String, String> customDnsMap){
		try{
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_wan_setting));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", formatWanSettingSuccessMessage(wanInfo, customDnsMap));
			contents.put(0, contentItem);
			data.put("contents", contents);
			CommonUtil.addNewMessage(context, rs, data.toString(),0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds the body text from the saved WAN settings. DHCP shows only the connection mode. PPPOE
	 * adds account and password. STATIC adds IP, mask, gateway and both DNS servers. Any other
	 * type produces an empty string, because the custom DNS part below also only applies to DHCP
	 * and PPPOE.
	 */
	private String formatWanSettingSuccessMessage(Map<String, String> wanInfo,Map<String, String> customDnsMap){
		StringBuilder sb = new StringBuilder();
		if(wanInfo.get("type").equals("DHCP")){
			sb.append("上网方式：自动连接");
		}else if(wanInfo.get("type").equals("PPPOE")){
			sb.append("上网方式：手动拨号").append("\n");
			sb.append("上网账号：").append(wanInfo.get("account")).append("\n");
			sb.append("上网密码：").append(wanInfo.get("password"));
		}else if(wanInfo.get("type").equals("STATIC")){
			sb.append("上网方式：固定IP").append("\n");
			sb.append("IP地址：").append(wanInfo.get("ip")).append("\n");
			sb.append("子网掩码：").append(wanInfo.get("mask")).append("\n");
			sb.append("网关地址：").append(wanInfo.get("gateway")).append("\n");
			sb.append("DNS1：").append(wanInfo.get("dns1")).append("\n");
			sb.append("DNS2：").append(wanInfo.get("dns2"));
		}
		// For DHCP and PPPOE, custom DNS counts as on when at least one of dns1 and dns2 is
		// non-empty. For example, dns1 set and dns2 empty shows on, with a blank DNS2 line. A null
		// map is shown as off.
		if(wanInfo.get("type").equals("DHCP") || wanInfo.get("type").equals("PPPOE")){
			if(customDnsMap!=null){
				boolean flag;
				if(TextUtils.isEmpty(customDnsMap.get("dns1")) && TextUtils.isEmpty(customDnsMap.get("dns2")))
					flag = false;
				else
					flag = true;
				sb.append("\n").append(String.format("自定义DNS：%s", flag?"开启":"关闭"));
				if(flag){
					sb.append("\n").append("DNS1：").append(TextUtils.isEmpty(customDnsMap.get("dns1"))?"":customDnsMap.get("dns1"));
					sb.append("\n").append("DNS2：").append(TextUtils.isEmpty(customDnsMap.get("dns2"))?"":customDnsMap.get("dns2"));
				}
			}else{
				sb.append("\n").append("自定义DNS：关闭");
			}
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	public void addApStatusChangeMessage(String content){
		try{
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_wan_setting));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", content);
			contents.put(0, contentItem);
			data.put("contents", contents);
			CommonUtil.addNewMessage(context, rs, data.toString(),0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void addApConnectMessage(String content){
		try{
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_wan_setting));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", content);
			contents.put(0, contentItem);
			data.put("contents", contents);
			CommonUtil.addNewMessage(context, rs, data.toString(),0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void addWanMessage(MatrixWanInfo result){
		if(result!=null){
			try{
				JSONObject data = new JSONObject();
				data.put("message_title", getResources().getString(R.string.action_item_wan_info));
				JSONArray contents = new JSONArray();
				JSONObject contentItem = new JSONObject();
				StringBuilder sb = new StringBuilder();
				//如果是pppoe，则展示账号和密码信息
				if(result.getType().equals("PPPOE")){
					sb.append("上网方式：").append("拨号连接").append("\n");
					sb.append("账号：").append(result.getAccount()).append("\n");
					sb.append("密码：").append(result.getPassword()).append("\n");
				}else if(result.getType().equals("DHCP")){
					if(!TextUtils.isEmpty(result.getConnect_type()) && result.getConnect_type().equals("AP_CLIENT")){
						sb.append("上网方式：").append("无线中继").append("\n");
					}else{
						sb.append("上网方式：").append("自动连接").append("\n");
					}
				}else if(result.getType().equals("STATIC")){
					sb.append("上网方式：").append("固定IP").append("\n");
				}
				sb.append("IP地址：").append(result.getIp()).append("\n");
				sb.append("子网掩码：").append(result.getMask()).append("\n");
				sb.append("路由器网关：").append(TextUtils.isEmpty(result.getGateway())?"":result.getGateway()).append("\n");
				sb.append("DNS1：").append(result.getDns1()).append("\n");
				sb.append("DNS2：").append(result.getDns2());
				if(result.getType().equals("DHCP") || result.getType().equals("PPPOE")){
					if(result.getCustomDns()!=null){
						CustomDns customDns = result.getCustomDns();
						boolean flag;
						if(TextUtils.isEmpty(customDns.getDns1()) && TextUtils.isEmpty(customDns.getDns2()))
							flag = false;
						else
							flag = true;
						sb.append("\n").append(String.format("自定义DNS：%s", flag?"开启":"关闭"));
						if(flag){
							sb.append("\n").append("DNS1：").append(TextUtils.isEmpty(customDns.getDns1())?"":customDns.getDns1());
							sb.append("\n").append("DNS2：").append(TextUtils.isEmpty(customDns.getDns2())?"":customDns.getDns2());
						}
					}else{
						sb.append("\n").append("自定义DNS：关闭");
					}
				}
				contentItem.put("content_content",sb.toString());
				contents.put(0, contentItem);
				data.put("contents", contents);
				JSONArray actions = new JSONArray();
				JSONObject actionsItem = new JSONObject();
				// Lets the user open WAN settings directly from the info message.
				actionsItem.put("action_name", "SETTING_WAN_INFO");
				actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("SETTING_WAN_INFO"));
				actions.put(0, actionsItem);
				data.put("actions", actions);
				CommonUtil.addNewMessage(context, rs, data.toString(),0);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Failure tip for a LAN settings change, with no actions attached.
	 */
	public void addEditLanInfoFailureResultMessage(){
		try{
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_lan_setting));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", getResources().getString(R.string.content_content_lan_setting_failure));
			contents.put(0, contentItem);
			data.put("contents", contents);
			CommonUtil.addNewMessage(context, rs, data.toString(),0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Success tip whose body text comes from formatLanSettingSuccessMessage.
	 */
	public void addEditLanInfoResultSuccessMessage(Map<String, Object> lanInfo){
		try{
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_lan_setting));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", formatLanSettingSuccessMessage(lanInfo));
			contents.put(0, contentItem);
			data.put("contents", contents);
			CommonUtil.addNewMessage(context, rs, data.toString(),0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists the saved LAN IP and mask, then the DHCP state. The address pool start and end are
	 * added only when DHCP is on. The "dhcp_enabled" value is cast to Boolean and auto-unboxed, so
	 * it must be present as a Boolean.
	 */
	private String formatLanSettingSuccessMessage(Map<String, Object> lanInfo){
		StringBuilder sb = new StringBuilder();
		sb.append("IP地址：").append(lanInfo.get("ip")).append("\n");
		sb.append("子网掩码：").append(lanInfo.get("net_mask")).append("\n");
		boolean dhcpEnable = (Boolean)lanInfo.get("dhcp_enabled");
		sb.append("DHCP服务器：").append(dhcpEnable?"开启":"关闭");
        if(dhcpEnable){
        	sb.append("\n");
        	sb.append("IP地址开始段：").append(lanInfo.get("ipaddr_start")).append("\n");
        	sb.append("IP地址结束段：").append(lanInfo.get("ipaddr_end"));
        }
        return sb.toString();
	}
	
	/**
	 * Same layout as the LAN settings summary, except that the gateway is added as well when DHCP
	 * is on. It attaches the SETTING_LAN_INFO action. A null result posts nothing.
	 */
	public void addLanMessage(MatrixLanInfo result){
		if(result!=null){
			try{
				JSONObject data = new JSONObject();
				data.put("message_title", getResources().getString(R.string.action_item_lan_info));
				JSONArray contents = new JSONArray();
				JSONObject contentItem = new JSONObject();
				StringBuilder sb = new StringBuilder();
				sb.append("IP地址：").append(result.getIp()).append("\n");
				sb.append("子网掩码：").append(result.getNetMask()).append("\n");
				boolean dhcpEnable = result.isDhchEnable();
				sb.append("DHCP服务器：").append(dhcpEnable?"开启":"关闭");
		        if(dhcpEnable){
		        	sb.append("\n");
		        	sb.append("IP地址开始段：").append(result.getIpaddrStart()).append("\n");
		        	sb.append("IP地址结束段：").append(result.getIpaddrEnd()).append("\n");
		        	sb.append("网关：").append(result.getGateWay());
		        }
				contentItem.put("content_content", sb.toString());
				contents.put(0, contentItem);
				data.put("contents", contents);
				JSONArray actions = new JSONArray();
				JSONObject actionsItem = new JSONObject();
				actionsItem.put("action_name", "SETTING_LAN_INFO");
				actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("SETTING_LAN_INFO"));
				actions.put(0, actionsItem);
				data.put("actions", actions);
				CommonUtil.addNewMessage(context, rs, data.toString(),0);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void addWifiMessage(WifiInfo2G info2g,WifiInfo5G info5g){
		if(info2g!=null || info5g!=null){
			try{
				JSONObject data = new JSONObject();
				data.put("message_title", getResources().getString(R.string.action_item_wifi_info));
				JSONArray contents = new JSONArray();
				JSONObject contentItem = new JSONObject();
				contentItem.put("content_title", "2.4G");
				StringBuilder sb = new StringBuilder();
				sb.append("状态：").append(info2g.isEnabled()?"开启":"关闭");
				if(info2g.isEnabled()){
					sb.append("\n");
					sb.append("无线名称：").append(info2g.getSsid()).append("\n");
					sb.append("连接密码：").append("Disable".equals(info2g.getSecurity_mode())?"无密码":info2g.getPassword());
				}				
				contentItem.put("content_content", sb.toString());
				contents.put(0, contentItem);
				//5g
				contentItem = new JSONObject();
				contentItem.put("content_title", "5G");
				sb.setLength(0);
				sb.append("状态：").append(info5g.isEnabled()?"开启":"关闭");
				if(info5g.isEnabled()){
					sb.append("\n");
					if(info5g.isSame_as_2g()){
						sb.append("应用与2.4G相同的设置：是").append("\n");
					}else{
						sb.append("无线名称：").append(info5g.getSsid()).append("\n");
						sb.append("连接密码：").append("Disable".equals(info5g.getSecurity_mode())?"无密码":info5g.getPassword());
					}
				}				
				contentItem.put("content_content", sb.toString());
				contents.put(1, contentItem);
				data.put("contents", contents);
				JSONArray actions = new JSONArray();
				JSONObject actionsItem = new JSONObject();
				actionsItem.put("action_name", "SETTING_WIFI_INFO");
				actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("SETTING_WIFI_INFO"));
				actions.put(0, actionsItem);
				data.put("actions", actions);
				CommonUtil.addNewMessage(context, rs, data.toString(),0);
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
	}
	
	
	/**
	 * Runs after the user confirms a reboot. It posts a "rebooting" message first, then sets the
	 * Wi-Fi flag through CommonUtil, and only then starts the reboot task.
	 */
	public void dispathReboot(){
		addStartRebootMessage();
		CommonUtil.setWifiRecFlag(context, true);
		doMatrixRouterReboot();
	}
	
	private void doMatrixRouterReboot(){
		MatrixRouterRebootTask task = new MatrixRouterRebootTask(context);
		task.execute();
	}
	
	/**
	 * Status message shown while the reboot runs; it carries no actions.
	 */
	private void addStartRebootMessage(){
		try{
			JSONObject data = new JSONObject();
			data.put("message_title",getResources().getString(R.string.message_title_infomation_tip));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.action_item_reboot));
			contentItem.put("content_content", getResources().getString(R.string.content_content_reboot_loading));
			contents.put(0, contentItem);
			data.put("contents", contents);
			CommonUtil.addNewMessage(context, rs, data.toString(),0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the actual WPS request once the user has confirmed; the task's outcome text comes
	 * back through addStartWpsMessage.
	 */
	public void doStartWpsTask(){
		MatrixStartWpsTask task = new MatrixStartWpsTask(context);
		task.execute();
	}
	
	/**
	 * Posts the WPS result text supplied by the caller under the info-tip title.
	 */
	public void addStartWpsMessage(String result){
		try{
			JSONObject data = new JSONObject();
			data.put("message_title",getResources().getString(R.string.message_title_infomation_tip));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.action_item_start_wps));
			contentItem.put("content_content", result);
			contents.put(0, contentItem);
			data.put("contents", contents);
			CommonUtil.addNewMessage(context, rs, data.toString(),0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the log upload task after the user has confirmed; its outcome comes back through
	 * addLogReportMessage.
	 */
	public void dispathLogReport(){
		MatrixLogReportTask task = new MatrixLogReportTask(context);
		task.execute();
	}
	
	/**
	 * Posts the log report result text supplied by the caller, titled with the log report action
	 * label.
	 */
	public void addLogReportMessage(String result){
		try{
			JSONObject data = new JSONObject();
			data.put("message_title",getResources().getString(R.string.message_title_infomation_tip));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title",getResources().getString(R.string.action_item_log_report));
			contentItem.put("content_content", result);
			contents.put(0, contentItem);
			data.put("contents", contents);
			CommonUtil.addNewMessage(context, rs, data.toString(),0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
