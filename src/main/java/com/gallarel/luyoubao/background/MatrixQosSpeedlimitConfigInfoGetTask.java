/*
 * Loads the router's per-device bandwidth limits in the background and merges them with the list
 * of connected devices for display. onPreExecute shows a loading dialog. doInBackground fetches
 * the device list and the bandwidth config over HTTP with the session cookie, pairs each device
 * with its config by MAC and sorts the result, and onPostExecute hands it to QosActivity. The
 * dialog field is set on the UI thread before the background work, and its dismissal is requested
 * from a finally block on every path, failures included. Devices without a config still appear,
 * marked inactive.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.gallarel.luyoubao.QosActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.model.QosSpeedlimitConfigInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.ComparatorDeviceConnectType;
import com.gallarel.luyoubao.util.InternetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixQosSpeedlimitConfigInfoGetTask extends AsyncTask<Void, Void, List<QosSpeedlimitConfigInfo>> {

	@SuppressWarnings("unused")
	private static final String TAG = "MatrixQosSpeedlimitConfigInfoGetTask";
	
	/**
	 * Used for resources, the router address and cookie, and as the callback target; results reach
	 * the screen only when it is a QosActivity.
	 */
	private Context context;
	/**
	 * Created in onPreExecute and read in the background finally block, which relies on AsyncTask
	 * running onPreExecute before doInBackground.
	 */
	private Dialog dialog;
	
	public MatrixQosSpeedlimitConfigInfoGetTask(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		dialog = CommonUtil.showCircleoading(context, 
				context.getResources().getString(R.string.circle_loading_text));
		super.onPreExecute();
	}

	@Override
	protected List<QosSpeedlimitConfigInfo> doInBackground(Void... arg0) {
		return doMatrixQosSpeedlimitConfigList();
	}

	@Override
	protected void onPostExecute(List<QosSpeedlimitConfigInfo> result) {
		// On errors the background step returns its empty starting list, so a failed load still
		// reaches the activity, as an empty list.
		if (null != result) {
			if (context instanceof QosActivity) {
				((QosActivity)context).afterFetchSpeedlimitConfig(result);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Builds one entry per online device. A device whose MAC has a bandwidth entry reuses that
	 * entry, marked active, and keeps its up and down values; any other device gets a fresh
	 * inactive entry with no limits. Example: devices A and B with a config for A only gives [A
	 * active with its up/down, B inactive]. Both fetches run before the merge, so a network, JSON,
	 * login or Wi-Fi failure in them returns the empty list.
	 */
	private List<QosSpeedlimitConfigInfo> doMatrixQosSpeedlimitConfigList() {
		List<QosSpeedlimitConfigInfo> tmpList = new ArrayList<QosSpeedlimitConfigInfo>();
		try {
			// If either request returns null the list is null, so the empty list is returned.
			List<DeviceInfo> onlineDevices = getAllOnlineDevices();
			List<QosSpeedlimitConfigInfo> vipConfigs = getAllSpeedlimitConfigs();
			if (null == onlineDevices || null == vipConfigs) {
				return tmpList;
			}
			//合并信息
			for (DeviceInfo info : onlineDevices) {
				QosSpeedlimitConfigInfo item = hasQosSpeedlimitConfig(info, vipConfigs);
				if (null != item) {
					item.setActive(true);
					tmpList.add(item);
				} else {
					item = new QosSpeedlimitConfigInfo();
					item.setIp(info.getDeviceIp());
					item.setMac(info.getDeviceMac());
					item.setName(TextUtils.isEmpty(info.getNickname())? 
							info.getDeviceName() : info.getNickname());
					item.setConnectType(info.getConnectType());
					item.setActive(false);
					item.setDeviceName(info.getDeviceName());
					item.setVendor(info.getVendor());
					tmpList.add(item);
				}
			}
			// The sort by connection type comes first and the current-device step second; in the
			// other order the sort would reorder whatever that step arranged.
			Collections.sort(tmpList, new ComparatorDeviceConnectType());
			tmpList = CommonUtil.makeCurrentDeviceTopForQosSpeedlimitConifig(context, tmpList);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			// A missing login triggers a silent re-login, but this attempt still returns the empty
			// list.
			CommonUtil.doSlenceLogin(context);
		} catch(NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} finally {
			// Runs on the background thread on every path, so dismissal is requested after
			// success, a null reply or any caught exception.
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		return tmpList;
	}
	
	/**
	 * Linear scan by exact MAC string match. The first match wins and is changed in place with the
	 * device's display name, connect type, vendor and host name, so the returned object is the
	 * same one held in the config list. Returns null when no config carries this MAC, including
	 * when the config list is empty.
	 */
	private QosSpeedlimitConfigInfo hasQosSpeedlimitConfig(DeviceInfo info, 
			List<QosSpeedlimitConfigInfo> speedlimitConfigs) {
		QosSpeedlimitConfigInfo item = null;
		Iterator<QosSpeedlimitConfigInfo> it = speedlimitConfigs.iterator();
		while (it.hasNext()) {
			QosSpeedlimitConfigInfo configInfo = it.next();
			if (info.getDeviceMac().equals(configInfo.getMac())) {
				item = configInfo;
				item.setName(TextUtils.isEmpty(info.getNickname())? 
						info.getDeviceName() : info.getNickname());
				item.setConnectType(info.getConnectType());
				item.setVendor(info.getVendor());
				item.setDeviceName(info.getDeviceName());
				break;
			}
		}
		return item;
	}
	
	/**
	 * GET of the router's device list with the session cookie. Returns null only when the request
	 * gives no body. A reply whose code is non-zero gives an empty list, and a missing code counts
	 * as 0. A reply with code 0 but no devices array throws JSONException.
	 */
	private List<DeviceInfo> getAllOnlineDevices()
			throws NoneLoginException, IOException, JSONException, NoneWifiErrorException {
		List<DeviceInfo> infoList = null;
		String url = String.format("http://%s/api/devices/alldevices",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		String res = InternetUtil.doGet(context, url, headerMap, null);
		if(null != res) {
			infoList = new ArrayList<DeviceInfo>();
			JSONObject data = new JSONObject(res);
			int code = 0;
			if (data.has("code")) {
				code = data.getInt("code");
			}
			if (code==0) {
				JSONArray devices = data.getJSONArray("devices");
				if(null != devices && devices.length() > 0) {
					for (int i=0; i<devices.length(); i++) {
						JSONObject item = devices.getJSONObject(i);
						DeviceInfo info = new DeviceInfo();
						if (item.has("ip")) {
							info.setDeviceIp(item.getString("ip"));
						}
						if (item.has("mac")) {
							info.setDeviceMac(item.getString("mac"));
						}
						if (item.has("hostname")) {
							info.setDeviceName(item.getString("hostname"));
						}
						if (item.has("host_name")) {
							info.setNickname(item.getString("host_name"));
						} else {
							// A missing host_name falls back to the localized unknown-device
							// label, so the nickname is always set.
							info.setNickname(context.getResources().getString(
									R.string.unknown_device));
						}
						if (item.has("vendor")) {
							info.setVendor(item.getString("vendor"));
						}
						if (item.has("type")) {
							info.setConnectType(item.getInt("type"));
						}
						infoList.add(info);
					}
				}
			}
		}
		return infoList;
	}
	
	/**
	 * Same request and parsing rules as getAllOnlineDevices, applied to the bandwidth-config
	 * endpoint. Each conf entry yields ip, mac and the up and down limits as ints; absent keys are
	 * left at the model's defaults.
	 */
	private List<QosSpeedlimitConfigInfo> getAllSpeedlimitConfigs()
			throws NoneLoginException, IOException, JSONException, NoneWifiErrorException {
		List<QosSpeedlimitConfigInfo> infoList = null;
		String url = String.format("http://%s/api/qos/bandwidth_config",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		String res = InternetUtil.doGet(context, url, headerMap, null);
		if(null != res) {
			infoList = new ArrayList<QosSpeedlimitConfigInfo>();
			JSONObject data = new JSONObject(res);
			int code = 0;
			if (data.has("code")) {
				code = data.getInt("code");
			}
			if (code==0) {
				JSONArray confs = data.getJSONArray("conf");
				if(null != confs && confs.length() > 0) {
					for (int i=0; i<confs.length(); i++) {
						JSONObject item = confs.getJSONObject(i);
						QosSpeedlimitConfigInfo info = new QosSpeedlimitConfigInfo();
						if (item.has("ip")) {
							info.setIp(item.getString("ip"));
						}
						if (item.has("mac")) {
							info.setMac(item.getString("mac"));
						}
						if (item.has("up")) {
							info.setUp(item.getInt("up"));
						}
						if (item.has("down")) {
							info.setDown(item.getInt("down"));
						}
						infoList.add(info);
					}
				}
			}
		}
		return infoList;
	}
}
