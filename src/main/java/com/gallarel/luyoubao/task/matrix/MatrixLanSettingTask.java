/*
 * Sends new LAN settings to the router and reports the outcome to the user and to the
 * StateServiceActivity reached through its static stateServiceContext field. The caller must set
 * the lanInfo map before execute. doInBackground copies that map into a JSON body, posts it with
 * the session cookie, and returns the raw reply text, or null on any exception. onPostExecute
 * shows a success or failure toast, records the result on that activity, and on success closes the
 * calling activity after one second.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.StateServiceActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixLanSettingTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = "MatrixLanSettingTask";

	private Context context;
	/**
	 * Field map posted as the request body; on success the same map is passed to
	 * addEditLanInfoResultSuccessMessage, so it should describe the settings that were sent.
	 */
	private Map<String, Object> lanInfo;
	private Dialog dialog;

	public MatrixLanSettingTask(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Map<String, Object> getLanInfo() {
		return lanInfo;
	}

	public void setLanInfo(Map<String, Object> lanInfo) {
		this.lanInfo = lanInfo;
	}

	@Override
	protected void onPreExecute() {
		dialog = CommonUtil.showNormalLoading(context,
				context.getResources().getString(R.string.loading_setting));
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... arg0) {
		// Stays null on any exception, and onPostExecute treats null as failure.
		String res = null;
		String url = String.format("http://%s/api/lan/set_lan_config",
				CommonUtil.getRouterIp(context));
		
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));

		try {
			JSONObject data = new JSONObject();
			Set<String> keySet = lanInfo.keySet();
			for (String key : keySet) {
				data.put(key, lanInfo.get(key));
			}

			res = InternetUtil.doPost(context, url, headerMap, data);
			LogUtil.debug(TAG, "matrix lan setting response:" + res);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneLoginException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Dismisses the loading dialog shown in onPreExecute on every path.
			CommonUtil.sendDismissDialogMessage(dialog);
		}

		return res;
	}

	@Override
	protected void onPostExecute(String result) {

		try {
			// The activity is taken from a static field rather than from context, so results are
			// recorded there whichever screen ran the task. Any exception in this block, such as a
			// failed cast or a JSON error, is only printed, and no toast or result message follows
			// it.
			StateServiceActivity ssa = (StateServiceActivity) StateServiceActivity.stateServiceContext;

			if (result == null) {
				CommonUtil.showCustomToast(
						context,
						false,
						context.getResources().getString(
								R.string.tip_setting_failure));
				
				ssa.addEditLanInfoFailureResultMessage();
			} else {
				JSONObject response = new JSONObject(result);
				// code is compared as a string, so a code of 0, numeric or text, counts as
				// success, and any other value shows the msg field; a reply with no code key also
				// counts as success.
				if (response.has("code")
						&& !(response.getString("code").equals("0"))) {
					CommonUtil.showCustomToast(context, false,
							String.format("%s：%s", 
									context.getResources().getString(R.string.tip_setting_failure),
									response.getString("msg")));
					ssa.addEditLanInfoFailureResultMessage();
				} else {
					CommonUtil.showCustomToast(
							context,
							true,
							context.getResources().getString(
									R.string.tip_setting_success));
					
					ssa.addEditLanInfoResultSuccessMessage(lanInfo);
					
					// Closes the calling screen 1000 ms later; context must be an Activity, or the
					// cast inside the runnable fails when it runs.
					MessageCenter.getInstance().postDelayed(new Runnable() {
						@Override
						public void run() {
							((Activity) context).finish();
						}
					}, 1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onPostExecute(result);
	}
}
