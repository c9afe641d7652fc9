/*
 * Posts the smart QoS enable settings to the router in the background and returns the router's
 * numeric result code to a QosActivity, together with the requested "enable" value. Unlike the
 * mode task, it shows no progress dialog. setParams must be called before execute, since params is
 * both the JSON request body and the source of the value passed back.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.QosActivity;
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

public class MatrixUpdateSmartQosTask extends AsyncTask<Void, Void, Integer> {

	private static final String TAG = "MatrixUpdateSmartQosTask";
	
	private Context context;
	/**
	 * Boolean values are sent as JSON true/false in the request body.
	 */
	private Map<String, Boolean> params;
	
	public void setParams(Map<String, Boolean> params) {
		this.params = params;
	}

	public MatrixUpdateSmartQosTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... voids) {
		// -1 marks every failure: no response, a response without "code", or any caught exception.
		int code = -1;
		String url = String.format("http://%s/api/qos/set_smart", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			String res = InternetUtil.doPost(context, url, headerMap, new JSONObject(params));
			LogUtil.debug(TAG, "matrix update smart qos response:"+res);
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
			// Only the missing Wi-Fi case notifies the user; other failures print the stack trace
			// and return -1.
			CommonUtil.nitifyNoWifi(context);
		} catch (NoneLoginException e) {
			e.printStackTrace();
		}
		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(context instanceof QosActivity){
			((QosActivity) context).afterUpdateSmartQosState(result, params.get("enable"));
		}
		super.onPostExecute(result);
	}

}
