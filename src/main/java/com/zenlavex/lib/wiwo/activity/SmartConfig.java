/*
 * Runs Wi-Fi smart configuration on top of SmartConfigActivity and then optionally searches the
 * network for the configured devices. init wires the connect button: it checks the network, arms a
 * 60-second timeout message, clears the collected uids and calls doConnect. The library's
 * onSuccess callbacks post message 100 to mHandler. The handler stops callbacks, asks the
 * subclass's onConfigSuccess which search mode to use and starts SearchDevice, whose results and
 * errors go to onSearchFinish and onError. The password field and connect button are enabled
 * according to whether the current network's scan entry shows any security.
 */
package com.zenlavex.lib.wiwo.activity;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.lsd.smartconfig.lib.ConfigStatus;
import com.lsd.smartconfig.lib.SmartConfigActivity;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.model.SearchDevice;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.NetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SmartConfig extends SmartConfigActivity {
	private Context context;
	private static final String TAG = "SmartConfig";
	// 执行智能配置和搜索超时时间
	private static final int TIMEOUT_CONFIG = 60000;
	private static final int NET_NOT_CONNECTED = 250;
	/**
	 * Keyed and valued by MAC, so a device reported twice is stored once.
	 */
	private Map<String, String> mUids = new HashMap<String, String>();
	private SmartConfig me = this;
	/**
	 * When true, a timeout (message 151 or 102) only stops callbacks; when false, it also reports
	 * onError(10).
	 */
	protected boolean mSearchIfTimeOut = true;

	/**
	 * Return codes for onConfigSuccess: the handler treats 1 as "all devices" and 2 as "stop", and
	 * any other value searches new devices only.
	 */
	protected static final int SEARCH_NEW = 0;// 搜索新设备
	protected static final int SEARCH_ALL = 1;// 搜索所有设备
	protected static final int DO_NOT_SEARCH = 2;// 不要搜索
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mHandler == null || SmartConfig.this.isFinishing()) {
				return;
			}
			int what = msg.what;
			if (what == 100) {
				try {
					me.stopCallback();
				} catch (Exception e) {
				}
				// Cancels the pending 60-second timeout so it cannot fire after a success.
				mHandler.removeMessages(151);
				int re = onConfigSuccess(mUids);
				if (re == DO_NOT_SEARCH) {// 如果是不要搜索的话，直接退出
					return;
				}
				boolean receiveAllDevice = false;// 是否接收所有在线设备，默认false：仅接收新设备。
				if (re == 1) {
					receiveAllDevice = true;// 接收所有在线设备
				}
				SearchDevice searchDevice = new SearchDevice();
				searchDevice.setOnSearchDeviceListener(new SearchDevice.SearchDeviceListener() {

					@Override
					public void onSearchFinish(List<Device> devices) {
						if (!SmartConfig.this.isFinishing()) {
							SmartConfig.this.onSearchFinish(devices);
						}
					}

					@Override
					public void onSearch(String uid) {
						Log.d(TAG, "onSearch()-uid:" + uid);
					}

					@Override
					public void onSearchError(int errorCode) {
						if (!SmartConfig.this.isFinishing()) {
							onError(errorCode);
						}
					}
				});
				searchDevice.search(me.context, receiveAllDevice);
			} else if (what == 101) {
				try {
					me.stopCallback();
				} catch (Exception e) {
				}
				onError(17);
			} else if (msg.what == NET_NOT_CONNECTED) {
				try {
					me.stopCallback();
				} catch (Exception e) {
				}
				onError(11);
			} else if (what == 151 || what == 102) {
				try {
					me.stopCallback();
				} catch (Exception e) {
				}
				if (!SmartConfig.this.mSearchIfTimeOut) {
					onError(10);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LibLog.d(TAG, "onCreate()");
		// Sets an inherited timeout field; each time the library reports a single-round timeout,
		// onSingleConfigTimeout calls doConnect again.
		SMART_CONFIG_TIMEOUT = 7000;
		context = this;
	}

	@Override
	protected void onResume() {
		// 连接wifi后，返回当前页时，刷新wifi
		super.onResume();
		refreshWifi();
	}

	public void back(View v) {
		this.onDestroy();
		this.finish();
	}

	/**
	 * Returns false only when the scan entry matching the current SSID has no WEP, PSK or EAP
	 * marker; no match or an exception leaves the result true.
	 */
	private boolean checkWifiPwd() {
		boolean needPwd = true;
		try {
			WifiManager mWifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			String mSsid = wifiInfo.getSSID();
			// getSSID wraps names in quotes, e.g. "\"Home\"" becomes Home, so it can be compared
			// with ScanResult.SSID.
			if (mSsid != null && mSsid.length() >= 2) {
				int len = mSsid.length();
				String firstWord = mSsid.substring(0, 1);
				String endWord = mSsid.substring(len - 1);
				if ("\"".equals(firstWord) && "\"".equals(endWord)) {
					mSsid = mSsid.substring(1, len - 1);
				}
			}
			// 扫描周边wifi
			List<ScanResult> results = mWifiManager.getScanResults();
			String ssid;
			int pwdType;
			for (ScanResult scanResult : results) {
				ssid = scanResult.SSID;
				pwdType = getSecurity(scanResult);

				if (mSsid.equals(ssid)) {
					if (pwdType == 0) {// 如果当前wifi是不需要密码的，直接返回false
						needPwd = false;
					}
					// Only the first scan entry with this SSID is considered.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return needPwd;
	}

	// 3: WEP, 2: PSK, 1: EAP, 0: 无密码
	private static int getSecurity(ScanResult result) {
		// The checks run in order, so capabilities containing both WEP and PSK are classed as WEP
		// (3).
		if (result.capabilities.contains("WEP")) {
			return 3;
		} else if (result.capabilities.contains("PSK")) {
			return 2;
		} else if (result.capabilities.contains("EAP")) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Puts the current SSID in ssidEt and, off the UI thread, decides whether a password is
	 * needed; it does nothing if ssidEt is missing or no SSID is known.
	 */
	private void refreshWifi() {
		if (ssidEt == null
				|| getWiFiManagerInstance().getCurrentSSID() == null
				|| getWiFiManagerInstance().getCurrentSSID().length() <= 0) {
			return;
		}
		ssidEt.setText(getWiFiManagerInstance().getCurrentSSID());
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return checkWifiPwd();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result == null) {
					return;
				}
				if (!result) {
					// An open network needs no password, so any typed one is cleared before the
					// button state is set.
					pwdEt.setText(null);
				}
				initActionEnable(result);
			}

		}.execute();
	}

	/**
	 * When a password is needed, the button is enabled only if pwdEt is non-empty; on an open
	 * network it is enabled only if pwdEt is empty. pwdEt itself is enabled only when a password
	 * is needed.
	 */
	private void initActionEnable(boolean enable) {
		if (pwdEt == null || connectBtn == null) {
			return;
		}
		String mPwd = pwdEt.getText().toString();
		if (enable) {
			connectBtn.setEnabled(
					mPwd == null || mPwd.length() <= 0 ? false : true);
		} else {
			connectBtn.setEnabled(
					mPwd == null || mPwd.length() <= 0 ? true : false);
		}
		pwdEt.setEnabled(enable);
	}

	private NetUtil getWiFiManagerInstance() {
		return new NetUtil(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			stopCallback();
		} catch (Exception e) {
		}
	}

	@Override
	public void onDismissConfigDialog() {

	}

	@Override
	protected final void onSingleConfigTimeout() {
		this.doConnect();
	}

	@Override
	public void onShowDeviceConfigSuccessMsg(String msg) {
	}

	@Override
	protected final void onSuccess(ConfigStatus config) {
		if (this.isFinishing()) {
			return;
		}
		// Each success resets a 2000 ms delay, so message 100 fires 2 s after the last result:
		// results at 0 s and 1.5 s trigger the handler at 3.5 s, holding both MACs.
		if (me.deviceCountMode == 1) {// 想配置一个设备
			if (mHandler == null) {
				return;
			}
			// 这里将mac做为uid，可以过滤掉配置结果为重复mac的情况
			String uid = config.mac;
			mUids.put(uid, uid);
			mHandler.removeMessages(100);
			mHandler.sendEmptyMessageDelayed(100, 2000L);
			return;
		}
		if (me.deviceCountMode == -1) {// 想配置多个设备
			// In this mode nothing is added to mUids, so onConfigSuccess receives the map as the
			// connect click left it.
			int successCount = config.successAmount;

			if (successCount > 0) {
				if (mHandler == null) {
					return;
				}
				mHandler.sendEmptyMessage(100);
				return;
			}
			return;
		}
	}

	@Override
	public void renderView(Bundle bundle) {
		LibLog.d(TAG, "renderView()");
	}

	public void init() {
		if (connectBtn != null) {
			connectBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int netStatus = NetUtil.checkNet(context);
					if (netStatus != 0) {
						// A checkNet result of -1 maps to error 11, and any other non-zero result
						// maps to 18.
						onError(netStatus == -1 ? 11 : 18);
					} else {
						// The old timeout is removed before a new one is armed, so repeated taps
						// leave only one pending.
						mHandler.removeMessages(151);
						mHandler.sendEmptyMessageDelayed(151, TIMEOUT_CONFIG);
						mUids.clear();
						doConnect();

					}

				}
			});
			TextWatcher passwordTextWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String mPwd = pwdEt.getText().toString();
					// Runs synchronously on every edit and applies the same enabling rule as
					// initActionEnable, but leaves pwdEt's enabled state unchanged.
					boolean needPwd = checkWifiPwd();
					if (needPwd) {
						connectBtn.setEnabled(
								mPwd == null || mPwd.length() <= 0 ? false : true);
					} else {
						connectBtn.setEnabled(
								mPwd == null || mPwd.length() <= 0 ? true : false);
					}
				}
			};
			pwdEt.addTextChangedListener(passwordTextWatcher);
			// Sets the initial button and field state once the security check finishes in the
			// background.
			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					return checkWifiPwd();
				}

				@Override
				protected void onPostExecute(Boolean result) {
					if (result == null) {
						return;
					}

					initActionEnable(result);
				}

			}.execute();
		}
	}

	@Override
	public abstract void onShowConfigDialog();

	/**
	 * The returned code chooses the search mode (see SEARCH_NEW, SEARCH_ALL, DO_NOT_SEARCH).
	 */
	public abstract int onConfigSuccess(Map<String, String> uids);

	public abstract void onError(int errorCode);

	public abstract void onSearchFinish(List<Device> devices);

	@Override
	protected final void onShowWifiNotConnectedMsg() {
		// Uses the same error mapping as the connect button; a status of 0 reports nothing.
		int netStatus = NetUtil.checkNet(context);
		if (netStatus == -1) {
			onError(11);
		} else if (netStatus != 0) {
			onError(18);
		}
	}
}
