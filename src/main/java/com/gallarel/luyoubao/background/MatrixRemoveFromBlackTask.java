/*
 * Sends a blacklist-removal request to the router's HTTP API off the UI thread and tells the user
 * how it went. The caller sets the request body with setPost before execute. onPreExecute shows a
 * loading dialog for the two activity types, and doInBackground sends the POST with the session
 * cookie and then dismisses that dialog. onPostExecute turns the raw response into a failure or
 * success toast. On success, closing the toast runs a follow-up that depends on the type of the
 * context.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.gallarel.luyoubao.BlackDeviceDetailActivity;
import com.gallarel.luyoubao.ConnectedDevicesActivity;
import com.gallarel.luyoubao.R;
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

public class MatrixRemoveFromBlackTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "MatrixRemoveFromBlackTask";

	private Context context;
	/**
	 * Request body, wrapped in a JSONObject for the POST; doInBackground reads it, so it has to be
	 * set before execute.
	 */
	private Map<String, Object> post;
	/**
	 * Stays null when the context is neither activity type, yet it is still handed to the dismiss
	 * helper in the finally block.
	 */
	private Dialog dialog;

	public MatrixRemoveFromBlackTask(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setPost(Map<String, Object> post) {
		this.post = post;
	}

	@Override
	protected void onPreExecute() {
		if (context instanceof ConnectedDevicesActivity
				|| context instanceof BlackDeviceDetailActivity) {
			dialog = CommonUtil.showNormalLoading(context, "移出黑名单中");
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays null when any caught exception occurs, and onPostExecute shows that as a failure
		// toast.
		String res = null;
		String url = String.format("http://%s/api/devices/blacklist_remove",
				CommonUtil.getRouterIp(context));

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			res = InternetUtil.doPost(context, url, headerMap, new JSONObject(
					post));
			LogUtil.debug(TAG, "matrix remove from black response:" + res);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} catch (NoneLoginException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on every caught failure, so the loading dialog never outlives
			// the request.
			CommonUtil.sendDismissDialogMessage(dialog);
		}

		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			CommonUtil.showCustomToast(
					context,
					false,
					context.getResources().getString(
							R.string.failure_remove_from_blacks));
		} else {
			try {
				JSONObject response = new JSONObject(result);
				// A response with no "code" field counts as success; only a present code other
				// than "0" fails, with the server's "msg" appended. For example,
				// {"code":"3","msg":"x"} gives a failure toast, while {} gives the success toast.
				if (response.has("code") && !response.getString("code").equals("0")) {
					CommonUtil.showCustomToast(
							context,
							false,
							String.format("%s：%s",
									context.getResources().getString(
											R.string.failure_remove_from_blacks),
									response.getString("msg")));
				} else {
					Dialog _dialog = CommonUtil.showCustomToast(
							context,
							true,
							context.getResources().getString(
									R.string.success_remove_from_blacks));
					// The follow-up waits until the success toast is dismissed, so the user sees
					// the message before the screen closes or reloads.
					_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							afterRemoveFromBlackSuccess();
						}

					});
				}
			} catch (JSONException e) {
				// A response that is not valid JSON shows no toast at all.
				e.printStackTrace();
			}
		}

		super.onPostExecute(result);
	}
	
	/**
	 * Closes the detail screen, or reloads the blacklist on the connected-devices screen; any
	 * other context gets no follow-up.
	 */
	private void afterRemoveFromBlackSuccess() {
		if (context instanceof BlackDeviceDetailActivity) {
			((BlackDeviceDetailActivity) context).finish();
		} else if (context instanceof ConnectedDevicesActivity){
			((ConnectedDevicesActivity) context).blackDevicesTask();
		}
	}

}
