/*
 * Loads the router's device blacklist over HTTP with the stored cookie and turns each JSON entry
 * into a DeviceInfo tagged "black". The list is posted to MessageCenter at once, at the front of
 * the queue. A login failure starts a silent login and a missing wifi connection triggers a
 * notification. The finally block closes the dialog and the loading indicator whatever the
 * outcome.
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
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackDevicesThread extends MatrixThread {

	private static final String TAG = "BlackDevicesThread";
	private Dialog dialog;

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public BlackDevicesThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			start = System.currentTimeMillis();
			// On a null body or a nonzero code, getDevices returns an empty list rather than null,
			// so a message sent from here always carries a list.
			List<DeviceInfo> infoList = getDevices();
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:"+(end-start));
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2012;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("context", context);
			params.put("thread", this);
			params.put("devices", infoList);
			msg.obj = params;
			// Sent immediately at the front of the queue, with no delay.
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			CommonUtil.doSlenceLogin(context);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} finally {
			// The dialog is dismissed directly, while the loading indicator is closed through a
			// separate message built from the context.
			CommonUtil.dismissDialog(dialog);
			CommonUtil.sendDismissExecuteLoadingMessage(context);
		}
	}

	/**
	 * Exceptions are thrown rather than caught so that run can react to each type; JSONException
	 * covers a body that is not a JSON object and a missing "devices" array.
	 */
	private List<DeviceInfo> getDevices() throws IOException,
			NoneLoginException, JSONException, NoneWifiErrorException {
		List<DeviceInfo> infoList = new ArrayList<DeviceInfo>();
		String url = String.format("http://%s/api/devices/blacklist",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		String res = InternetUtil.doGet(context, url, headerMap, null);
		if (res != null) {
			JSONObject data = new JSONObject(res);
			// A missing "code" counts as success, because code stays 0. For example,
			// {"devices":[]} yields an empty list, and {"code":1} yields an empty list without
			// "devices" being read.
			int code = 0;
			if (data.has("code")) {
				code = data.getInt("code");
			}
			if (code == 0) {
				// org.json's getJSONArray throws when the key is absent, so code 0 with no
				// "devices" ends in run's JSONException catch and no message is sent.
				JSONArray devices = data.getJSONArray("devices");
				if (devices != null && devices.length() > 0) {
					for (int i = 0; i < devices.length(); i++) {
						JSONObject obj = devices.getJSONObject(i);
						DeviceInfo info = new DeviceInfo();
						// Every field is optional: a missing mac or type leaves the DeviceInfo
						// default, and a missing host_name falls back to the localized
						// unknown-device string.
						if (obj.has("mac")) {
							info.setDeviceMac(obj.getString("mac"));
						}
						if (obj.has("host_name")) {
							info.setNickname(obj.getString("host_name"));
						} else {
							info.setNickname(context.getResources().getString(
									R.string.unknown_device));
						}
						if (obj.has("type")) {
							info.setConnectType(obj.getInt("type"));
						}
						// Every entry from this endpoint gets the same "black" tag, which records
						// its source.
						info.setTag("black");
						infoList.add(info);
					}
				}
			}
		}

		return infoList;
	}

}
