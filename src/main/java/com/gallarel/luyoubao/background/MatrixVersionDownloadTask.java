/*
 * Tells the router to start downloading the upgrade image and, on a success reply, lets
 * VersionManagementActivity start showing download progress. doInBackground performs a
 * cookie-authenticated GET and returns the raw body, or null on any caught failure. onPostExecute
 * shows a failure toast for a null reply or a code other than "0". setAct must be called before
 * execute, since act is used on the success path.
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

public class MatrixVersionDownloadTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "MatrixVersionDownloadTask";

	private Context context;
	private VersionManagementActivity act;

	public MatrixVersionDownloadTask(Context context) {
		this.context = context;
	}

	public void setAct(VersionManagementActivity act) {
		this.act = act;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... voids) {
		String url = String.format("http://%s/api/system/download_version_upgrade", CommonUtil.getRouterIp(context));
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
			// A missing login only prints the trace here; the null result then produces the
			// failure toast.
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
				// The code is compared as a string, so both numeric 0 and "0" count as success,
				// while a reply with no code counts as failure.
				if (data.has("code") && data.getString("code").equals("0")) {
					act.startDownloadProgress();
				} else {
					CommonUtil.showCustomToast(context, false, context.getResources().getString(R.string.tip_request_failure));
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON prints the trace but shows no toast.
				e.printStackTrace();
			}
		}
		super.onPostExecute(result);
	}

}
