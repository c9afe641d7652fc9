/*
 * Starts WPS on the router through a cookie-authenticated GET and posts a user-facing message to
 * StateServiceActivity. Instead of a dialog, onPreExecute hides the pop menu's action container
 * and shows its execute-loading view. doInBackground maps the router's reply or error to a
 * localized string and sends the execute-loading dismiss message. onPostExecute adds any non-empty
 * message to the activity.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.StateServiceActivity;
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

public class MatrixStartWpsTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "MatrixStartWpsTask";
	private Context context;

	public MatrixStartWpsTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (context != null && context instanceof StateServiceActivity) {
			((StateServiceActivity) context).getPopMenu().getActionsContainer()
					.setVisibility(View.INVISIBLE);
			((StateServiceActivity) context).getPopMenu().getExecuteLoading()
					.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String doInBackground(Void... arg0) {

		String data = null;
		String url = String.format("http://%s/api/wifi/start_wps",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));

		try {
			String res = InternetUtil.doGet(context, url, headerMap, null);
			if (res != null) {
				JSONObject jo = new JSONObject(res);
				// A missing code stays -1 and maps to the failure message.
				int code = -1;
				if (jo.has("code")) {
					code = jo.getInt("code");
				}

				if (code == 0) {
					data = context.getResources().getString(
							R.string.success_start_wps);
				} else {
					data = context.getResources().getString(
							R.string.failure_start_wps);
				}

				// This is checked after the success/failure choice, so code 500 overrides the
				// generic failure text with the not-supported message.
				if (code == 500) {
					data = context.getResources().getString(
							R.string.rom_version_not_support_start_wps);
				}
			}
		} catch (ClientProtocolException e) {
			// Transport and parse errors all produce the same failure text, so the user sees a
			// message even when the router never answered.
			data = context.getResources()
					.getString(R.string.failure_start_wps);
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			data = context.getResources()
					.getString(R.string.failure_start_wps);
			e.printStackTrace();
		} catch (JSONException e) {
			data = context.getResources()
					.getString(R.string.failure_start_wps);
			e.printStackTrace();
		} catch (NoneLoginException e) {
			// A lost session leaves data null, so no message is shown, and it starts a silent
			// re-login.
			e.printStackTrace();
			CommonUtil.doSlenceLogin(context);
		} finally {
			// Sent on every path, including the login case that returns no message.
			CommonUtil.sendDismissExecuteLoadingMessage(context);
		}

		LogUtil.debug(TAG, "matrix start wps response:" + data);
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null body from doGet, or the login case, leaves result null, so nothing is added.
		if (!TextUtils.isEmpty(result)) {
			if (context instanceof StateServiceActivity) {
				((StateServiceActivity) context).addStartWpsMessage(result);
			}
			super.onPostExecute(result);
		}

	}

}
