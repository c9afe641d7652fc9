/*
 * Removes entries from the router's device blacklist with a background POST and reports the
 * outcome as a toast. The caller supplies the request fields with setPost before execute.
 * doInBackground sends them as JSON with the session cookie and returns the raw reply, which
 * onPostExecute parses on the UI thread. A loading dialog is shown and dismissed only when the
 * context is DeviceManagementActivity. After a success, that activity's onResume is called so it
 * reloads its data.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.DeviceManagementActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixRemoveFromBlackTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "MatrixRemoveFromBlackTask";
	private Context context;
	private Dialog dialog;
	/**
	 * Request fields copied into the JSON body. This must be set before execute, because
	 * doInBackground iterates it directly.
	 */
	private Map<String, Object> post;

	public MatrixRemoveFromBlackTask(Context context) {
		super();
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Map<String, Object> getPost() {
		return post;
	}

	public void setPost(Map<String, Object> post) {
		this.post = post;
	}

	@Override
	protected void onPreExecute() {
		if (context instanceof DeviceManagementActivity) {
			dialog = CommonUtil.showNormalLoading(context);
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String res = null;
		String url = String.format("http://%s/api/devices/blacklist_remove",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			JSONObject data = new JSONObject();
			Set<String> keySet = post.keySet();
			for (String key : keySet) {
				data.put(key, post.get(key));
			}
			// res stays null on any caught exception, and onPostExecute reports that as a failure
			// toast.
			res = InternetUtil.doPost(context, url, headerMap, data);
			LogUtil.debug(TAG, "matrix remove from black response:" + res);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneLoginException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Uses the same instanceof check as onPreExecute, because dialog is only assigned for
			// that activity.
			if (context instanceof DeviceManagementActivity) {
				CommonUtil.sendDismissDialogMessage(dialog);
			}
		}

		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			CommonUtil.showCustomToast(context, false, context.getResources()
					.getString(R.string.failure_remove_from_blacks));
		} else {
			try {
				JSONObject response = new JSONObject(result);
				if (response.has("code")) {
					// The code is read as a string, so a numeric 0 in the reply also matches "0".
					String code = response.getString("code");
					if (code.equals("0")) {
						CommonUtil.showCustomToast(context, true, context
								.getResources().getString(
										R.string.success_remove_from_blacks));
						if (context instanceof DeviceManagementActivity) {
							((DeviceManagementActivity) context).onResume();
						}
					} else {
						// A non-zero code appends the router's msg after a full-width colon. If
						// msg is missing, getString throws and no toast is shown at all.
						CommonUtil
								.showCustomToast(context, false, String.format(
										"%s：%s",
										context.getResources().getString(
												R.string.failure_remove_from_blacks),
										response.getString("msg")));
					}
				} else {
					// A reply without "code" counts as success.
					CommonUtil.showCustomToast(context, true, context
							.getResources().getString(
									R.string.success_remove_from_blacks));
					if (context instanceof DeviceManagementActivity) {
						((DeviceManagementActivity) context).onResume();
					}
				}
			} catch (JSONException e) {
				// An unparsable reply ends here and shows no toast.
				e.printStackTrace();
			}

		}
		super.onPostExecute(result);
	}

}
