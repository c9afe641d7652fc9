/*
 * Asks the router for its global upgrade status on a background thread and passes the resulting
 * code to VersionManagementActivity on the UI thread. doInBackground returns the "code" field of
 * the JSON reply. If the request fails, the reply is null or it has no "code", it returns -100.
 * Login and no-wifi errors also call doSlenceLogin and nitifyNoWifi.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.VersionManagementActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixCheckUpgradeGlobalStatusTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = MatrixCheckUpgradeGlobalStatusTask.class.getSimpleName();

	private Context context;

	public MatrixCheckUpgradeGlobalStatusTask(Context context) {
		this.context = context;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		// -100 is kept when nothing usable comes back. For example, a reply of {"code":0} gives 0,
		// while an IOException gives -100.
		int code = -100;
		String url = String.format("http://%s/api/system/check_upgrade_global_status", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			String res = InternetUtil.doGet(context, url, headerMap, null);

			if (res != null) {
				JSONObject data = new JSONObject(res);
				if (data.has("code")) {
					code = data.getInt("code");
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
		}
		LogUtil.debug(TAG, "check upgrade global status response code:" + code);
		return Integer.valueOf(code);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// With any other kind of context the result is dropped.
		if (context instanceof VersionManagementActivity) {
			VersionManagementActivity activity = (VersionManagementActivity) context;
			activity.afterCheckUpgradeGlobalStatus(result);
		}
		super.onPostExecute(result);
	}

}
