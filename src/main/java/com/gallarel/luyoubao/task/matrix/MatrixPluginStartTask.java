/*
 * Asks the router to start one plugin and reports the router's result code to the app detail
 * screen. The caller sets pluginId before execute(). doInBackground then posts {"id": pluginId}
 * with the stored cookie to the start endpoint and reads "code" from the reply. A loading dialog
 * is shown in onPreExecute and dismissed in finally.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.AppDetailActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixPluginStartTask extends AsyncTask<Void, Void, Integer>{
	private static final String TAG = MatrixPluginStartTask.class.getSimpleName();
	private Context context;
	private Dialog dialog;
	/**
	 * Read on the worker thread to build the request body, so it must be set before execute().
	 */
	private String pluginId;
	
	/**
	 * @return the pluginId
	 */
	public String getPluginId() {
		return pluginId;
	}

	/**
	 * @param pluginId the pluginId to set
	 */
	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public MatrixPluginStartTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = CommonUtil.showNormalLoading(context, context.getResources().getString(R.string.loading_execute));
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Stays -1 when there is no reply, the reply has no "code", or a network or JSON error is
		// caught, so -1 always means the outcome is unknown.
		int code = -1;
		String url = String.format("http://%s/api/plugin/start_plugin", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			JSONObject params_ = new JSONObject();
			params_.put("id", pluginId);
			
			String res = InternetUtil.doPost(context, url, headerMap, params_);
			if(res != null){
				JSONObject data = new JSONObject(res);
				if(data.has("code"))
					code = data.getInt("code");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		LogUtil.debug(TAG, "plugi start response code:" + code);
		return code;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Any other context gets no callback and the result is dropped.
		if(context instanceof AppDetailActivity){
			((AppDetailActivity)context).showPluginStartResult(result);
		}
		super.onPostExecute(result);
	}

}
