/*
 * Lists the smart devices known to the app and lets the user open, toggle, delete or clear them.
 * On creation it looks up the views, starts the device service and logs in. It then registers this
 * activity for status changes and switch results, and fetches devices with the list cleared first.
 * The two update methods fill devicesList and hand it to the adapter; the app-configured update
 * also schedules a LAN search, and when that search finishes the devices are fetched again without
 * clearing. Deleting a device, clearing all devices, or an OK result from the detail screen all
 * empty devicesList and fetch it again from scratch.
 */
package com.gallarel.luyoubao;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gallarel.luyoubao.adapter.SmartDevicesAdapter;
import com.gallarel.luyoubao.smartdevices.zenlavex.ZenlavexSmartConfig;
import com.gallarel.luyoubao.task.zenlavex.FetchZenlavexDevicesTask;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.core.WiwoService;
import com.zenlavex.lib.wiwo.data.DBHelper;
import com.zenlavex.lib.wiwo.i.IDeviceStatusChanged;
import com.zenlavex.lib.wiwo.i.WifiSocketControlResult;
import com.zenlavex.lib.wiwo.model.DeviceManage;
import com.zenlavex.lib.wiwo.model.DeviceStatusChanged;
import com.zenlavex.lib.wiwo.model.HostHelper;
import com.zenlavex.lib.wiwo.model.Login;
import com.zenlavex.lib.wiwo.model.SearchDevice;
import com.zenlavex.lib.wiwo.model.SocketControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能设备
 */
public class SmartDeivcesActivity extends BasicActivity implements WifiSocketControlResult, IDeviceStatusChanged {
	private static final String TAG = "SmartDeivcesActivity";

	private LinearLayout configListLayout;

	private SmartDevicesAdapter adapter;
	private ListView smartDevices;

	/**
	 * Kept as a single instance: clearDeviceList empties it in place, and
	 * refreshSmartDeviceListView passes this same list to the adapter.
	 */
	private List<Device> devicesList = new ArrayList<Device>();
	private SocketControl zenlavexSocketControl;// orvibo控制wifi插座
	private DeviceStatusChanged zenlavexDeviceStatusChanged; // 设备状态改变监听
	/**
	 * Loading dialog of the most recent LAN search; each new search overwrites it, and that
	 * search's finish or error callback dismisses it.
	 */
	private Dialog dialog; // 等待框
	
