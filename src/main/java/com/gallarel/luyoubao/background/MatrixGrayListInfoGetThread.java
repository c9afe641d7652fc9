/*
 * Fetches the router's gray-listed devices over HTTP and hands them to the MessageCenter handler
 * as a list of DeviceInfo. The URL is built from the router IP, and the stored cookie goes in the
 * Cookie header. The JSON reply is parsed only when its code field is 0, and each element of
 * devices becomes one DeviceInfo. The list is sent at the front of the queue under what 2047,
 * together with the context and this thread. A login failure triggers a silent login and a Wi-Fi
 * failure shows a no-Wi-Fi notice. The loading indicator is dismissed in every outcome.
 */
package com.gallarel.luyoubao.background;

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

public class MatrixGrayListInfoGetThread extends MatrixThread {
	private static final String TAG = "MatrixGrayListInfoGetThread";

	public MatrixGrayListInfoGetThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {

		String url = String.format("http://%s/api/devices/graylist",
				CommonUtil.getRouterIp(context));

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));

		try {
			// start and end bracket only the network call, so the logged time leaves out JSON
			// parsing.
			start = System.currentTimeMillis();
			String res = InternetUtil.doGet(context, url, headerMap, null);
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end - start));
			if (res != null) {
				List<DeviceInfo> devList = new ArrayList<DeviceInfo>();
				JSONObject data = new JSONObject(res);
				// A reply without code, or with any nonzero code, sends no message at all; only
				// the finally block runs.
				if (data.has("code") && data.getInt("code") == 0) {
					// getJSONArray throws JSONException when devices is absent, which ends the run
					// without a message; an empty array still sends an empty list.
					JSONArray devices = data.getJSONArray("devices");
					if (devices != null && devices.length() > 0) {
						for (int i = 0; i < devices.length(); i++) {
							JSONObject dev = devices.getJSONObject(i);
							DeviceInfo devInfo = new DeviceInfo();
							if (dev.has("mac")) {
								devInfo.setDeviceMac(dev.getString("mac"));
							}
							if (dev.has("ip")) {
								devInfo.setDeviceIp(dev.getString("ip"));
							}
							if (dev.has("username")) {
								devInfo.setDeviceName(dev
										.getString("username"));
							} else {
								devInfo.setDeviceName(context.getResources()
										.getString(R.string.unknown_device));
							}
							// The nickname starts equal to the device name, so a device without
							// username shows the localized unknown-device string in both.
							devInfo.setNickname(devInfo.getDeviceName());
							devList.add(devInfo);
						}
					}
					Message message = MessageCenter.getInstance()
							.obtainMessage();
					message.what = 2047;
					Map<String, Object> messageMap = new HashMap<String, Object>();
					messageMap.put("context", context);
					messageMap.put("thread", this);

					messageMap.put("devList", devList);

					message.obj = messageMap;
					MessageCenter.getInstance().sendMessageAtFrontOfQueue(
							message);

				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			CommonUtil.doSlenceLogin(context);
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} finally {
			CommonUtil.sendDismissExecuteLoadingMessage(context);
		}

	}

}
