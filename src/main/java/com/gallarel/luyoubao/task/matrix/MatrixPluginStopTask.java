/*
 * Asks the router to stop one plugin and returns the router's result code to the app detail
 * screen. After setPluginId and execute(), doInBackground posts the id with the stored cookie to
 * the stop endpoint and takes "code" from the JSON reply. The loading dialog spans the request and
 * is dismissed in finally.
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

public class MatrixPluginStopTask extends AsyncTask<Void, Void, Integer>{

	private static final String TAG = MatrixPluginStopTask.class.getSimpleName();
	private Context context;
	private Dialog dialog;
	/**
	 * Must be set before execute(), because doInBackground puts it into the request body as "id".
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

	public MatrixPluginStopTask(Context context) {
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
		// Keeps -1 if the reply is null, lacks "code", or a caught exception interrupts the
		// request, so callers can tell a router code from a failed call.
		int code = -1;
		String url = String.format("http://%s/api/plugin/stop_plugin", CommonUtil.getRouterIp(context));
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
		LogUtil.debug(TAG, "plugin stop response code:" + code);
		return code;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// The result is delivered only when the context is an AppDetailActivity; any other context
		// makes the task a silent fire-and-forget.
		if(context instanceof AppDetailActivity){
			((AppDetailActivity)context).showPluginStopResult(result);
		}
		super.onPostExecute(result);
	}

}
