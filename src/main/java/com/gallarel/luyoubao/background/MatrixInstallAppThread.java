/*
 * Asks the router to install a plugin by POSTing the post map as JSON, then forwards the router's
 * code, msg and id fields to the MessageCenter handler. The caller must supply the body through
 * setPost before the thread runs. setFragment and setDialog are optional and are used by the reply
 * and error paths. Any reply that parses is sent at the front of the queue under what 2017, keyed
 * as response, whatever its code, so the receiver decides whether the install succeeded.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.fragment.AppStoreFragment;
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

public class MatrixInstallAppThread extends MatrixThread {
	private static final String TAG = "MatrixInstallAppThread";

	/**
	 * Dismissed only from the catch blocks; the path that sends a message does not touch it.
	 */
	private Dialog dialog;
	private AppStoreFragment fragment;
	private Map<String, Object> post;

	public void setFragment(AppStoreFragment fragment) {
		this.fragment = fragment;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void setPost(Map<String, Object> post) {
		this.post = post;
	}

	public MatrixInstallAppThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {

		// Only keys present in the reply are copied, so a reply of {"code":0} yields a map holding
		// just code, and the receiver must cope with absent msg and id.
		Map<String, Object> dataMap = new HashMap<String, Object>();

		String url = String.format("http://%s/api/plugin/install_plugin",
				CommonUtil.getRouterIp(context));

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));

		try {
			String res = InternetUtil
					.doPost(context, url, headerMap, new JSONObject(post));
			LogUtil.debug(TAG, "matrix install app response:" + res);
			if (res != null) {
				JSONObject data = new JSONObject(res);
				if (data.has("code")) {
					dataMap.put("code", data.getInt("code"));
				}
				if (data.has("msg")) {
					dataMap.put("msg", data.getString("msg"));
				}
				if (data.has("id")) {
					dataMap.put("id", data.getString("id"));
				}
				Message message = MessageCenter.getInstance()
						.obtainMessage();
				message.what = 2017;

				Map<String, Object> messageMap = new HashMap<String, Object>();
				messageMap.put("context", context);
				messageMap.put("thread", this);
				// When no fragment was given, the fragment key is left out rather than set to
				// null.
				if (fragment != null) {
					messageMap.put("fragment", fragment);
				}

				messageMap.put("response", dataMap);

				message.obj = messageMap;
				MessageCenter.getInstance().sendMessageAtFrontOfQueue(message);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			CommonUtil.sendDismissDialogMessage(dialog);
		} catch (IOException e) {
			e.printStackTrace();
			CommonUtil.sendDismissDialogMessage(dialog);
		} catch (JSONException e) {
			CommonUtil.sendDismissDialogMessage(dialog);
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			CommonUtil.sendDismissDialogMessage(dialog);
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} catch (NoneLoginException e) {
			CommonUtil.sendDismissDialogMessage(dialog);
			e.printStackTrace();
		}
	}

}
