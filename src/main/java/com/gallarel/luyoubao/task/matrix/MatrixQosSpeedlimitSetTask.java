/*
 * Sends a QoS bandwidth-limit change to the router in the background and, on success, asks
 * QosActivity to reload its device list. The caller fills the post map with setPost before
 * execute. onPreExecute shows a loading dialog. doInBackground copies the map into a JSON body,
 * posts it with the session cookie to the router's set_bandwidth endpoint and reads the numeric
 * code from the reply. onPostExecute then acts on that code.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.QosActivity;
import com.gallarel.luyoubao.R;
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

public class MatrixQosSpeedlimitSetTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "MatrixQosSpeedlimitSetTask";
	private Context context;
	/**
	 * Request fields, copied unchanged into the JSON body. This must be set before execute,
	 * because doInBackground iterates it without a null check.
	 */
	private Map<String, Object> post;
	private Dialog dialog;

	public MatrixQosSpeedlimitSetTask(Context context) {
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
		super.onPreExecute();
		dialog = CommonUtil.showNormalLoading(context, context.getResources()
				.getString(R.string.loading_execute));
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		// -1 stands for any failure: no body, no "code" key, or a caught exception. The router's
		// own code replaces it only when the reply carries one.
		int code = -1;
		String url = String.format("http://%s/api/qos/set_bandwidth",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));

		try {
			JSONObject data = new JSONObject();
			Set<String> keySet = post.keySet();
			for (String key : keySet) {
				data.put(key, post.get(key));
			}
			String res = InternetUtil.doPost(context, url, headerMap, data);
			LogUtil.debug(TAG, "matrix qos set speedlimit response:" + res);
			if (res != null) {
				JSONObject response = new JSONObject(res);
				if (response.has("code")) {
					code = response.getInt("code");
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneLoginException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs whether the post succeeded or threw, so the loading dialog is dismissed on
			// every caught path.
			CommonUtil.sendDismissDialogMessage(dialog);
		}

		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Only code 0 triggers the refresh. result cannot be null because doInBackground returns a
		// primitive int. The reload is posted through MessageCenter with a 100 ms delay rather
		// than called directly.
		if (result == 0 && context instanceof QosActivity) {
			MessageCenter.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					((QosActivity) context).fetchQosSpeedlimitDevices();
				}
			}, 100);
		}
		super.onPostExecute(result);
	}

}
