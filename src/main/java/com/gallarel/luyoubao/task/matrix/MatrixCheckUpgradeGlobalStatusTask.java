/*
 * Asks the router for its global upgrade status and returns the "code" field of the JSON reply.
 * That code goes to VersionManagementActivity, and other contexts ignore the result. The request
 * uses the session cookie.
 */
package com.gallarel.luyoubao.task.matrix;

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
	private final static String TAG = MatrixCheckUpgradeGlobalStatusTask.class.getSimpleName();
	private Context context;

	public MatrixCheckUpgradeGlobalStatusTask(Context context) {
		this.context = context;
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		// Returned unchanged when no body arrives, the reply has no "code", or any caught
		// exception occurs, so the receiver sees -100 in all of those cases.
		int code = -100;
		String url = String.format("http://%s/api/system/check_upgrade_global_status", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		String Cookie = CommonUtil.getCookie(context);
		headerMap.put("Cookie", Cookie);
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
		} catch (IOException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			// Starts a silent login after a login failure; this run still reports -100.
			CommonUtil.doSlenceLogin(context);
		}
		LogUtil.debug(TAG, "check upgrade global status response code:" + code);
		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (context instanceof VersionManagementActivity) {
			((VersionManagementActivity) context).afterCheckUpgradeGlobalStatus(result);
		}
		super.onPostExecute(result);
	}
}
