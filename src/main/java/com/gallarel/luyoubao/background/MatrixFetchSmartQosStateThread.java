/*
 * Reads whether smart QoS is enabled on the router and posts the result to the front of
 * MessageCenter's queue. The message carries a map of the context, this thread and the boolean
 * under "state". The flow matches the QoS mode thread: the request carries the session cookie, the
 * result defaults to false, and a message is posted whenever the reply is null or valid JSON. A
 * lost login starts a silent re-login and missing wifi a notification; any exception skips the
 * message.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixFetchSmartQosStateThread extends MatrixThread {
	
	private static final String TAG = "MatrixFetchSmartQosStateThread";
	
	public MatrixFetchSmartQosStateThread(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		// Posted when the reply is null, the code is missing or non-zero, or "enabled" is absent.
		// For example, {"code":0} reports false.
		Boolean isSmartQoSEnable = false;
		
		String url = String.format("http://%s/api/qos/get_smart",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));

		try {
			// The timing fields come from MatrixThread and are used only for the debug log.
			start = System.currentTimeMillis();
			String result = InternetUtil.doGet(context, url, headerMap, null);
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end - start));
			
			if (result != null) {
				LogUtil.debug(TAG, "fetch smart qos state:" + result);
				JSONObject obj = new JSONObject(result);
				
				// Starting at -1 means a reply without "code" never counts as success.
				int code = -1;
				if (obj.has("code")) {
					code = obj.getInt("code");
				}
				if (code == 0) {
					if (obj.has("enabled")) {
						// An "enabled" value that is neither a boolean nor its string form throws
						// JSONException, and then no message is posted.
						isSmartQoSEnable = obj.getBoolean("enabled");
					}
				}
			}
			
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2046;
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("context", context);
			paramMap.put("thread", this);
			paramMap.put("state", isSmartQoSEnable);
			msg.obj = paramMap;
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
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
		}
	}

}
