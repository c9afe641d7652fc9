/*
 * Runs as an AsyncTask. onPreExecute shows a loading dialog. doInBackground posts the map set with
 * setPost to the router's /api/qos/set_prio as a JSON body with the saved cookie and reads back
 * the reply's code. onPostExecute reports any non-zero code. The dialog is dismissed by message in
 * the finally block, and a missing Wi-Fi or login is handed to CommonUtil before the code is
 * returned.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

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

/**
 * Posts one device's QoS priority (ip, mac, prio) to the router; a failure is shown as a toast.
 */
public class MatrixQosVipSetPrioTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "MatrixQosVipSetPrioTask";

	private Context context;
	private Dialog dialog;
	private Map<String, Object> post;

	public MatrixQosVipSetPrioTask(Context context) {
		this.context = context;
	}

	/**
	 * Call before execute; the map's entries become the fields of the posted JSON object.
	 */
	public void setPost(Map<String, Object> post) {
		this.post = post;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = CommonUtil.showNormalLoading(context,
				context.getResources().getString(R.string.loading_execute));
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		// Stays -1 when the request throws, the reply is null or the reply has no code, so
		// onPostExecute then shows the failure toast.
		int code = -1;
		String url = String.format("http://%s/api/qos/set_prio",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			String res = InternetUtil.doPost(
					context, url, headerMap, new JSONObject(post));
			LogUtil.debug(TAG, "matrix qos set prio response:" + res);
			if (null != res) {
				JSONObject response = new JSONObject(res);
				if (response.has("code")) {
					// E.g. {"code":3} returns 3 and {"code":0} returns 0; only the latter keeps
					// the toast away.
					code = response.getInt("code");
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} catch (NoneLoginException e) {
			e.printStackTrace();
			CommonUtil.doSlenceLogin(context);
		} finally {
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The list row already shows the new level, so only a failure is reported.
		if (0 != result.intValue()) {
			CommonUtil.showCustomToast(context, false,
					context.getResources().getString(R.string.tip_setting_failure));
		}
		super.onPostExecute(result);
	}

}
