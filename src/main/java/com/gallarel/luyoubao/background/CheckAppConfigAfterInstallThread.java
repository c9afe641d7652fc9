/*
 * Asks the router whether the plugin set through setPackageId has a mobile configuration. The
 * boolean result is posted to MessageCenter after 500 ms, together with the context, this thread
 * and the AppStoreFragment if one was set. Call the setters before the thread runs, because run
 * reads packageId and fragment once. After any caught failure no result is posted, but the dialog
 * dismiss message is always sent.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.util.Log;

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

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppConfigAfterInstallThread extends MatrixThread {
	private static final String TAG = "CheckAppConfigAfterInstallThread";
	
	private Dialog dialog;
	private String packageId;
	private AppStoreFragment fragment;

	public void setFragment(AppStoreFragment fragment) {
		this.fragment = fragment;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public CheckAppConfigAfterInstallThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			boolean flag = true;
			// packageId is inserted as is; if it was never set, String.format writes the text
			// "null" into the query.
			String url = String.format("http://%s"
					+ "/api/plugin/config/get?id=%s&type=MOBILE",
					CommonUtil.getRouterIp(context), packageId);
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Cookie", CommonUtil.getCookie(context));
			start = System.currentTimeMillis();
			String res = InternetUtil.doGet(context, url, headerMap, null);
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:"+(end-start));
			// flag starts true and stays true only if a body came back and parsed as a JSON
			// object. For example, "{}" gives true and a null body gives false, while a body that
			// is not a JSON object throws, so no message is sent.
			flag &= res != null;
			if (res != null) {
				Log.d(TAG, "plugin config:" + res);
				JSONObject data = new JSONObject(res);

				flag &= data != null;
			}
			Log.d(TAG, "has config:" + flag);
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2053;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("context", context);
			// The key is added only when a fragment was set, so the handler may receive a map
			// without it.
			if (fragment != null) {
				params.put("fragment", fragment);
			}
			params.put("thread", this);
			params.put("config", flag);
			msg.obj = params;
			// Delayed by 500 ms at normal queue position, not moved to the front.
			MessageCenter.getInstance().sendMessageDelayed(msg, 500);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			CommonUtil.doSlenceLogin(context);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} finally {
			CommonUtil.sendDismissDialogMessage(dialog);
		}
	}
}
