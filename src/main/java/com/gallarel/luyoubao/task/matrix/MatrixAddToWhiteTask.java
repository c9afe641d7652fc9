/*
 * Adds a device to the router's whitelist by posting the post map as a JSON body, then reports the
 * outcome on the calling screen. Callers must call setPost before execute. doInBackground reads
 * every key of the map, and onPostExecute reads "mac" from it when the context is
 * SecurityServiceActivity. onPreExecute shows progress, and doInBackground sends the stored cookie
 * and closes the progress in its finally block. onPostExecute then reads the response: null is a
 * failure, a "code" other than "0" is a failure with the server's "msg", and anything else counts
 * as success.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.gallarel.luyoubao.DeviceManagementActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.SecurityServiceActivity;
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

public class MatrixAddToWhiteTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = "MatrixAddToWhiteTask";
	/**
	 * Request fields, copied one to one into the JSON body; it must hold "mac" whenever the
	 * context is SecurityServiceActivity.
	 */
	private Map<String, Object> post;
	private Context context;
	/**
	 * Assigned only on the dialog path of onPreExecute, so it is still null when the context is
	 * SecurityServiceActivity.
	 */
	private Dialog dialog;
	
	public MatrixAddToWhiteTask(Context context){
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
		// SecurityServiceActivity shows progress inside its bottom menu, so dialog stays null on that
		// path; every other context gets a loading dialog.
		if(context instanceof SecurityServiceActivity){
			((SecurityServiceActivity)context).getMenu().getLoadingLayout().setVisibility(View.VISIBLE);
		}else{
			dialog = CommonUtil.showNormalLoading(context);
			super.onPreExecute();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays null when any caught exception occurs, and onPostExecute treats null as a failure.
		String res = null;
		String url = String.format("http://%s/api/devices/whitelist_add",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			JSONObject data = new JSONObject();
			Set<String> keySet = post.keySet();
			// Each map entry becomes one JSON property, e.g. post {"mac":"aa:bb"} gives the body
			// {"mac":"aa:bb"}.
			for(String key:keySet){
				data.put(key,post.get(key));
			}
			res = InternetUtil.doPost(context, url, headerMap, data);
			LogUtil.debug(TAG, "matrix add to white response:" + res);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneLoginException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally{
			// The finally block runs after success and after every caught failure, so both kinds
			// of progress are asked to close; on either path one of the two has nothing showing.
			CommonUtil.sendDismissExecuteLoadingMessage(context);
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			if(context instanceof SecurityServiceActivity){
				((SecurityServiceActivity)context).addDeviceJoinResultMessage(post.get("mac").toString(),context.getResources().getString(R.string.failure_allow_device));
			}else{
				CommonUtil.showCustomToast(context, false,context.getResources().getString(R.string.failure_add_to_white));
			}
		} else {
			try {
				JSONObject response = new JSONObject(result);
				// The code is compared as a string, so {"code":0} and {"code":"0"} both succeed,
				// and a body with no "code" also counts as success; {"code":"3","msg":"x"} fails
				// and shows "x" after the failure text.
				if (response.has("code") && !response.getString("code").equals("0")) {
					if(context instanceof SecurityServiceActivity){
						((SecurityServiceActivity)context).addDeviceJoinResultMessage(post.get("mac").toString(),String.format("%s\uff1a%s",context.getResources().getString(R.string.failure_allow_device),response.getString("msg")));
					}else{
						CommonUtil.showCustomToast(context, false,String.format("%s\uff1a%s",context.getResources().getString(R.string.failure_add_to_white),response.getString("msg")));
					}
				} else {
					if(context instanceof SecurityServiceActivity){
						((SecurityServiceActivity)context).addDeviceJoinResultMessage(post.get("mac").toString(),context.getResources().getString(R.string.success_allow_device));
					}else{
						CommonUtil.showCustomToast(context, true,context.getResources().getString(R.string.success_allow_device));
						((DeviceManagementActivity)context).onResume();
					}
				}
	       } catch (JSONException e) {
				// A body that is not JSON, or a non-zero code with no "msg", ends here, and the
				// user is shown no message at all.
				e.printStackTrace();
	       }
		}
		super.onPostExecute(result);
	}

}
