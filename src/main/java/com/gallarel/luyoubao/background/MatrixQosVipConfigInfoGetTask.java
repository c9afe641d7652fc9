/*
 * Loads the router's VIP priority settings in the background and merges them with the
 * connected-device list for QosActivity. The flow matches the speed-limit fetch: a loading dialog
 * in onPreExecute, two cookie-authenticated GETs, a MAC-keyed merge, a sort, and delivery in
 * onPostExecute, with the dialog dismissed in finally. Unlike that task, a missing device or
 * config reply does not stop the merge. Devices with no VIP entry get priority 2.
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
import com.gallarel.luyoubao.model.QosVipConfigInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.ComparatorPrio;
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

public class MatrixQosVipConfigInfoGetTask extends AsyncTask<Void, Void, List<QosVipConfigInfo>> {

	@SuppressWarnings("unused")
	private static final String TAG = "MatrixQosVipConfigInfoGetTask";
	
	/**
	 * Used for resources, the router address and cookie, and as the callback target; results are
	 * delivered only when it is a QosActivity.
	 */
	private Context context;
	/**
	 * Set in onPreExecute, before doInBackground runs, and dismissed from the background finally
	 * block.
	 */
	private Dialog dialog;
	
	public MatrixQosVipConfigInfoGetTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = CommonUtil.showCircleoading(context, 
				context.getResources().getString(R.string.circle_loading_text));
		super.onPreExecute();
	}

	@Override
	protected List<QosVipConfigInfo> doInBackground(Void... arg0) {
		return doMatrixQosVipConfigList();
	}

	@Override
	protected void onPostExecute(List<QosVipConfigInfo> result) {
		// On errors the background step returns its empty starting list, so a failed load still
		// reaches the activity, as an empty list.
		if (null != result) {
			if (context instanceof QosActivity) {
				((QosActivity)context).afterFetchVipConfig(result);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Each device with a VIP entry reuses that entry and keeps its prio; any other device gets a
	 * new entry. Example: devices A and B, with only A listed at prio 0, give A at prio 0 and B at
	 * prio 2, and ComparatorPrio then orders them. If the device reply is null the result is empty
	 * whatever the configs say, because the merge iterates devices.
	 */
	private List<QosVipConfigInfo> doMatrixQosVipConfigList() {
		List<QosVipConfigInfo> tmpList = new ArrayList<QosVipConfigInfo>();
		try {
			// A null device or VIP-config reply is treated as an empty list.
			List<DeviceInfo> onlineDevices = getAllOnlineDevices();
			if (null == onlineDevices) {
				onlineDevices = new ArrayList<DeviceInfo>();
			}
			List<QosVipConfigInfo> vipConfigs = getAllVipConfigs();
			if (null == vipConfigs) {
				vipConfigs = new ArrayList<QosVipConfigInfo>();
			}
			//合并信息
			for (DeviceInfo info : onlineDevices) {
				QosVipConfigInfo item = hasQosVipConfig(info, vipConfigs);
				if (null != item) {
					tmpList.add(item);
				} else {
					item = new QosVipConfigInfo();
					item.setIp(info.getDeviceIp());
					item.setMac(info.getDeviceMac());
					item.setName(TextUtils.isEmpty(info.getNickname())? info.getDeviceName() : info.getNickname());
					item.setConnectType(info.getConnectType());
					// 2 is the priority given to every device for which the router lists no VIP
					// entry.
					item.setPrio(2);
					item.setDeviceName(info.getDeviceName());
					item.setVendor(info.getVendor());
					tmpList.add(item);
				}
			}
			// The sort comes first and the current-device step second; in the other order the sort
			// would reorder whatever that step arranged.
			Collections.sort(tmpList, new ComparatorPrio());
			tmpList = CommonUtil.makeCurrentDeviceTopForQosVipConifig(context, tmpList);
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
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		return tmpList;
	}
	
	/**
	 * Linear scan by exact MAC string match. The first match wins and is changed in place with the
	 * device's display name, connect type, vendor and host name. Returns null when no entry
	 * carries this MAC.
	 */
	private QosVipConfigInfo hasQosVipConfig(DeviceInfo info, List<QosVipConfigInfo> vipConfigs) {
		QosVipConfigInfo item = null;
		Iterator<QosVipConfigInfo> it = vipConfigs.iterator();
		while (it.hasNext()) {
			QosVipConfigInfo configInfo = it.next();
			if (info.getDeviceMac().equals(configInfo.getMac())) {
				item = configInfo;
				item.setName(TextUtils.isEmpty(info.getNickname())? info.getDeviceName() : info.getNickname());
				item.setConnectType(info.getConnectType());
				item.setVendor(info.getVendor());
				item.setDeviceName(info.getDeviceName());
				break;
			}
		}
		return item;
	}
	
	/**
	 * GET of the router's device list with the session cookie. Returns null only when there is no
	 * body. A non-zero code gives an empty list, a missing code counts as 0, and code 0 without a
	 * devices array throws JSONException.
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
							info.setNickname(context.getResources().getString(R.string.unknown_device));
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
	 * conf is an array of groups, each group an array of entries. Groups are read from last to
	 * first and entries within a group in order, so conf [[A],[B,C]] is collected as B, C, A. Each
	 * entry's prio comes from its own prio key, not from its group index, and the final order
	 * comes from the ComparatorPrio sort in doMatrixQosVipConfigList.
	 */
	private List<QosVipConfigInfo> getAllVipConfigs()
			throws NoneLoginException, IOException, JSONException, NoneWifiErrorException {
		List<QosVipConfigInfo> infoList = null;
		String url = String.format("http://%s/api/qos/vip_config",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		String res = InternetUtil.doGet(context, url, headerMap, null);
		if(null != res) {
			infoList = new ArrayList<QosVipConfigInfo>();
			JSONObject data = new JSONObject(res);
			int code = 0;
			if (data.has("code")) {
				code = data.getInt("code");
			}
			if (code==0) {
				JSONArray confs = data.getJSONArray("conf");
				if(null != confs && confs.length() > 0) {
					for (int i=confs.length()-1; i>=0; i--) {
						JSONArray prioGroup = confs.getJSONArray(i);
						if(null != prioGroup && prioGroup.length() > 0) {
							for (int j=0; j<prioGroup.length(); j++) {
								JSONObject item = prioGroup.getJSONObject(j);
								QosVipConfigInfo info = new QosVipConfigInfo();
								if (item.has("ip")) {
									info.setIp(item.getString("ip"));
								}
								if (item.has("mac")) {
									info.setMac(item.getString("mac"));
								}
								if (item.has("prio")) {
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
