/*
 * Sends a QoS mode change to the router in the background and reports the router's numeric result
 * code back to a QosActivity. onPreExecute shows a loading dialog. doInBackground then posts
 * params as a JSON body with the stored cookie. Finally, onPostExecute passes the code and the
 * requested "mode" value to the activity. setParams must be called before execute, because both
 * doInBackground and onPostExecute read params.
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

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixUpdateQosModeTask extends AsyncTask<Void, Void, Integer> {
	
	private static final String TAG = "MatrixUpdateQosModeTask";
	private Context context;
	private Dialog dialog;
	/**
	 * Request body fields; its "mode" entry is also passed back to QosActivity after the request.
	 */
	private Map<String, String> params;
	
	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public MatrixUpdateQosModeTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is kept in a field so doInBackground can ask for it to be closed when the
		// request ends.
		this.dialog = CommonUtil.showNormalLoading(context, context.getResources().getString(R.string.loading_qos_mode_change));
	}

	@Override
	protected Integer doInBackground(Void... voids) {
		// Stays -1 when the response is null, has no "code" key, or any caught exception occurs,
		// so the activity sees -1 for every kind of failure.
		int code = -1;
		String url = String.format("http://%s/api/qos/set_mode", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		// The finally block asks for the dialog to be dismissed on success and on every caught
		// failure alike.
		try {
			String res = InternetUtil.doPost(context, url, headerMap, new JSONObject(params));
			LogUtil.debug(TAG, "matrix update qos mode response:"+res);
			if(res != null) {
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
			e.printStackTrace();
		} finally {
			//关闭进度条
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Only a QosActivity context gets the callback; with any other context the result is
		// dropped.
		if(context instanceof QosActivity){
			((QosActivity) context).afterUpdateQosMode(result, params.get("mode"));
		}
		super.onPostExecute(result);
	}

}