	/**
	 * Request code for the detail screen; onActivityResult refetches only when this code comes
	 * back together with RESULT_OK.
	 */
	public static final int CALL_ME_WHEN_BACK_FROM_SMART_DEVICE_DETAIL = 1001;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_devices);
		init();
	}

	/**
	 * 初始化Activity
	 */
	private void init() {
		// initField must run first because addListener sets listeners on the ListView that
		// initField looks up.
		initField();
		dispatchSmartInit();
		addListener();
	}
	
	/**
	 * 添加监听
	 */
	private void addListener() {
		listenSmartDevicesItemClick();// 监听智能设备item点击事件
		listenSmartDevicesItemLongClick();// 监听智能设备item长按事件
	}

	/**
	 * 监听智能设备item点击事件
	 */
	private void listenSmartDevicesItemClick() {
		smartDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.debug(TAG, "listenSmartDevicesItemClick");
				try {
					// The position indexes the adapter's rows; the Device goes to the detail
					// screen as a Serializable extra under the key "device", which that screen
					// reads back.
					Device device = (Device) adapter.getItem(position);
	
					Intent intent = new Intent(context, SmartDeviceDetailActivity.class);
					intent.putExtra("device", device);
					startActivityForResult(intent, CALL_ME_WHEN_BACK_FROM_SMART_DEVICE_DETAIL);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.debug(TAG, String.format("requestCode:%d,resultCode:%d", requestCode,resultCode));
		// The detail screen sets RESULT_OK only after a rename or a delete, so any other return
		// leaves the list as it is.
		if (requestCode==CALL_ME_WHEN_BACK_FROM_SMART_DEVICE_DETAIL&&resultCode==RESULT_OK) {
			fetchZenlavexDevices(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 监听智能设备item长按事件
	 */
	private void listenSmartDevicesItemLongClick() {
		smartDevices.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.debug(TAG, "listenSmartDevicesItemLongClick");
				try {
					Device device = (Device) adapter.getItem(position);
					CommonUtil.showSmartDeviceDeleteAlertDialog(context, device);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning true consumes the long press, so the item click listener does not also
				// open the detail screen.
				return true;
			}
		});
	}

	/**
	 * 初始化智能设备
	 */
	private void dispatchSmartInit() {
		clearDeviceList();
		doZenlavexSmartInit();// 初始化orvibo的智能设备
	}

	/**
	 * 初始化orvibo智能设备
	 */
	private void doZenlavexSmartInit() {
		startService(new Intent(this,WiwoService.class));
		doZenlavexLogin();// 登录
	
		/** 获取设备状态改变监听 */
		zenlavexDeviceStatusChanged = DeviceStatusChanged.getInstance(context);
		// This activity gets both kinds of callbacks: the status listener drives onOnOffChanged
		// and onOffLineChanged, and the SocketControl result listener set below drives onSuccess
		// and onFailure.
		zenlavexDeviceStatusChanged.setDeviceStatusChangedListener(this);
		
		zenlavexSocketControl = new SocketControl(this);
		zenlavexSocketControl.setOnControlResultListener(this);
		// Passing true clears devicesList before the task runs, so the first load starts from an
		// empty list.
		fetchZenlavexDevices(true);
	}

	/**
	 * orvibo登录
	 */
	private void doZenlavexLogin() {
		Login login = new Login(context);
		login.setLoginDataListener(new Login.LoginListener() {

			@Override
			public void onLoginResult(String uid, int result) {
				/** 执行登录返回结果 */
				Log.i(TAG, "onLoginResult()-uid:" + uid + ",result:" + result);
			}

			@Override
			public void onLoginFinish() {
				Log.i(TAG, "onLoginFinish()");
			}
		});
		// Login results are only logged; the fetch that follows in doZenlavexSmartInit does not
		// wait for them.
		login.login();
	}
	
	/**
	 * 获取已配置的智能插座@see{@link #updateAppConfigedSmartDevicesList(List<Device>)}
	 */
	private void fetchZenlavexDevices(boolean appLocalSearch) {
		//如果是app内部获取，则需要清除
		if (appLocalSearch) {
			// With false, used only after a LAN search finishes, the current entries are kept; the
			// flag is also handed to the task itself.
			clearDeviceList();
		}
		FetchZenlavexDevicesTask task = new FetchZenlavexDevicesTask(context);
		task.setAppLocalSearch(appLocalSearch);
		task.execute();
	}

	/**
	 * 初始化成员变量
	 */
	private void initField() {
		configListLayout = (LinearLayout) findViewById(R.id.config_list_layout);
		smartDevices = (ListView) findViewById(R.id.smart_devices);
		adapter = new SmartDevicesAdapter(context);

	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void doBack(View view) {
		finish();
	}

	// 显示配置列表
	public void showConfigList(View view) {
		// Toggles the config panel: GONE becomes VISIBLE, while VISIBLE or INVISIBLE becomes GONE.
		if (configListLayout.getVisibility() == View.GONE) {
			displayConfigList();
		} else {
			hideConfigList();
		}

	}

	private void hideConfigList() {
		configListLayout.setVisibility(View.GONE);
	}

	private void displayConfigList() {
		configListLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onOnOffChanged(String uid, int status) {
		LogUtil.debug(TAG, "onOnOffChanged()-uid:" + uid + (",status:" + status));
		if (adapter != null) {
			// Passes the uid and the new status to the adapter so it can update that device's
			// state.
			adapter.refresh(uid, status);
		}
	}

	@Override
	public void onOffLineChanged(String uid, int offline) {
		// Offline changes are only logged; the list is not updated.
		LogUtil.debug(TAG, "onOffLineChanged()-uid:" + uid + (",offline:" + offline));
	}

	@Override
	public void onSuccess(String uid, int onOff) {
		Log.i(TAG, "onSuccess()-uid:" + uid + ",onOff:" + onOff);
		if (adapter != null) {
			// A switch command sent by updateSmartDeviceState that succeeds ends up here, and the
			// device's row is refreshed with the value it reports.
			adapter.refresh(uid, onOff);
		}
	}

	@Override
	public void onFailure(String uid, int result) {
		// A failed command is only logged; the row keeps whatever value it showed before.
		LogUtil.debug(TAG, "onFailure()-uid:" + uid + ",result:" + result);
	}
	
	/**
	 * 更新由app配置过的智能设备列表
	 */
	public void updateAppConfigedSmartDevicesList(List<Device> devices) {
		try {
			LogUtil.debug(TAG, "updateAppConfigedSmartDevicesList devices:" + devices.size());
			// Appends rather than replaces; when a fresh load is wanted, the fetch with
			// appLocalSearch true has already emptied the list.
			devicesList.addAll(devices);
			refreshSmartDeviceListView();
			/** 对已经配置过的设备进行扫描 */
			MessageCenter.getInstance().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Runs 300 ms after the list is shown, posted through MessageCenter; when this
					// search finishes it triggers a second fetch with appLocalSearch false.
					startSearchConfigedDevicesInLan();
				}
			}, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 在局域网内搜索由app配置过的智能设备
	 */
	private void startSearchConfigedDevicesInLan(){
		// The loading dialog stays up until onSearchFinish or onSearchError dismisses it; onSearch
		// only logs each uid it finds.
		dialog = CommonUtil.showNormalLoading(context, getResources().getString(R.string.loading_search_smart_device));
		SearchDevice searchDevice = new SearchDevice();
		searchDevice.setOnSearchDeviceListener(new SearchDevice.SearchDeviceListener() {
			@Override
			public void onSearchFinish(List<Device> devices) {
				Log.i(TAG, "onSearchFinish()-devices:" + devices);
				CommonUtil.dismissDialog(dialog);
				
				//再次获取所有设备
				fetchZenlavexDevices(false);
			}
			@Override
			public void onSearchError(int errorCode) {
				Log.e(TAG, "onSearchError()-errorCode:" + errorCode);
				CommonUtil.dismissDialog(dialog);
			}
			@Override
			public void onSearch(String uid) {
				Log.e(TAG, "onSearch()-uid:" + uid);
			}
		});
		searchDevice.search(context, false);
	}

	private void refreshSmartDeviceListView() {
		try {
			// The same devicesList is passed on every call, and the adapter is attached to the
			// ListView again each time, which also resets the list's scroll position.
			adapter.setDevList(devicesList);
			adapter.refresh();
			smartDevices.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新智能设备开关
	 * 
	 * @param device 智能设备
	 */
	public void updateSmartDeviceState(final Device device) {
		// The status read and the command run on a new thread, not the UI thread; the outcome
		// comes back through onSuccess or onFailure.
		new Thread() {
			@Override
			public void run() {
				String uid = device.getUid();
				int status = new DeviceManage(context).getWifiSocketStatus(uid);
				device.setValue(status);
				// Acts as a toggle: a read status of 1 sends off, and any other value, for example
				// 0, sends on; the device keeps the status read before the toggle.
				if (status == 1) {
					zenlavexSocketControl.off(uid);
				} else {
					zenlavexSocketControl.on(uid);
				}
			}
		}.start();
	}

	//配置orvibo弹框
	public void configZenlavex(View view) {
		// The panel is hidden first; the config screen is opened with startActivity, so returning
		// from it does not trigger onActivityResult here.
		hideConfigList();
		Intent intent = new Intent(this, ZenlavexSmartConfig.class);
		startActivity(intent);
	}

	public void doRemoveAll(View view) {
		// Only shows a confirmation dialog; nothing is removed here.
		CommonUtil.showSmartDeviceClearAlertDialog(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (zenlavexDeviceStatusChanged != null) {
			// Unregisters the status listener so status changes are no longer delivered once the
			// activity is destroyed.
			zenlavexDeviceStatusChanged.unRegister();
		}
	}
	
	private void clearDeviceList() {
		// Empties the existing list rather than replacing it; the else branch creates a new list
		// only if the field is null.
		if (devicesList != null) {
			devicesList.clear();
		}else {
			devicesList = new ArrayList<Device>();
		}
	}


	/**
	 * 删除智能设备
	 * 
	 * @param device
	 */
	public void deleteSmartDevice(final Device device) {
		try {
			HostHelper mSocketHelper = new HostHelper(context, device.getUid());
			// On the delete callback a success toast is shown and the list is emptied; dismissing
			// the toast refetches from scratch.
			mSocketHelper.delete(new HostHelper.DeleteResult() {
				@Override
				public void onDeleteResult(String uid, int result) {
					Dialog deleteSucceed = CommonUtil.showCustomToast(context, true, getResources().getString(
							R.string.success_delete_smart_device));
					clearDeviceList();
					deleteSucceed.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							fetchZenlavexDevices(true);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除所有智能设备
	 */
	public void clearSmartDevices() {
		try {
			DBHelper dbHelper = DBHelper.GetInstance(context);
			// Wipes the library's local database; the list is emptied, and once the toast is
			// dismissed the devices are fetched again from scratch.
			dbHelper.clear(context);
			Dialog clearAllSucceed = CommonUtil.showCustomToast(context, true, getResources().getString(
					R.string.success_clear_smart_device));
			clearDeviceList();
			clearAllSucceed.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					fetchZenlavexDevices(true);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新由局域网配置过的智能设备列表
	 */
	public void updateLanConfigedSmartDevicesList(List<Device> devices) {
		try {
			LogUtil.debug(TAG, "updateLanConfigedSmartDevicesList devices:" + devices.size());
			// The devices read again hold the ones shown already, so they replace the list.
			clearDeviceList();
			devicesList.addAll(devices);
			// When nothing comes back, only a toast is shown and the ListView is not refreshed.
			if (devicesList.isEmpty()) {
				CommonUtil.showCustomToast(context, false, getResources().getString(R.string.none_smart_device_searched));
			}else {
				refreshSmartDeviceListView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
