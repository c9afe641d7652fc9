/*
 * Posts the map given to setPost as a JSON body to the router's config_instance_del API, with the
 * session cookie. When the reply's code is 0, it posts message code 2059 carrying the raw reply
 * text. Any other code, a null reply or a caught exception posts nothing. A no-wifi error also
 * calls nitifyNoWifi, while a login error is only logged. The finally block sends a dismiss
 * message for the dialog from setDialog in every one of these cases.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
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

public class MatrixConfigInstanceDelThread extends MatrixThread {

	private static final String TAG = "MatrixConfigInstanceGetThread";

	private Dialog dialog;

	private Map<String, Object> post;

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void setPost(Map<String, Object> post) {
		this.post = post;
	}

	public MatrixConfigInstanceDelThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// Starts at -1, so a reply with no "code" field is treated like a failure and posts
		// nothing.
		int code = -1;
		String url = String.format("http://%s/api/plugin/config_instance_del", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			start = System.currentTimeMillis();
			String res = InternetUtil.doPost(context, url, headerMap, new JSONObject(post));

			end = System.currentTimeMillis();

			LogUtil.debug(TAG, "thread time:" + (end - start));
			
			LogUtil.debug(TAG, "matrix config instance del response:" + res);

			if (res != null) {
				JSONObject result = new JSONObject(res);
				if (result.has("code")) {
					code = result.getInt("code");
				}

				if (code == 0) {
					Message msg = MessageCenter.getInstance().obtainMessage();
					msg.what = 2059;

					// This local map shadows the field, so the request map from setPost is neither
					// changed nor passed on. Handlers receive "context", "thread" and the raw
					// reply under "del_res".
					Map<String, Object> post = new HashMap<String, Object>();

					post.put("context", context);
					post.put("thread", this);
					post.put("del_res", res);

					msg.obj = post;
					MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);

				}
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
			e.printStackTrace();
		} finally {
			// Runs whether or not a message was posted, so the dialog is dismissed even when the
			// request fails.
			CommonUtil.sendDismissDialogMessage(dialog);
		}
	}

}
