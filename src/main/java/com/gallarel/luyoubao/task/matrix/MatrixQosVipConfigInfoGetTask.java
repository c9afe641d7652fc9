/*
 * Builds the QoS priority list shown by QosActivity by merging the router's online devices with
 * its stored VIP priority configuration. doInBackground fetches the device list and then the
 * config list, each by a cookie-authenticated GET. Every online device gets either its matching
 * config, found by MAC, or a new entry with priority 2. The merged list is sorted with
 * ComparatorPrio, passed through CommonUtil's current-device step and handed to
 * afterFetchVipConfig on the UI thread. Config entries for devices that are not online are
 * dropped, since the loop runs only over online devices.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.gallarel.luyoubao.QosActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.model.QosVipConfigInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.ComparatorPrio;
import com.gallarel.luyoubao.util.InternetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixQosVipConfigInfoGetTask extends
		AsyncTask<Void, Void, List<QosVipConfigInfo>> {

	private static final String TAG = "MatrixQosVipConfigInfoGetTask";
	private Context context;
	private Dialog dialog;

	public MatrixQosVipConfigInfoGetTask(Context context) {
		super();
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
		dialog = CommonUtil.showNormalLoading(context);
		super.onPreExecute();
	}

	@Override
	protected List<QosVipConfigInfo> doInBackground(Void... arg0) {
		return doMatrixQosVipConfigList();
	}

	@Override
	protected void onPostExecute(List<QosVipConfigInfo> result) {
		if (result != null) {
			if (context instanceof QosActivity) {
				((QosActivity) context).afterFetchVipConfig(result);
			}
			super.onPostExecute(result);
		}
	}

	private List<QosVipConfigInfo> doMatrixQosVipConfigList() {

		// Both fetches run before the loop, so this stays empty if either one throws, and that
		// empty list is still returned.
		List<QosVipConfigInfo> tmpList = new ArrayList<QosVipConfigInfo>();
		try {
			List<DeviceInfo> onlineDevices = getAllOnlineDevices();
			List<QosVipConfigInfo> vipConfigs = getAllVipConfigs();
			// getAllOnlineDevices returns an empty list when the GET gives no body.
			for(DeviceInfo info : onlineDevices) {
				QosVipConfigInfo item = hasQosVipConfig(info, vipConfigs);
				if(item != null) {
					tmpList.add(item);
				} else {
					item = new QosVipConfigInfo();
					item.setIp(info.getDeviceIp());
					item.setMac(info.getDeviceMac());
					// The display name prefers the nickname and falls back to the router hostname
					// when the nickname is null or empty.
					item.setName(TextUtils.isEmpty(info.getNickname()) ? info.getDeviceName() : info.getNickname());
					item.setConnectType(info.getConnectType());
					// Devices without a stored config get priority 2 as the default.
					item.setPrio(2);
					
					tmpList.add(item);
				}
			}
			// Order is set by ComparatorPrio first. The CommonUtil call then receives the sorted
			// list, and its return value replaces tmpList.
			Collections.sort(tmpList, new ComparatorPrio());
			tmpList = CommonUtil.makeCurrentDeviceTopForQosVipConifig(context, tmpList);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			// An expired session starts a silent re-login, and this run still returns the empty
			// list.
			e.printStackTrace();
			CommonUtil.doSlenceLogin(context);
		} finally {
			// Runs on every path, so the loading dialog is dismissed even after a caught
			// exception.
			CommonUtil.sendDismissDialogMessage(dialog);
		}

		return tmpList;
	}

	/**
	 * Returns the first config whose MAC equals the device's MAC, or null. The matched config is
	 * updated in place with the device's display name and connection type, so the returned entry
	 * carries the stored ip and prio together with the live name.
	 */
	private QosVipConfigInfo hasQosVipConfig(DeviceInfo info, List<QosVipConfigInfo> vipConfigs) {
		QosVipConfigInfo item = null;
		for(QosVipConfigInfo vipConfig : vipConfigs) {
			if(info.getDeviceMac().equals(vipConfig.getMac())) {
				item = vipConfig;
				item.setName(TextUtils.isEmpty(info.getNickname()) ? info.getDeviceName() : info.getNickname());
				item.setConnectType(info.getConnectType());
				break;
			}
		}
		
		return item;
	}
	
	private List<DeviceInfo> getAllOnlineDevices() throws NoneLoginException,
			IOException, JSONException, NoneWifiErrorException {

		List<DeviceInfo> infoList = new ArrayList<DeviceInfo>();
		String url = String.format("http://%s/api/devices/alldevices",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		String res = InternetUtil.doGet(context, url, headerMap, null);
		if (res != null) {
			infoList = new ArrayList<DeviceInfo>();
			JSONObject data = new JSONObject(res);
			// A reply without "code" defaults to 0 and counts as success. Any other code leaves
			// the list empty.
			int code = 0;
			if (data.has("code")) {
				code = data.getInt("code");
			}

			if (code == 0) {
				JSONArray devices = data.getJSONArray("devices");
				if (devices != null && devices.length() > 0) {
					for (int i = 0; i < devices.length(); i++) {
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
							// When host_name is absent, the nickname becomes the localized
							// unknown-device string.
							info.setNickname(context.getResources().getString(R.string.unknown_device));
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
	
	private List<QosVipConfigInfo> getAllVipConfigs() throws NoneLoginException, IOException, JSONException, NoneWifiErrorException {
		List<QosVipConfigInfo> infoList = new ArrayList<QosVipConfigInfo>();
		String url = String.format("http://%s/api/qos/vip_config", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		String res = InternetUtil.doGet(context, url, headerMap, null);
		if(res != null) {
			infoList = new ArrayList<QosVipConfigInfo>();
			JSONObject data = new JSONObject(res);
			// As in getAllOnlineDevices, a missing "code" counts as success.
			int code = 0;
			if (data.has("code")) {
				code = data.getInt("code");
			}
			
			if(code == 0) {
				// conf is an array of groups, and each group is an array of entries.
				JSONArray confs = data.getJSONArray("conf");
				if(confs != null && confs.length() > 0) {
					// Groups are read from last to first, and entries within a group from first to
					// last. For conf [[A],[B,C]] the list becomes B, C, A. Fields absent from an
					// entry stay unset on the info object.
					for(int i = confs.length() - 1; i >= 0; i--) {
						JSONArray prioGroup = confs.getJSONArray(i);
						if(prioGroup != null && prioGroup.length() > 0) {
							for(int j= 0; j < prioGroup.length(); j++) {
								JSONObject item = prioGroup.getJSONObject(j);
								QosVipConfigInfo info = new QosVipConfigInfo();
								if(item.has("ip")) {
									info.setIp(item.getString("ip"));
								}
								if(item.has("mac")) {
									info.setMac(item.getString("mac"));
								}
								if(item.has("prio")) {
									info.setPrio(item.getInt("prio"));
								}
								infoList.add(info);
							}
						}
					}
				}
				
			}
		}
		
		return infoList;
	}
}
