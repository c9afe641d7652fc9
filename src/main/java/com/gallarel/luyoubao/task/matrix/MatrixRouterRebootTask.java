/*
 * Asks the router to reboot through a cookie-authenticated GET and reports the reply. onPreExecute
 * shows a loading dialog, doInBackground returns the raw body or null on error, and onPostExecute
 * treats code "0" as success. In StateServiceActivity, success hands off to doRouterReconnect. Any
 * other context shows a success toast.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.StateServiceActivity;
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

	private Dialog dialog;
	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public MatrixRouterRebootTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = CommonUtil.showNormalLoading(context, context.getResources()
				.getString(R.string.loading_execute));
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String msg = null;
		try {
			String url = String.format("http://%s/api/system/reboot",
					CommonUtil.getRouterIp(context));
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Cookie", CommonUtil.getCookie(context));
			msg = InternetUtil.doGet(context, url, headerMap, null);
			// Returning here still runs the finally block, so the dialog is dismissed after
			// success as well as after caught exceptions.
			return msg;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
		} finally {
			CommonUtil.sendDismissDialogMessage(dialog);
		}

		return msg;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null body shows nothing at all, with neither a success nor a failure toast.
		if (result != null) {
			try {
				JSONObject data = new JSONObject(result);
				// code is compared as a string, so a numeric 0 also matches. A missing code or any
				// other value shows the failure toast.
				if (data.has("code") && data.getString("code").equals("0")) {
					if (!(context instanceof StateServiceActivity)) {
						// 如果是在状态服务界面中进行重启路由器操作，那么交给切换路由器来提示操作成功
						CommonUtil.showCustomToast(context, true, context
								.getResources().getString(
										R.string.tip_execute_success));
					}
					if (context instanceof StateServiceActivity) {
						((StateServiceActivity) context).doRouterReconnect();
					}
				} else {
					CommonUtil.showCustomToast(context, false, context
							.getResources()
							.getString(R.string.tip_execute_failure));
				}
			} catch (JSONException e) {
				// A non-JSON body ends here and shows no toast.
				e.printStackTrace();
			}

		}
		super.onPostExecute(result);
	}

}
