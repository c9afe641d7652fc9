/*
 * Counts the router's connected devices on a background thread and posts the count to
 * MessageCenter as message 2009, together with the context, this thread and the RouterFragment
 * given through setFragment. The fragment's loading indicator is hidden through CommonUtil in a
 * finally block on every path. Failures post nothing: a login failure starts a silent re-login and
 * a missing wifi connection a notification.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.fragment.RouterFragment;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectedDevicesCountThread extends MatrixThread {

	private static final String TAG = "MatrixDevicesInfoGetThread";
	private RouterFragment fragment;

	public void setFragment(RouterFragment fragment) {
		this.fragment = fragment;
	}

	public ConnectedDevicesCountThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			start = System.currentTimeMillis();
			int count = devicesCount();
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end - start));
			
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2009;
			Map<String, Object> msgMap = new HashMap<String, Object>();
			msgMap.put("context", this.context);
			msgMap.put("thread", this);
			msgMap.put("fragment", fragment);
			msgMap.put("count", count);
			msg.obj = msgMap;
			// A reply with a non-zero code, or no reply at all, still posts a count of 0.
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
			CommonUtil.hideRouterFragmentLoading(this, fragment);
		}
	}

	/**
	 * A missing code counts as 0; any other code, or a null reply, returns 0. With code 0 the
	 * devices array must be present, or getJSONArray throws JSONException. A device counts only if
	 * it has a tag other than black, compared ignoring case: tags home, BLACK and none give a
	 * count of 1.
	 */
	private int devicesCount() throws IOException,
			NoneLoginException, JSONException, NoneWifiErrorException {
		String url = String.format("http://%s/api/devices/alldevices",
				CommonUtil.getRouterIp(context));

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));

		String res = InternetUtil.doGet(this.context, url, headerMap, null);

		int count = 0;
		if (res != null) {
			JSONObject data = new JSONObject(res);
			int code = 0;
			if (data.has("code")) {
				code = data.getInt("code");
			}
			if (code == 0) {
				JSONArray devices = data.getJSONArray("devices");
				if (devices != null && devices.length() > 0) {
					for (int i = 0; i < devices.length(); i++) {
						JSONObject item = devices.getJSONObject(i);
						// only tagged devices that are not blacklisted count
						boolean flag = false;
						if (item.has("tag")) {
							flag |= !"black".equalsIgnoreCase(
									item.getString("tag"));
						}
						if(flag){
							count++;
						}
					}
				}
			}
		}
		return count;
	}
}
