/*
 * Fetches the router's device list over HTTP on a background thread and posts it to MessageCenter
 * as message 2011. getDevices builds and sorts the list from the JSON reply, then run moves the
 * phone's own device to the front and sends the list along with the context and this thread. A
 * loading dialog passed through setDialog before the thread runs is dismissed when run ends,
 * whether or not the fetch succeeded. If the fetch fails, no message is posted.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.ComparatorDeviceConnectType;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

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

public class ConnectedDevicesThread extends MatrixThread {

	private static final String TAG = "ConnectedDevicesThread";
	/**
	 * Optional; set it before the thread starts so that run's finally block can dismiss it.
	 */
	private Dialog dialog;
	
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public ConnectedDevicesThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// Any caught exception skips the message entirely, so the receiver never gets a list from
		// a failed request. A missing login starts a silent re-login, and a missing Wi-Fi
		// connection triggers the no-Wi-Fi notice.
		try {
			start = System.currentTimeMillis();
			// Device entries without a "mac" field have a null MAC and are never treated as the
			// phone's own device below.
			List<DeviceInfo> tmpList = getDevices();
			List<DeviceInfo> infoList = new ArrayList<DeviceInfo>();
			// the phone's own device is listed first
			for (DeviceInfo info : tmpList) {
				if (info.getDeviceMac() != null && info.getDeviceMac().equalsIgnoreCase(CommonUtil.getCurrentMac(context))) {
					// Inserting at index 0 keeps the other devices in their sorted order: sorted
					// [A, B, C] with B matching gives [B, A, C]. If several entries matched, the
					// last one would end up first.
					infoList.add(0, info);
				} else {
					infoList.add(info);
				}
			}
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end - start));
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2011;
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("context", context);
			data.put("thread", this);
			data.put("devices", infoList);
			msg.obj = data;
			// Sent at the front of the queue, ahead of messages already waiting, under the map
			// keys context, thread and devices.
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (NoneLoginException e1) {
			e1.printStackTrace();
			CommonUtil.doSlenceLogin(context);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (NoneWifiErrorException e1) {
			e1.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} finally {
			CommonUtil.dismissDialog(dialog);
		}
	}
	
	private List<DeviceInfo> getDevices() throws IOException, NoneLoginException, JSONException, NoneWifiErrorException {
		List<DeviceInfo> infoList = new ArrayList<DeviceInfo>();
		String url = String.format("http://%s/api/devices/alldevices", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		String res = InternetUtil.doGet(context, url, headerMap, null);
		if (res != null) {
			JSONObject data = new JSONObject(res);
			// A reply without a code field is treated as success (0). Any other code leaves the
			// list empty.
			int code = 0;
			if (data.has("code")) {
				code = data.getInt("code");
			}
			if (code == 0) {
				// Throws JSONException if the devices array is absent; run catches it without
				// posting a message.
				JSONArray devices = data.getJSONArray("devices");
				if (devices != null && devices.length() > 0) {
					DeviceInfo deviceInfo = null;
					for (int i = 0; i < devices.length(); i++) {
						JSONObject item = devices.getJSONObject(i);
						Boolean useable = false;
						// An entry is kept only if it has a tag and that tag is not black
						// (case-insensitive), so untagged entries are dropped too.
						useable = useable | (item.has("tag") && !"black".equalsIgnoreCase(item.getString("tag")));
						if (useable) {
							deviceInfo = new DeviceInfo();
							if (item.has("ip")) {
								deviceInfo.setDeviceIp(item.getString("ip"));
							}
							if (item.has("mac")) {
								deviceInfo.setDeviceMac(item.getString("mac"));
							}
							if (item.has("hostname")) {
								deviceInfo.setDeviceName(item.getString("hostname"));
							}
							if (item.has("host_name")) {
								String nickname = item.getString("host_name");
								deviceInfo.setNickname(nickname);
							} else {
								// Devices without host_name get the localized unknown-device label
								// as their nickname.
								deviceInfo.setNickname(context.getResources().getString(R.string.unknown_device));
							}
							if (item.has("type")) {
								deviceInfo.setType(item.getInt("type"));
							}
							if (item.has("conn_type")) {
								deviceInfo.setConnectType(item.getInt("conn_type"));
							}
							if (item.has("tag")) {
								String tag = item.getString("tag");
								deviceInfo.setTag(tag);
							}
							if (item.has("vendor")) {
								deviceInfo.setVendor(item.getString("vendor"));
							}
							if (item.has("cnName")) {
								deviceInfo.setCnName(item.getString("cnName"));
							}
							infoList.add(deviceInfo);
						}
					}
				}
			}
		}
		if (infoList != null && !infoList.isEmpty()) {
			// The order here comes from ComparatorDeviceConnectType; run later moves only the
			// phone's device out of that order.
			Collections.sort(infoList, new ComparatorDeviceConnectType());
		}
		return infoList;
	}
}
