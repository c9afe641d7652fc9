/*
 * Asks the router, by a GET with the session cookie, to disable the AP client for the alias in
 * apType, and passes the resulting code to WanSettingActivity.disableApStatus. Call setApType
 * before execute. The result is the server's "code" when the response parses and has one;
 * otherwise it is -1. A NoneLoginException starts a silent re-login, but this request is not
 * repeated, so it still returns -1.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.WanSettingActivity;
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

public class MatrixApClientDisableTask extends AsyncTask<Void, Void, Integer> {
	private static final String TAG = "MatrixApClientDisableTask";
	private String apType;
	private Context context;

	public MatrixApClientDisableTask(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getApType() {
		return apType;
	}

	public void setApType(String apType) {
		this.apType = apType;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// -1 is the failure value; it is returned for a null response, for a body without "code",
		// and for every caught exception.
		int code = -1;
		try {
			String url = String.format(
					"http://%s/api/apclient/disableAPClient?deviceAlias=%s",
					CommonUtil.getRouterIp(context), apType);
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Cookie", CommonUtil.getCookie(context));
			String res = InternetUtil.doGet(context, url, headerMap, null);
			if(res != null){
			   JSONObject data = new JSONObject(res);
			   if (data.has("code")) {
				   code = data.getInt("code");
			   } 
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			// Only the login failure starts this re-login; network and parse failures are just
			// printed.
			CommonUtil.doSlenceLogin(context);
		} 
		LogUtil.debug(TAG, "current ap client status:" + code);
		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// For any other context the code is only logged and then discarded.
		if(context instanceof WanSettingActivity){
			((WanSettingActivity)context).disableApStatus(result);
		}
		super.onPostExecute(result);
	}
}
