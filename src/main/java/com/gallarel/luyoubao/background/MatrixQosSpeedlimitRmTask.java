/*
 * Removes a bandwidth limit on the router by posting the caller-supplied fields to the
 * rm_bandwidth endpoint while a loading dialog is shown. The reply's code becomes the task result.
 * -1 stands for no reply, a reply without a code, or any caught failure. On 0, and only if the
 * context is a QosActivity, that activity reloads its speed-limit list 100 ms later.
 */
package com.gallarel.luyoubao.background;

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

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixQosSpeedlimitRmTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "MatrixQosSpeedlimitRmTask";
	
	private Context context;
	private Dialog dialog;
	/**
	 * Request body, converted to a JSON object in doInBackground; set it with setPost before
	 * execute().
	 */
	private Map<String, Object> post;
	
	public MatrixQosSpeedlimitRmTask(Context context) {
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
		dialog = CommonUtil.showNormalLoading(context, 
				context.getResources().getString(R.string.loading_execute));
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		// Stays -1 unless the router reply carries a code, so only an explicit 0 counts as
		// success.
		int code = -1;
		String url = String.format("http://%s/api/qos/rm_bandwidth",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			String res = InternetUtil.doPost(
					context, url, headerMap, new JSONObject(post));
			LogUtil.debug(TAG, "matrix qos rm speedlimit response:" + res);
			if (null != res) {
				JSONObject response = new JSONObject(res);
				if (response.has("code")) {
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
			// Unlike the fetch tasks, a missing login is only logged here, and the task reports
			// -1.
			e.printStackTrace();
		} finally {
			// Dismissal is requested on every path, failures included.
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (0 == result.intValue()) {
			if (context instanceof QosActivity) {
				// The reload is queued through MessageCenter with a 100 ms delay rather than
				// called directly from this callback.
				MessageCenter.getInstance().postDelayed(new Runnable() {
					@Override
					public void run() {
						((QosActivity)context).fetchQosSpeedlimitDevices();
					}
				}, 100);
			}
		}
		super.onPostExecute(result);
	}
	
}
