/*
 * Turns the router's security protection on or off with a background POST of {"enabled": state}
 * and hands the router's code back to AppDetailActivity. setState must be called before execute,
 * since the field starts as false and the request would otherwise disable protection. A loading
 * dialog covers the request and is dismissed in the finally block.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.AppDetailActivity;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixSecuritySettingTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = MatrixSecuritySettingTask.class.getSimpleName();
	private Context context;
	private Dialog dialog;
	private boolean state;

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public MatrixSecuritySettingTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		dialog = CommonUtil.showNormalLoading(context);
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		// -1 stands for a failed request, a null body or a reply without code.
		int code = -1;
		String url = String.format("http://%s/api/security/set_config", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));

		try {
			JSONObject params = new JSONObject();
			// The boolean goes into the body as a JSON true or false, not as a string.
			params.put("enabled", state);
			String res = InternetUtil.doPost(context, url, headerMap, params);
			if(res != null) {
				JSONObject data = new JSONObject(res);
				if(data.has("code")) {
					code = data.getInt("code");
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		
		LogUtil.debug(TAG, "security set response code:" + code);
		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The requested state is passed along with the code, because the code alone does not say
		// which change was attempted.
		if(context instanceof AppDetailActivity) {
			((AppDetailActivity) context).showSecuritySettingResult(result, state);
		}
		super.onPostExecute(result);
	}
	
	
}
