/*
 * Shows the message stream for one router service and turns menu actions into new messages.
 * onCreate sets the layout, and 300 ms later init loads the RouterService from the intent, then
 * its RouterInfo and stored messages from the database, and sets up the touch listener, the action
 * menu and the title. A menu choice reaches doAction, which does one of three things: opens
 * another screen, queues a confirm/cancel prompt message, or starts a Matrix task. The public
 * add...Message methods turn results into a JSON object with message_title, contents and optional
 * actions, and pass it to CommonUtil.addNewMessage. Nearly every method reads the shared fields
 * rs, ri, smList, adapter and popMenu, so they assume init has already run.
 */
package com.gallarel.luyoubao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gallarel.luyoubao.adapter.MessageAdapter;
import com.gallarel.luyoubao.adapter.animation.SwingBottomInAnimationAdapter;
import com.gallarel.luyoubao.broadcast.WifiStateChangeListener;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.db.MogubaoDb;
import com.gallarel.luyoubao.db.RouterInfoTable;
import com.gallarel.luyoubao.db.ServiceMessageTable;
import com.gallarel.luyoubao.db.ServiceTable;
import com.gallarel.luyoubao.enumeration.RouterType;
import com.gallarel.luyoubao.model.CustomDns;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.model.MatrixLanInfo;
import com.gallarel.luyoubao.model.MatrixWanInfo;
import com.gallarel.luyoubao.model.RouterInfo;
import com.gallarel.luyoubao.model.RouterService;
import com.gallarel.luyoubao.model.Service;
import com.gallarel.luyoubao.model.ServiceMessage;
import com.gallarel.luyoubao.model.WifiInfo2G;
import com.gallarel.luyoubao.model.WifiInfo5G;
import com.gallarel.luyoubao.task.matrix.MatrixDevicesInfoGetTask;
import com.gallarel.luyoubao.task.matrix.MatrixIsInternetAvailableTask;
import com.gallarel.luyoubao.task.matrix.MatrixLanInfoGetTask;
import com.gallarel.luyoubao.task.matrix.MatrixLogReportTask;
import com.gallarel.luyoubao.task.matrix.MatrixRouterRebootTask;
import com.gallarel.luyoubao.task.matrix.MatrixStartWpsTask;
import com.gallarel.luyoubao.task.matrix.MatrixWanInfoGetTask;
import com.gallarel.luyoubao.task.matrix.MatrixWifiInfoGetTask;
import com.gallarel.luyoubao.util.CommonConsts;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.gallarel.luyoubao.widget.CustomPopMenu;
import com.gallarel.luyoubao.widget.TitleView;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StateServiceActivity extends BasicActivity {

	private final static String TAG = "StateServiceActivity";
	/**
	 * onActivityResult reloads the message list only when it gets this request code together with
	 * RESULT_OK.
	 */
	public final static int CALL_ME_WHEN_BACK_FROM_SERVICE_MORE = 100;//调用了ServiceMoreActivity后回到此页面
	/**
	 * Read from the launching intent's "rs" extra. It stays null when the extra is missing, and
	 * then the message list and the title are never filled.
	 */
	private RouterService rs;
	/**
	 * Looked up by rs.getRouterId(). isCurrentRouter, the dispatch methods and showMore all read
	 * it without a null check, so they assume it was found.
	 */
	private RouterInfo ri;
	/**
	 * The messages now shown. updateMessageList either reloads it or appends to it, and
	 * moveToTheLastOne scrolls to its last index.
	 */
	private List<ServiceMessage> smList;

	private TitleView title;
	private LinearLayout centerPanel;
	public LinearLayout getCenterPanel() {
		return centerPanel;
	}

	private ListView messageList;
	private MessageAdapter adapter;
	private CustomPopMenu popMenu;

	private MogubaoDb db;

	/**
	 * Set to the inherited context in initField, so it refers to whichever instance ran init most
	 * recently.
	 */
	public static Context stateServiceContext;

	public CustomPopMenu getPopMenu() {
		return popMenu;
	}

	/**
	 * Created only by doRouterReconnect. unregistWifiStateListener unregisters it and sets it back
	 * to null.
	 */
	private WifiStateChangeListener wifiState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_state_service);
		super.onCreate(savedInstanceState);
		LogUtil.debug(TAG, "onCreate");
		// Everything init sets up stays null for these 300 ms. onPause catches any exception from
		// popMenu, which covers a pause that falls inside this window.
		MessageCenter.getInstance().postDelayed(new Runnable() {

			public void run() {
				init();

			}
		}, 300);

	}

	/**
	 * initField must run first, because the later steps use db, adapter, messageList and popMenu.
	 * initData fills rs and ri, which addListener and initTitle then read.
	 */
	private void init() {
		initField();
		initData();
		addListener();
		initTitle();
	}

	private void addListener() {
		// isCurrentRouter dereferences ri. When no router was loaded, the exception is caught here
		// and the panel gets no touch listener.
		try {
			if (isCurrentRouter())
				addCenterPanelTouchListener();
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.wholeExceptionInfo(e);
		}

	}

	/**
	 * An ACTION_DOWN is consumed only while the pop menu's items are visible, and the menu is
	 * closed. Any other touch returns false, so the panel handles it as usual.
	 */
	private void addCenterPanelTouchListener() {
		centerPanel.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (popMenu.getMenuItems().getVisibility() == View.VISIBLE) {
						popMenu.hideWhenClickOutOfSide();
						ret = true;
					}
				}
				return ret;
			}
		});
	}

	@Override
	protected void onPause() {
		try {
			popMenu.hideWhenClickOutOfSide();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	// region do Action

	public void doAction(String action) {

		if (getResources().getString(R.string.action_item_speed_and_flow).equals(action)) {

			doInternetSpeedAction(action);

		} else if (getResources().getString(R.string.action_item_connected_devices).equals(action)) {

			doConnectedDevicesAction(action);
		} else if (getResources().getString(R.string.action_item_wan_info).equals(action)) {

			doWanInfoAction(action);
		} else if (getResources().getString(R.string.action_item_lan_info).equals(action)) {

			doLanInfoAction(action);

		} else if (getResources().getString(R.string.action_item_wifi_info).equals(action)) {

			doWifiInfoAction(action);
		} else if (getResources().getString(R.string.action_item_reboot).equals(action)) {

			doRebootAction(action);
		} else if (getResources().getString(R.string.action_item_start_wps).equals(action)) {

			doStartWps(action);
		} else if (getResources().getString(R.string.action_item_rom_upgrade).equals(action)) {

			doRomUpgradeAction(action);
		} else if (getResources().getString(R.string.action_item_log_report).equals(action)) {

			doLogReport(action);
		} else if (getResources().getString(R.string.action_item_qos).equals(action)) {
			doSmartQos();
		}
	}

	private void doSmartQos() {
		Intent intent = new Intent(this, QosActivity_.class);
		startActivity(intent);
	}

	/**
	 * Does not start WPS. It queues a prompt message with two actions, CONFIRM_START_WPS and
	 * CANCEL_START_WPS, whose titles come from CommonConsts.MESSAGE_ACTIONS_MAP. The task itself
	 * is started by the no-argument doStartWps overload.
	 */
	private void doStartWps(String action) {
		LogUtil.debug(TAG, "start wps");
		try {
			JSONObject data = new JSONObject();

			data.put("message_title", getResources().getString(R.string.action_item_start_wps));

			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_content", getResources().getString(R.string.content_content_wps));
			// Positions in the contents and actions arrays set the display order: index 0 comes
			// first, and index 1, when present, comes second.
			contents.put(0, contentItem);

			data.put("contents", contents);

			JSONArray actions = new JSONArray();
			JSONObject actionsItem = new JSONObject();
			actionsItem.put("action_name", "CONFIRM_START_WPS");
			actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("CONFIRM_START_WPS"));
			actions.put(0, actionsItem);

			JSONObject actionsItem1 = new JSONObject();
			actionsItem1.put("action_name", "CANCEL_START_WPS");
			actionsItem1.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("CANCEL_START_WPS"));
			actions.put(1, actionsItem1);

			data.put("actions", actions);

			CommonUtil.addNewMessage(context, rs, data.toString(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues a confirm/cancel prompt for the log report. The report task runs only through
	 * dispathLogReport.
	 */
	private void doLogReport(String action) {
		try {
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.action_item_log_report));

			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_content", getResources().getString(R.string.content_content_log_report));
			contents.put(0, contentItem);

			data.put("contents", contents);

			JSONArray actions = new JSONArray();
			JSONObject actionsItem = new JSONObject();
			actionsItem.put("action_name", "CONFIRM_LOG_REPORT");
			actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("CONFIRM_LOG_REPORT"));
			actions.put(0, actionsItem);

			JSONObject actionsItem1 = new JSONObject();
			actionsItem1.put("action_name", "CANCEL_LOG_REPORT");
			actionsItem1.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("CANCEL_LOG_REPORT"));
			actions.put(1, actionsItem1);

			data.put("actions", actions);

			CommonUtil.addNewMessage(context, rs, data.toString(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reached only through the public dispathLogReport; the task gets the context but no reference
	 * to this activity.
	 */
	private void dispatchLogReportAction() {
		MatrixLogReportTask task = new MatrixLogReportTask(context);
		task.execute();
	}

	/**
	 * The version screen gets the whole RouterService as the "rs" extra, the same key
	 * initRouterService reads.
	 */
	private void doRomUpgradeAction(String action) {
		Intent intent = new Intent(this, VersionManagementActivity.class);
		intent.putExtra("rs", rs);
		startActivity(intent);
	}

	/**
	 * Queues the CONFIRM_REBOOT / CANCEL_REBOOT prompt. The reboot itself is started by
	 * dispathReboot.
	 */
	private void doRebootAction(String action) {
		LogUtil.debug(TAG, "doReboot");
		try {
			JSONObject data = new JSONObject();

			data.put("message_title", getResources().getString(R.string.action_item_reboot));

			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_content", getResources().getString(R.string.content_content_reboot));
			contents.put(0, contentItem);

			data.put("contents", contents);

			JSONArray actions = new JSONArray();
			JSONObject actionsItem = new JSONObject();
			actionsItem.put("action_name", "CONFIRM_REBOOT");
			actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("CONFIRM_REBOOT"));
			actions.put(0, actionsItem);

			JSONObject actionsItem1 = new JSONObject();
			actionsItem1.put("action_name", "CANCEL_REBOOT");
			actionsItem1.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("CANCEL_REBOOT"));
			actions.put(1, actionsItem1);

			data.put("actions", actions);

			CommonUtil.addNewMessage(context, rs, data.toString(), 0);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * The "rebooting" message is added first, and then the Wi-Fi reconnect flag is set. The router
	 * type here comes from CommonUtil.getRouterType(context), not from ri. Only TYPE_MATRIX starts
	 * the reboot task; any other type gets just the message and the flag.
	 */
	public void dispathReboot() {
		addStartRebootMessage();
		CommonUtil.setWifiRecFlag(context, true);
		RouterType rt = CommonUtil.getRouterType(context);
		if (RouterType.TYPE_MATRIX.equals(rt)) {
			doMatrixRouterReboot();
		}
	}

	/**
	 * An information-tip message with a single content item. It has no actions, so the user has
	 * nothing to confirm.
	 */
	private void addStartRebootMessage() {
		try {
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_infomation_tip));

			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.action_item_reboot));
			contentItem.put("content_content", getResources().getString(R.string.content_content_reboot_loading));
			contents.put(0, contentItem);

			data.put("contents", contents);

			CommonUtil.addNewMessage(context, rs, data.toString(), 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void doMatrixRouterReboot() {
		MatrixRouterRebootTask task = new MatrixRouterRebootTask(context);
		task.execute();
	}

	/**
	 * Only registers the Wi-Fi state receiver. The receiver stays registered until finish reaches
	 * unregistWifiStateListener.
	 */
	public void doRouterReconnect() {
		ssidDisconnectedOperation();

	}

	private void ssidDisconnectedOperation() {
		registWifiStateListener();
	}

	/**
	 * Listens for four WifiManager broadcasts: Wi-Fi enabled state, network ids, network state and
	 * supplicant connection changes.
	 */
	private void registWifiStateListener() {
		LogUtil.debug(TAG, "regist wifi state change listener");
		wifiState = new WifiStateChangeListener();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		registerReceiver(wifiState, filter);
	}

	private void doWifiInfoAction(String action) {

		dispatchWifiInfoAction();

	}

	private void dispatchWifiInfoAction() {
		// RouterType.valueOf throws IllegalArgumentException for a string that names no constant.
		// The same pattern appears in each dispatch method. A non-Matrix type does nothing.
		RouterType rt = RouterType.valueOf(ri.getRouterType());
		if (RouterType.TYPE_MATRIX.equals(rt)) {
			doMatrixWifiInfoAction();
		}
	}

	/**
	 * setSsa hands this activity to the task along with the context.
	 */
	private void doMatrixWifiInfoAction() {
		MatrixWifiInfoGetTask task = new MatrixWifiInfoGetTask(context);
		task.setSsa(this);
		task.execute();
	}

	private void doLanInfoAction(String action) {

		dispatchLanInfoAction();

	}

	private void dispatchLanInfoAction() {
		RouterType rt = RouterType.valueOf(ri.getRouterType());
		if (RouterType.TYPE_MATRIX.equals(rt)) {
			doMatrixLanInfoAction();
		}
	}

	private void doMatrixLanInfoAction() {
		MatrixLanInfoGetTask task = new MatrixLanInfoGetTask(context);
		task.setSsa(this);
		task.execute();
	}

	private void doWanInfoAction(String action) {

		dispatchWanInfoAction();

	}

	private void dispatchWanInfoAction() {
		RouterType rt = RouterType.valueOf(ri.getRouterType());
		if (RouterType.TYPE_MATRIX.equals(rt)) {
			doMatrixWanInfoAction();
		}
	}

	/**
	 * The WAN action first runs only the connectivity check, and this task is not handed the
	 * activity. doIsInternetAvailableCheckNext is where the actual WAN info task is started.
	 */
	private void doMatrixWanInfoAction() {
		MatrixIsInternetAvailableTask task = new MatrixIsInternetAvailableTask(context);
		task.execute();
	}

	private void doConnectedDevicesAction(String action) {
		dispatchConnectedDevicesAction();

	}

	private void dispatchConnectedDevicesAction() {
		RouterType rt = RouterType.valueOf(ri.getRouterType());
		if (RouterType.TYPE_MATRIX.equals(rt)) {
			dispatchMatrixConnectedDevicesAction();
		}
	}

	/**
	 * This task receives the activity through setAct rather than setSsa.
	 */
	private void dispatchMatrixConnectedDevicesAction() {
		MatrixDevicesInfoGetTask task = new MatrixDevicesInfoGetTask(context);
		task.setAct(this);
		task.execute();
	}

	/**
	 * Opens the traffic screen through the inherited context; nothing from rs or ri is passed
	 * along.
	 */
	private void doInternetSpeedAction(String action) {
		Intent intent = new Intent(context, InternetFlowActivity.class);
		context.startActivity(intent);
	}

	// endregion

	// region initData

	private void initData() {
		initRouterService();
		initMessageList();
		initOperations();

	}

	/**
	 * Does nothing when rs is null. Each call reloads smList from the database and wraps the same
	 * MessageAdapter in a new SwingBottomInAnimationAdapter set on the list, which makes it a full
	 * rebuild. onActivityResult and addNeedLoginMessage rely on this.
	 */
	public void initMessageList() {
		if (rs != null) {
			LogUtil.debug(TAG, "routerId:" + rs.getRouterId() + ",serviceId:" + rs.getServiceId());
			smList = ServiceMessageTable.fetchDataByRouterId(db, rs.getRouterId(), rs.getServiceId());
			// The adapter reads the router's state, and opens the settings screens, by its row in ModouRouterTable.
			adapter.setRouter(ModouRouterTable.findRouterByMac(ri.getMac2g()).getId());
			adapter.setDataList(smList);
			SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(adapter);
			swingBottomInAnimationAdapter.setListView(messageList);
			messageList.setAdapter(swingBottomInAnimationAdapter);

			// Scrolls to the newest message once the list has its adapter.
			moveToTheLastOne();

		}
	}

	/**
	 * A null sm reloads every message for this router and service from the database. A non-null sm
	 * is only appended to the in-memory list, with no database read. Both paths notify the adapter
	 * and then scroll to the end. rs must be set for the reload path.
	 */
	public void updateMessageList(ServiceMessage sm) {
		LogUtil.debug(TAG, "updateMessageList");
		if (sm == null) {
			smList = ServiceMessageTable.fetchDataByRouterId(db, rs.getRouterId(), rs.getServiceId());
			adapter.setDataList(smList);
			adapter.notifyDataSetChanged();
		} else {
			smList.add(sm);
			adapter.setDataList(smList);
			adapter.notifyDataSetChanged();
		}
		moveToTheLastOne();

	}

	/**
	 * The scroll is posted 100 ms later on MessageCenter instead of running right after the
	 * adapter change. If smList is empty, the index passed is -1.
	 */
	private void moveToTheLastOne() {
		MessageCenter.getInstance().postDelayed(new Runnable() {

			public void run() {
				messageList.setSelection(smList.size() - 1);

			}
		}, 100);

	}

	/**
	 * Decides whether the action menu is shown. It is hidden when the router's state is 0, when
	 * Wi-Fi is not connected, or when the phone is not on this router's BSSID. Otherwise it is
	 * shown and the Matrix action set is loaded. When ri is null, nothing changes.
	 */
	private void initOperations() {
		if (ri != null) {
			if ((ri != null && ri.getState() == 0) || (!CommonUtil.isWifiConnected(context))) {
				hideBottomArea();
			} else if (!isCurrentRouter()) {
				hideBottomArea();
			} else {
				popMenu.setVisibility(View.VISIBLE);
				// 48 dp converted to pixels so the menu does not cover the last row. At density
				// 3.0 this is 144 px; at 1.33 it is 63.84, which the int cast truncates to 63.
				messageList.setPadding(0, 0, 0, (int) (48 * CommonUtil.getScreenDensity(this)));
				dispathActionsTask();
			}
		}

	}

	/**
	 * Also clears the bottom padding that initOperations may have added, so the list uses the full
	 * height.
	 */
	private void hideBottomArea() {
		popMenu.setVisibility(View.GONE);
		messageList.setPadding(0, 0, 0, 0);
	}

	private void dispathActionsTask() {
		RouterType rt = RouterType.valueOf(ri.getRouterType());
		if (RouterType.TYPE_MATRIX.equals(rt)) {
			doMatrixActionsTask();
		}

	}

	/**
	 * Clicking outside the menu dismisses it, and its items come from
	 * CommonConsts.MATRIX_STATE_ACTIONS.
	 */
	private void doMatrixActionsTask() {
		popMenu.setDismissClickOutofSide(true);
		popMenu.setData(CommonConsts.MATRIX_STATE_ACTIONS);
	}

	/**
	 * True when the connected access point's BSSID equals either the 2.4 GHz or the 5 GHz MAC
	 * stored for this router. The test is exact string equality, so the stored MACs must match
	 * getBssid's format and case.
	 */
	private boolean isCurrentRouter() {

		return (ri.getMac2g().equals(CommonUtil.getBssid(context)) || ri.getMac5g().equals(CommonUtil.getBssid(context)));
	}

	/**
	 * rs stays null without the "rs" extra, and ri stays null when rs is null. Every later step
	 * checks one of these, or fails inside a catch.
	 */
	private void initRouterService() {
		Intent intent = getIntent();
		if (intent.hasExtra("rs")) {
			rs = (RouterService) intent.getSerializableExtra("rs");
			if (rs != null)
				ri = RouterInfoTable.fetchDataById(db, rs.getRouterId());
		}
	}

	// endregion

	// region initView
	private void initTitle() {
		if (rs != null) {
			try {
				Service s = ServiceTable.fetchDataById(db, rs.getServiceId());
				title.setTopTitle(s.getServiceName());
				title.setBottomTitle(ri.getSsid());
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
			}

		}

	}

	/**
	 * Only looks up views and creates the adapter. The adapter is not attached to the list until
	 * initMessageList.
	 */
	private void initField() {
		stateServiceContext = context;
		db = MogubaoDb.getInstance(context);
		title = (TitleView) findViewById(R.id.title);
		centerPanel = (LinearLayout) findViewById(R.id.center_panel);
		messageList = (ListView) findViewById(R.id.message_list);
		messageList.setSmoothScrollbarEnabled(true);
		popMenu = (CustomPopMenu) findViewById(R.id.custom_pop_menu);
		adapter = new MessageAdapter(context);

	}

	// endregion

	public void doBack(View v) {
		finish();
	}

	/**
	 * Calls super.finish directly, because this class's finish would route back here and loop.
	 */
	private void jumpToMainServices() {
		Intent intent = new Intent(this, MainActivity_.class);
		intent.putExtra("tab", "session");
		startActivity(intent);
		super.finish();
	}

	// Callback Methods

	public void addDeviceMessage(Map<String, Object> result) {

		if (result != null) {

			try {

				@SuppressWarnings("unchecked")
				List<DeviceInfo> wifiList = (List<DeviceInfo>) result.get("wifi_devices");
				@SuppressWarnings("unchecked")
				List<DeviceInfo> cablesList = (List<DeviceInfo>) result.get("cable_devices");

				JSONObject data = new JSONObject();
				data.put("message_title", getResources().getString(R.string.action_item_connected_devices));

				JSONArray contents = new JSONArray();
				JSONObject contentItem = new JSONObject();
				contentItem.put("content_title",
						String.format(getResources().getString(R.string.content_title_wifi_count), wifiList.size()));
				StringBuilder sb = new StringBuilder();
				if (wifiList.size() > 0) {
					int times;
					if (wifiList.size() > 5) {
						times = 5;
					} else {
						times = wifiList.size();
					}
					for (int i = 0; i < times; i++) {

						// Wi-Fi lines use a full-width colon and trim both names. Cable lines use
						// an ASCII colon and do not trim.
						sb.append(getResources().getString(R.string.content_content_device_prefix)).append(i + 1)
								.append("：")
								.append((TextUtils.isEmpty(wifiList.get(i).getCnName()) ? "" : wifiList.get(i)
										.getCnName().trim())).append("\t ").append(wifiList.get(i).getNickname().trim())
								.append("\n");

					}

					if (wifiList.size() > 5) {
						sb.append(getResources().getString(R.string.content_content_more_devices)).append("\n");
					}
					// Drops the final newline. It runs only after at least one line was appended,
					// so the builder is never empty here.
					sb.setLength(sb.length() - 1);
				}

				contentItem.put("content_content", sb.toString());
				contents.put(0, contentItem);

				JSONObject contentItem1 = new JSONObject();
				contentItem1.put("content_title",
						String.format(getResources().getString(R.string.content_title_line_count), cablesList.size()));

				// The same builder is reused for the cable section after being cleared.
				sb.setLength(0);

				if (cablesList.size() > 0) {

					for (int i = 0; i < cablesList.size(); i++) {
						sb.append(getResources().getString(R.string.content_content_device_prefix)).append(i + 1)
								.append(":")
								.append(TextUtils.isEmpty(cablesList.get(i).getCnName()) ? "" : cablesList.get(i).getCnName())
								.append("\t ").append(cablesList.get(i).getNickname()).append("\n");
					}

					if (cablesList.size() > 0) {
						sb.setLength(sb.length() - 1);
					}
				}
				contentItem1.put("content_content", sb.toString());
				contents.put(1, contentItem1);

				data.put("contents", contents);

				JSONArray actions = new JSONArray();
				JSONObject actionsItem = new JSONObject();
				actionsItem.put("action_name", "SHOW_CONNECTED_DEVICES");
				actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("SHOW_CONNECTED_DEVICES"));
				actions.put(0, actionsItem);

				data.put("actions", actions);

				CommonUtil.addNewMessage(context, rs, data.toString(), 0);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The connection type picks the opening lines: PPPOE adds the account and password, and DHCP
	 * and STATIC add a single line. An unknown type adds no connection-type line at all. The IP,
	 * mask, gateway and both DNS lines follow for every type.
	 */
	public void addWanMessage(MatrixWanInfo result) {
		if (result != null) {
			try {

				JSONObject data = new JSONObject();
				data.put("message_title", getResources().getString(R.string.action_item_wan_info));

				JSONArray contents = new JSONArray();
				JSONObject contentItem = new JSONObject();
				StringBuilder sb = new StringBuilder();

				if (result.getType().equals("PPPOE")) {
					sb.append("上网方式：").append("拨号连接").append("\n");
					sb.append("账号：").append(result.getAccount()).append("\n");
					sb.append("密码：").append(result.getPassword()).append("\n");
				} else if (result.getType().equals("DHCP")) {
					sb.append("上网方式：").append("自动连接").append("\n");
				} else if (result.getType().equals("STATIC")) {
					sb.append("上网方式：").append("固定IP").append("\n");
				}

				sb.append("IP地址：").append(result.getIp()).append("\n");
				sb.append("子网掩码：").append(result.getMask()).append("\n");
				sb.append("路由器网关：").append((TextUtils.isEmpty(result.getGateway()) ? "" : result.getGateway()))
						.append("\n");
				sb.append("DNS1：").append(result.getDns1()).append("\n");
				// The last fixed line has no trailing newline, so each optional custom-DNS line
				// starts with its own "\n".
				sb.append("DNS2：").append(result.getDns2());

				// The custom-DNS section appears only for DHCP and PPPOE. A null getCustomDns is
				// reported as off, and blank custom DNS values become empty strings.
				if (result.getType().equals("DHCP") || result.getType().equals("PPPOE")) {
					if (result.getCustomDns() != null) {
						CustomDns customDns = result.getCustomDns();
						sb.append("\n").append("自定义DNS：开启");
						sb.append("\n").append("DNS1：").append(TextUtils.isEmpty(customDns.getDns1()) ? "" : customDns.getDns1());
						sb.append("\n").append("DNS2：").append(TextUtils.isEmpty(customDns.getDns2()) ? "" : customDns.getDns2());
					} else {
						sb.append("\n").append("自定义DNS：关闭");
					}

				}

				contentItem.put("content_content", sb.toString());

				contents.put(0, contentItem);

				data.put("contents", contents);

				JSONArray actions = new JSONArray();
				JSONObject actionsItem = new JSONObject();
				actionsItem.put("action_name", "SETTING_WAN_INFO");
				actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("SETTING_WAN_INFO"));
				actions.put(0, actionsItem);

				data.put("actions", actions);

				CommonUtil.addNewMessage(context, rs, data.toString(), 0);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * A null result adds nothing. Otherwise it shows the IP, the mask and the DHCP server state,
	 * and it offers the SETTING_LAN_INFO action.
	 */
	public void addLanMessage(MatrixLanInfo result) {

		if (result == null) {
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.action_item_lan_info));

			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();

			StringBuilder sb = new StringBuilder();
			sb.append("IP地址：").append(result.getIp()).append("\n");
			sb.append("子网掩码：").append(result.getNetMask()).append("\n");

			boolean dhcpEnable = result.isDhchEnable();

			// No newline here. The DHCP-enabled branch adds one, so a disabled server leaves no
			// trailing empty line.
			sb.append("DHCP服务器：").append(dhcpEnable ? "开启" : "关闭");

			if (dhcpEnable) {
				sb.append("\n");
				sb.append("IP地址开始段：").append(result.getIpaddrStart()).append("\n");
				sb.append("IP地址结束段：").append(result.getIpaddrEnd()).append("\n");
				sb.append("网关：").append(result.getGateWay()).append("\n");
				sb.append("DNS1：").append(result.getDns1() == null ? "" : result.getDns1()).append("\n");
				sb.append("DNS2：").append(result.getDns2() == null ? "" : result.getDns2());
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

			CommonUtil.addNewMessage(context, rs, data.toString(), 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a 2.4G item and a 5G item. A disabled band shows only its status. A security mode of
	 * "Disable" shows the no-password label instead of the password. A 5G band set same_as_2g
	 * shows a "same as 2.4G: yes" line in place of its SSID and password.
	 */
	public void addWifiMessage(WifiInfo2G info2g, WifiInfo5G info5g) {
		if (info2g != null || info5g != null) {
			try {
				JSONObject data = new JSONObject();
				data.put("message_title", getResources().getString(R.string.action_item_wifi_info));
				JSONArray contents = new JSONArray();
				JSONObject contentItem = new JSONObject();
				contentItem.put("content_title", "2.4G");

				StringBuilder sb = new StringBuilder();
				sb.append("状态：").append(info2g.isEnabled() ? "开启" : "关闭");

				if (info2g.isEnabled()) {
					sb.append("\n");
					sb.append("无线名称：").append(info2g.getSsid()).append("\n");
					sb.append("连接密码：").append(
							"Disable".equals(info2g.getSecurity_mode()) ? "无密码" : info2g.getPassword());
				}

				contentItem.put("content_content", sb.toString());
				contents.put(0, contentItem);

				JSONObject contentItem1 = new JSONObject();
				contentItem1.put("content_title", "5G");

				sb.setLength(0);

				sb.append("状态：").append(info5g.isEnabled() ? "开启" : "关闭");

				if (info5g.isEnabled()) {
					sb.append("\n");
					if (info5g.isSame_as_2g()) {
						sb.append("应用与2.4G相同的设置：").append("是").append("\n");
					} else {
						sb.append("无线名称：").append(info5g.getSsid()).append("\n");
						sb.append("连接密码：").append(
								"Disable".equals(info5g.getSecurity_mode()) ? "无密码" : info5g.getPassword());
					}
				}

				contentItem1.put("content_content", sb.toString());
				contents.put(1, contentItem1);

				data.put("contents", contents);

				JSONArray actions = new JSONArray();
				JSONObject actionsItem = new JSONObject();
				actionsItem.put("action_name", "SETTING_WIFI_INFO");
				actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("SETTING_WIFI_INFO"));
				actions.put(0, actionsItem);

				data.put("actions", actions);

				CommonUtil.addNewMessage(context, rs, data.toString(), 0);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Tells the user there is no Wi-Fi and offers the OPEN_SYSTEM_WIFI_SETTING action.
	 */
	public void addNoWifiMessage() {
		try {
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_infomation_tip));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", getResources().getString(R.string.content_content_no_wifi));
			contents.put(0, contentItem);

			data.put("contents", contents);

			JSONArray actions = new JSONArray();
			JSONObject actionsItem = new JSONObject();
			actionsItem.put("action_name", "OPEN_SYSTEM_WIFI_SETTING");
			actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("OPEN_SYSTEM_WIFI_SETTING"));
			actions.put(0, actionsItem);
			data.put("actions", actions);

			CommonUtil.addNewMessage(context, rs, data.toString(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called from doIsInternetAvailableCheckNext on result 403. It adds the login tip, rebuilds
	 * the list through initMessageList, and one second later runs CommonUtil.doSlenceLogin.
	 */
	public void addNeedLoginMessage() {
		try {
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_login));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", getResources().getString(R.string.content_content_login));
			contents.put(0, contentItem);

			data.put("contents", contents);

			CommonUtil.addNewMessage(context, rs, data.toString(), 0);

			initMessageList();
			MessageCenter.getInstance().postDelayed(new Runnable() {

				public void run() {
					CommonUtil.doSlenceLogin(context);
				}
			}, 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The default back-key handling also ends here. With the menu open, a call only closes the
	 * menu. The next call resets the current actions page to 0, unregisters the Wi-Fi receiver and
	 * moves to the main screen's session tab.
	 */
	@Override
	public void finish() {
		if (popMenu != null && popMenu.getMenuItems().getVisibility() == View.VISIBLE) {
			popMenu.hideWhenClickOutOfSide();
		} else {
			CommonUtil.setCurrentActionsPage(context, 0);
			unregistWifiStateListener();
			jumpToMainServices();
		}

	}

	private void unregistWifiStateListener() {
		LogUtil.debug(TAG, "unregist wifi state listener");
		// The receiver is unregistered only when it exists.
		if (wifiState != null) {

			unregisterReceiver(wifiState);
			wifiState = null;
		}
	}

	/**
	 * Opens the system Wi-Fi settings through CommonUtil.
	 */
	public void showSystemWifi() {
		LogUtil.debug(TAG, "show system wifi");
		CommonUtil.showWifiSettig(context);

	}

	/**
	 * Passes the router row id and the service id, and waits for the result under
	 * CALL_ME_WHEN_BACK_FROM_SERVICE_MORE.
	 */
	public void showMore(View v) {
		Intent intent = new Intent(this, ServiceMoreActivity.class);
		intent.putExtra("router_id", ri.getId());
		intent.putExtra("service_id", rs.getServiceId());
		startActivityForResult(intent, CALL_ME_WHEN_BACK_FROM_SERVICE_MORE);
	}

	/**
	 * Any other request code, or a result other than RESULT_OK, leaves the list as it is before
	 * the call is passed to the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.debug(TAG, String.format("requestCode:%d,resultCode:%d", requestCode, resultCode));
		if (requestCode == CALL_ME_WHEN_BACK_FROM_SERVICE_MORE) {
			if (resultCode == Activity.RESULT_OK) {
				initMessageList();

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The task's result string is used verbatim as the content text under the log-report title.
	 */
	public void addLogReportMessage(String result) {
		try {
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_infomation_tip));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.action_item_log_report));
			contentItem.put("content_content", result);
			contents.put(0, contentItem);

			data.put("contents", contents);

			CommonUtil.addNewMessage(context, rs, data.toString(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same layout as the log-report result, with the WPS title.
	 */
	public void addStartWpsMessage(String result) {
		try {
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_infomation_tip));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.action_item_start_wps));
			contentItem.put("content_content", result);
			contents.put(0, contentItem);

			data.put("contents", contents);

			CommonUtil.addNewMessage(context, rs, data.toString(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dispathLogReport() {
		dispatchLogReportAction();

	}

	/**
	 * A fixed failure tip with no actions. The LAN and Wi-Fi failure methods below follow the same
	 * pattern.
	 */
	public void addEditWanInfoResultFailureMessage() {
		try {
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_wan_setting));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", getResources().getString(R.string.content_content_wan_setting_failure));
			contents.put(0, contentItem);

			data.put("contents", contents);

			CommonUtil.addNewMessage(context, rs, data.toString(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A null customDnsMap is reported as custom DNS off.
	 */
	public void addEditWanInfoResultSuccessMessage(Map<String, String> wanInfo,Map<String, String> customDnsMap) {
		try {
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_wan_setting));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", formatWanSettingSuccessMessage(wanInfo, customDnsMap));
			contents.put(0, contentItem);

			data.put("contents", contents);

			CommonUtil.addNewMessage(context, rs, data.toString(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads "type" from wanInfo, so a map without it throws and the caller adds no message. For
	 * example, PPPOE with customDnsMap null gives four lines: manual dial-up, the account, the
	 * password, then custom DNS off.
	 */
	private String formatWanSettingSuccessMessage(Map<String, String> wanInfo,Map<String,String > customDnsMap) {
		StringBuilder sb = new StringBuilder();
		// The DHCP line has no trailing newline, because the custom-DNS section that follows
		// starts each of its lines with "\n".
		if (wanInfo.get("type").equals("DHCP")) {
			sb.append("上网方式：自动连接");
		} else if (wanInfo.get("type").equals("PPPOE")) {
			sb.append("上网方式：手动拨号").append("\n");
			sb.append("上网账号：").append(wanInfo.get("account")).append("\n");
			sb.append("上网密码：").append(wanInfo.get("password"));
		} else if (wanInfo.get("type").equals("STATIC")) {
			sb.append("上网方式：固定IP").append("\n");
			sb.append("IP地址：").append(wanInfo.get("ip")).append("\n");
			sb.append("子网掩码：").append(wanInfo.get("mask")).append("\n");
			sb.append("网关地址：").append(wanInfo.get("gateway")).append("\n");
			sb.append("DNS1：").append(wanInfo.get("dns1")).append("\n");
			sb.append("DNS2：").append(wanInfo.get("dns2"));
		}
		
		if(wanInfo.get("type").equals("DHCP")||wanInfo.get("type").equals("PPPOE")){
			if(customDnsMap!=null){
				sb.append("\n").append("自定义DNS：开启");
				sb.append("\n").append("DNS1：").append(TextUtils.isEmpty(customDnsMap.get("dns1"))?"":customDnsMap.get("dns1"));
				sb.append("\n").append("DNS2：").append(TextUtils.isEmpty(customDnsMap.get("dns2"))?"":customDnsMap.get("dns2"));
			}else{
				sb.append("\n").append("自定义DNS：关闭");
			}
				
		}
		
		return sb.toString();
	}

	public void addEditLanInfoFailureResultMessage() {
		try {
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_lan_setting));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", getResources().getString(R.string.content_content_lan_setting_failure));
			contents.put(0, contentItem);

			data.put("contents", contents);

			CommonUtil.addNewMessage(context, rs, data.toString(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The LAN settings the user applied are turned into text by formatLanSettingSuccessMessage.
	 */
	public void addEditLanInfoResultSuccessMessage(Map<String, Object> lanInfo) {
		try {
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_lan_setting));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", formatLanSettingSuccessMessage(lanInfo));
			contents.put(0, contentItem);

			data.put("contents", contents);

			CommonUtil.addNewMessage(context, rs, data.toString(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * dhcp_enabled is cast to Boolean and unboxed, so a missing key throws and the caller adds no
	 * message. Unlike addLanMessage, no gateway line is shown.
	 */
	private String formatLanSettingSuccessMessage(Map<String, Object> lanInfo) {
		StringBuilder sb = new StringBuilder();
		sb.append("IP地址：").append(lanInfo.get("ip")).append("\n");
		sb.append("子网掩码：").append(lanInfo.get("net_mask")).append("\n");

		boolean dhcpEnable = (Boolean) lanInfo.get("dhcp_enabled");

		sb.append("DHCP服务器：").append(dhcpEnable ? "开启" : "关闭");

		if (dhcpEnable) {
			sb.append("\n");
			sb.append("IP地址开始段：").append(lanInfo.get("ipaddr_start")).append("\n");
			sb.append("IP地址结束段：").append(lanInfo.get("ipaddr_end")).append("\n");
			sb.append("DNS1：").append(lanInfo.get("dns1")).append("\n");
			sb.append("DNS2：").append(lanInfo.get("dns2"));
		}

		return sb.toString();
	}

	public void addEditWifiInfoFailueResultMessage() {
		try {
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.message_title_wifi_setting));
			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", getResources().getString(R.string.content_content_wifi_setting_failure));
			contents.put(0, contentItem);

			data.put("contents", contents);

			CommonUtil.addNewMessage(context, rs, data.toString(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * wifiInfo must hold JSONObjects under "2g" and "5g". Any missing key makes getBoolean or
	 * getString throw JSONException, which is caught, and then no message is added.
	 */
	public void addEditWifiInfoSuccessResultMessage(Map<String, Object> wifiInfo) {
		try {

			JSONObject obj2g = (JSONObject) wifiInfo.get("2g");
			JSONObject obj5g = (JSONObject) wifiInfo.get("5g");
			WifiInfo2G g2 = new WifiInfo2G();
			g2.setEnabled(obj2g.getBoolean("enabled"));
			g2.setSsid(obj2g.getString("ssid"));
			g2.setSecurity_mode(obj2g.getString("security_mode"));
			g2.setPassword(obj2g.getString("password"));

			WifiInfo5G g5 = new WifiInfo5G();
			g5.setEnabled(obj5g.getBoolean("enabled"));
			g5.setSame_as_2g(obj5g.getBoolean("same_as_2g"));
			g5.setSsid(obj5g.getString("ssid"));
			g5.setPassword(obj5g.getString("password"));
			g5.setSecurity_mode(obj5g.getString("security_mode"));

			addWifiSettingResultMessage(g2, g5);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same layout as addWifiMessage, except it uses ASCII colons, the Wi-Fi-setting title and a
	 * password label, and it has no action.
	 */
	private void addWifiSettingResultMessage(WifiInfo2G info2g, WifiInfo5G info5g) {
		if (info2g != null || info5g != null) {
			try {
				JSONObject data = new JSONObject();
				data.put("message_title", getResources().getString(R.string.message_title_wifi_setting));
				JSONArray contents = new JSONArray();
				JSONObject contentItem = new JSONObject();
				contentItem.put("content_title", "2.4G");

				StringBuilder sb = new StringBuilder();
				sb.append("状态:").append(info2g.isEnabled() ? "开启" : "关闭");

				if (info2g.isEnabled()) {
					sb.append("\n");
					sb.append("无线名称:").append(info2g.getSsid()).append("\n");
					sb.append("无线密码:").append(
							"Disable".equals(info2g.getSecurity_mode()) ? "无密码" : info2g.getPassword());
				}

				contentItem.put("content_content", sb.toString());
				contents.put(0, contentItem);

				JSONObject contentItem1 = new JSONObject();
				contentItem1.put("content_title", "5G");

				sb.setLength(0);

				sb.append("状态:").append(info5g.isEnabled() ? "开启" : "关闭");

				if (info5g.isEnabled()) {
					sb.append("\n");
					if (info5g.isSame_as_2g()) {
						sb.append("应用与2.4G相同的设置:").append("是").append("\n");
					} else {
						sb.append("无线名称:").append(info5g.getSsid()).append("\n");
						sb.append("无线密码:").append(
								"Disable".equals(info5g.getSecurity_mode()) ? "无密码" : info5g.getPassword());
					}
				}

				contentItem1.put("content_content", sb.toString());
				contents.put(1, contentItem1);

				data.put("contents", contents);

				CommonUtil.addNewMessage(context, rs, data.toString(), 0);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The Integer is unboxed for each comparison, so a null result throws. 0 starts the WAN info
	 * task with this activity attached, 403 asks the user to log in, and any other value, such as
	 * 500, reports the WAN as not connected.
	 */
	public void doIsInternetAvailableCheckNext(Integer result) {

		if (result == 0) {// 0表示外网通
			MatrixWanInfoGetTask task = new MatrixWanInfoGetTask(context);
			task.setSsa(this);
			task.execute();
		} else if (result == 403) {
			addNeedLoginMessage();
		} else {
			addWanNotConnectedMessage();
		}

	}

	/**
	 * Explains that the WAN is not connected and still offers SETTING_WAN_INFO, so the user can
	 * change the settings.
	 */
	private void addWanNotConnectedMessage() {
		try {
			JSONObject data = new JSONObject();
			data.put("message_title", getResources().getString(R.string.action_item_wan_info));

			JSONArray contents = new JSONArray();
			JSONObject contentItem = new JSONObject();
			contentItem.put("content_title", getResources().getString(R.string.content_title_tip));
			contentItem.put("content_content", getResources().getString(R.string.content_content_wan_not_connected));
			contents.put(0, contentItem);

			data.put("contents", contents);

			JSONArray actions = new JSONArray();
			JSONObject actionsItem = new JSONObject();
			actionsItem.put("action_name", "SETTING_WAN_INFO");
			actionsItem.put("action_title", CommonConsts.MESSAGE_ACTIONS_MAP.get("SETTING_WAN_INFO"));
			actions.put(0, actionsItem);

			data.put("actions", actions);

			CommonUtil.addNewMessage(context, rs, data.toString(), 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts the WPS task at once with no prompt message, unlike doStartWps(String), which only
	 * queues the confirmation.
	 */
	public void doStartWps() {
		MatrixStartWpsTask task = new MatrixStartWpsTask(context);
		task.execute();

	}

}
