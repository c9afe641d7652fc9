/*
 * Counts the plugins installed on the router and reports the number to MessageCenter as message
 * 2010. The message also carries the context, the RouterFragment set through setFragment, and this
 * thread. Whatever the outcome, the fragment's loading state is hidden in the finally block.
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

public class InstalledAppsCountInfoGetThread extends MatrixThread {
	
	private static final String TAG = "MatrixPlugInsInfoGetThread";
	private RouterFragment fragment;

	public void setFragment(RouterFragment fragment) {
		this.fragment =fragment;
	}
	
	public InstalledAppsCountInfoGetThread(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		// Stays 0 unless the reply parses, carries code 0 and has a plugins array; a reply of
		// {"code":0,"plugins":[a,b,c]} gives 3. A missing code field also leaves 0.
		int count = 0;
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			String url = String.format("http://%s/api/plugin/installed_plugins", CommonUtil.getRouterIp(context));
			String res = InternetUtil.doGet(context, url, headerMap, null);
			if (res != null) {
				JSONObject data = new JSONObject(res);
				LogUtil.debug(TAG, "plugins response:" + res);
				if (data.has("code")) {
					int code = data.getInt("code");
					if (code == 0) {
						if (data.has("plugins")) {
							JSONArray plugins = data.getJSONArray("plugins");
							if (plugins != null) {
								count = plugins.length();
							}
						}
					}
				}
			}
			// Also reached for null replies and nonzero codes, so the fragment is told 0 in those
			// cases. Only thrown exceptions suppress the message.
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2010;
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("context", context);
			data.put("fragment", fragment);
			data.put("count", count);
			data.put("thread", this);
			msg.obj = data;
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (NoneLoginException e1) {
			e1.printStackTrace();
			CommonUtil.doSlenceLogin(context);
		} catch (NoneWifiErrorException e1) {
			e1.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} finally {
			// Runs on every path, including exceptions, so the loading state is cleared even when
			// no count is posted.
			CommonUtil.hideRouterFragmentLoading(this, fragment);
		}
	}
}
