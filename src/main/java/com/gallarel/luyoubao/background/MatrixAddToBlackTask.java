/*
 * Adds a device to the router's blacklist by POSTing the map from setPost as JSON, then reports
 * the outcome. When the context is a SecurityServiceActivity, results go to that activity keyed by
 * the post's mac value, and no loading dialog is shown. Other contexts get a loading dialog and a
 * toast. After a successful add, afterAddToBlackSuccess runs only once the success toast is
 * dismissed.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;

import com.gallarel.luyoubao.ConnectedDevicesActivity;
import com.gallarel.luyoubao.DeviceDetailActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.SecurityServiceActivity;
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

public class MatrixAddToBlackTask extends
		AsyncTask<Void, Void, String> {

	private static final String TAG = "MatrixAddToBlackTask";

	private Context context;
	private Dialog dialog;
	/**
	 * Must be set before execute because it is the request body. For a SecurityServiceActivity
	 * context it must also hold a non-null mac value, which onPostExecute reads.
	 */
	private Map<String, Object> post;

	public MatrixAddToBlackTask(Context context) {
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
		// For a SecurityServiceActivity no dialog is created, so dialog stays null for the dismiss
		// call later.
		if (!(context instanceof SecurityServiceActivity)) {
			dialog = CommonUtil.showNormalLoading(context, "加入黑名单中");
			super.onPreExecute();
		}
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String res = null;
		String url = String.format("http://%s/api/devices/blacklist_add",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			res = InternetUtil.doPost(context, url, headerMap, new JSONObject(
					post));
			LogUtil.debug(TAG, "matrix add to black response:" + res);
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
			// The finally block sends the dismiss messages on every path before onPostExecute
			// runs, so loading indicators close on failure too.
			CommonUtil.sendDismissDialogMessage(dialog);
			CommonUtil.sendDismissExecuteLoadingMessage(context);
		}
		// Null after any caught exception, which onPostExecute reports as a plain failure.
		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			if (context instanceof SecurityServiceActivity) {
				((SecurityServiceActivity) context).addDeviceJoinResultMessage(post.get("mac").toString(), context.getResources().getString(R.string.failure_refuse_device));
			} else {
				CommonUtil.showCustomToast(context, false, context
						.getResources().getString(R.string.failure_add_to_blacks));
			}
		} else {
			try {
				JSONObject response = new JSONObject(result);
				// The code is compared as a string, so a numeric 0 also counts as success, and a
				// reply without code is success too. For example, {"code":3,"msg":"busy"} is
				// reported as the failure text followed by busy.
				if (response.has("code")
						&& !response.getString("code").equals("0")) {
					if (context instanceof SecurityServiceActivity) {
						((SecurityServiceActivity) context).addDeviceJoinResultMessage(post.get("mac").toString(), String.format("%s：%s", context.getResources().getString(R.string.failure_refuse_device), response.getString("msg")));
					} else {
						CommonUtil.showCustomToast(
								context,
								false,
								String.format(
										"%s：%s",
										context.getResources().getString(
												R.string.failure_add_to_blacks),
										response.getString("msg")));
					}
				} else {
					if (context instanceof SecurityServiceActivity) {
						((SecurityServiceActivity) context).addDeviceJoinResultMessage(post.get("mac").toString(), context.getResources().getString(R.string.success_refuse_device));
					} else {
						Dialog dialog = CommonUtil
								.showCustomToast(
										context,
										true,
										context.getResources()
												.getString(R.string.success_add_to_blacks));
						dialog.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								afterAddToBlackSuccess();
							}
						});
					}
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON shows no result at all.
				e.printStackTrace();
			}
		}
		super.onPostExecute(result);
	}
	
	private void afterAddToBlackSuccess() {
		// A detail screen closes and a device list screen reloads its devices; any other context
		// gets no follow-up.
		if (context instanceof DeviceDetailActivity) {
			((DeviceDetailActivity) context).finish();
		} else if (context instanceof ConnectedDevicesActivity) {
			((ConnectedDevicesActivity) context)
					.devicesTask();
		}
	}
}
