/*
 * Posts an uninstall request to the router's plugin API and forwards the parsed response, along
 * with the app, to MessageCenter as message 2016 at the front of the queue. The caller sets post,
 * app and dialog before start, and the dialog is dismissed in the finally block whatever the
 * outcome. No message is sent when the response is null or an exception is caught.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.AppInfo;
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
 * 卸载插件线程
 */
public class MatrixUninstallAppThread extends MatrixThread {
	private static final String TAG = "MatrixUninstallAppThread";
	/**
	 * Request body for the POST; it is wrapped in a JSONObject when run starts the request.
	 */
	private Map<String, Object> post;
	private Dialog dialog;
	/**
	 * Its package id is copied into the response map once a response arrives, so it has to be set
	 * before start.
	 */
	private AppInfo app;

	public void setApp(AppInfo app) {
		this.app = app;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void setPost(Map<String, Object> post) {
		this.post = post;
	}

	public MatrixUninstallAppThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// Holds "code" and "msg" only when the server sends them, and "packageId" always.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		String url = String.format(
				"http://%s/api/plugin/uninstall_plugin",
				CommonUtil.getRouterIp(context));

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));

		try {
			String res = InternetUtil.doPost(context, url, headerMap,
					new JSONObject(post));
			LogUtil.debug(TAG, "matrix uninstall app response:" + res);

			// A null response sends no message, but the dialog is still dismissed.
			if (res != null) {
				JSONObject result = new JSONObject(res);
				if (result.has("code")) {
					dataMap.put("code", result.getInt("code"));
				}

				if (result.has("msg")) {
					dataMap.put("msg", result.getString("msg"));
				}
				
				dataMap.put("packageId", app.getPackage_id());

				Message msg = MessageCenter.getInstance().obtainMessage();
				msg.what = 2016;
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("context", context);
				params.put("thread", this);
				params.put("app", app);
				params.put("response", dataMap);

				msg.obj = params;
				MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} catch (NoneLoginException e) {
			// A not-logged-in error is only printed here; no silent re-login is started.
			e.printStackTrace();
		} finally {
			CommonUtil.sendDismissDialogMessage(dialog);
		}
	}
}
