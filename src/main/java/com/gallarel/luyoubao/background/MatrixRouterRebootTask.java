/*
 * Asks the router to reboot with a GET to its system API while a loading dialog is shown, then
 * reports the result as a toast. doInBackground returns the raw response, or null after any caught
 * exception, and dismisses the dialog in its finally block. onPostExecute parses the response, and
 * skips the success toast when started from RouterStatusActivity.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.RouterStatusActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixRouterRebootTask extends AsyncTask<Void, Void, String> {

	private Context context;
	private Dialog dialog;

	public MatrixRouterRebootTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// Shown for every context, unlike the blacklist task, and dismissed in doInBackground's
		// finally block.
		dialog = CommonUtil.showNormalLoading(context, context.getResources()
				.getString(R.string.loading_execute));
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays null after any caught exception, and then onPostExecute shows nothing at all.
		String msg = null;

		try {
			String url = String.format("http://%s/api/system/reboot",
					CommonUtil.getRouterIp(context));

			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Cookie", CommonUtil.getCookie(context));
			msg = InternetUtil.doGet(context, url, headerMap, null);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} finally {
			CommonUtil.sendDismissDialogMessage(dialog);
		}

		return msg;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			try {
				JSONObject data = new JSONObject(result);
				// Success needs "code" to be present and equal to "0"; a response without "code"
				// shows the failure toast.
				if (data.has("code") && data.getString("code").equals("0")) {
					if (!(context instanceof RouterStatusActivity)) {
						CommonUtil
								.showCustomToast(
										context,
										true,
										context.getResources().getString(
												R.string.tip_execute_success));
					}
				} else {
					CommonUtil.showCustomToast(
							context,
							false,
							context.getResources().getString(
									R.string.tip_execute_failure));
				}
			} catch (JSONException e) {
				// A response that is not valid JSON leaves the user with no toast.
				e.printStackTrace();
			}
		}

		super.onPostExecute(result);
	}

}
