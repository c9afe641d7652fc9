/*
 * Asks the router to apply the downloaded upgrade and, on a success reply, lets
 * VersionManagementActivity start its upgrade progress display. doInBackground returns the raw GET
 * body fetched with the session cookie, or null on any caught failure. onPostExecute parses it and
 * treats only a "code" of "0" as success. setAct must be called before execute because act is used
 * on the success path.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.R;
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

public class MatrixVersionUpgradeTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "MatrixVersionUpgradeTask";

	private Context context;
	private VersionManagementActivity act;

	public MatrixVersionUpgradeTask(Context context) {
		this.context = context;
	}

	public void setAct(VersionManagementActivity act) {
		this.act = act;
	}

	@Override
	protected String doInBackground(Void... voids) {
		String url = String.format("http://%s/api/system/upgrade_version", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		String res = null;
		try {
			res = InternetUtil.doGet(context, url, headerMap, null);
			LogUtil.debug(TAG, "upgrade:" + res);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			// A missing login only prints the trace; the null result then leads to the failure
			// toast.
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		}

		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			CommonUtil.showCustomToast(context, false, context.getResources().getString(R.string.tip_request_failure));
		} else {
			try {
				JSONObject data = new JSONObject(result);
				// Comparing the string form accepts both 0 and "0"; a reply without "code" is
				// treated as a failure.
				if (data.has("code") && data.getString("code").equals("0")) {
					LogUtil.debug(TAG,context.getResources().getString(R.string.success_after_version_upgrade));
					act.startUpgradeProgress();
				} else {
					CommonUtil.showCustomToast(context, false, context.getResources().getString(R.string.tip_request_failure));
				}
			} catch (JSONException e) {
				// Unparsable replies print the trace and show no toast.
				e.printStackTrace();
			}
		}
		super.onPostExecute(result);
	}

}
