/*
 * Reads the router's security configuration on a background thread and posts whether secure
 * networking is enabled to MessageCenter as message 2005, placed at the front of the queue. The
 * payload map carries the context, the boolean state and the thread itself, so the handler can
 * tell which thread sent it. No message is sent when the request throws or returns null. A
 * not-logged-in error starts a silent re-login, and a no-wifi error shows a notice.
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

/**
 * 检测安全组网是否已开启
 */
public class MatrixSecurityNetworkCheckThread extends MatrixThread {
	private static final String TAG = "MatrixSecurityNetworkCheckThread";

	public MatrixSecurityNetworkCheckThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		start = System.currentTimeMillis();
		// Defaults to false, and stays false when "code" is missing or non-zero; the message is
		// still sent with that false state.
		boolean flag = false;

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));

		try {
			String url = String.format("http://%s/api/security/get_config",
					CommonUtil.getRouterIp(context));
			Map<String, String> headerMap1 = new HashMap<String, String>();
			headerMap1.put("Cookie", CommonUtil.getCookie(context));

			String res = InternetUtil.doGet(context, url, headerMap1, null);
			// Recorded only when the request returns; a thrown exception skips the timing log.
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end - start));

			if (res != null) {
				JSONObject data = new JSONObject(res);

				if (data.has("code") && data.getInt("code") == 0) {
					// getBoolean throws JSONException when "enabled" is absent or not a boolean,
					// and then no message is posted.
					flag = data.getBoolean("enabled");
				}

				Message msg = MessageCenter.getInstance().obtainMessage();
				msg.what = 2005;
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("context", context);
				params.put("state", flag);
				params.put("thread", this);

				msg.obj = params;
				MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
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
		}

		// Also logged after failures, when flag is still false.
		LogUtil.debug(TAG, "check security network state response code:" + flag);

	}

}
