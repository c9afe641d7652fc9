/*
 * Connects the router to an access point by posting the post map as a JSON body to connectToAP. A
 * loading dialog is shown meanwhile, and the resulting code goes to
 * WanSettingActivity.afterConnectToAp. setPost must be called before execute, because
 * doInBackground iterates the map. The result is the response's "code", or -1 when there is no
 * response, no "code" field, or any caught exception. The dialog is closed in the finally block,
 * so it goes away on every outcome.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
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
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixApConnectTask extends AsyncTask<Void, Void, Integer> {
	private static final String TAG = "MatrixApConnectTask";
	/**
	 * Created in onPreExecute and closed in doInBackground's finally block; no other method uses
	 * it.
	 */
	private Dialog dialog;
	/**
	 * Every key and value here is sent as one property of the JSON body.
	 */
	private Map<String, Object> post;
	private Context context;
	private String apType;
	
	public void setApType(String apType) {
		this.apType = apType;
	}

	public MatrixApConnectTask(Context context){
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
		// Unlike MatrixAddToWhiteTask, this dialog is shown for every context, with fixed label
		// text.
		dialog = CommonUtil.showNormalLoading(context,"\u8fde\u63a5\u4e2d");
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// -1 reaches afterConnectToAp whenever the connection outcome is unknown.
		int code = -1;
		String url = String.format("http://%s/api/apclient/connectToAP",
				CommonUtil.getRouterIp(context),apType);
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			JSONObject data = new JSONObject();
			Set<String> keySet = post.keySet();
			// e.g. post {"ssid":"a"} gives the body {"ssid":"a"}.
			for(String key:keySet){
				data.put(key,post.get(key));
			}
			String res = InternetUtil.doPost(context, url, headerMap, data);
			LogUtil.debug(TAG, "matrix ap connect response:" + res);
			if(res != null){
				JSONObject result = new JSONObject(res);
				if (result.has("code")) {
					code = result.getInt("code");
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneLoginException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally{
			// Runs on success and on each caught failure, before onPostExecute passes the code on.
			CommonUtil.dismissDialog(dialog);
		}
		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The second argument to afterConnectToAp is always null from this task.
		if(context instanceof WanSettingActivity){
			((WanSettingActivity)context).afterConnectToAp(result, null);
		}
		super.onPostExecute(result);
	}

}
