/*
 * Asks the router to add a device to its whitelist and reports the outcome. The caller sets the
 * request body with setPost before execute; doInBackground posts it as JSON with the stored
 * cookie, and onPostExecute reads the reply. When the context is a SecurityServiceActivity, no
 * loading dialog is shown and results go to that activity keyed by the "mac" entry of the body.
 * Any other context gets a loading dialog and a toast. On success, closing the toast either
 * finishes a DeviceDetailActivity or refreshes a ConnectedDevicesActivity.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.gallarel.luyoubao.ConnectedDevicesActivity;
import com.gallarel.luyoubao.DeviceDetailActivity;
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

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixAddToWhiteTask extends AsyncTask<Void, Void, String>{
	private static final String TAG="MatrixAddToWhiteTask";
	/**
	 * Request body, serialized as a JSON object; it must hold a "mac" entry when the context is a
	 * SecurityServiceActivity, because onPostExecute calls toString on it.
	 */
	private Map<String, Object> post;
	/**
	 * Stays null when the context is a SecurityServiceActivity, since onPreExecute then creates no
	 * dialog.
	 */
	private Dialog dialog;
	private Context context;
	public MatrixAddToWhiteTask(Context context){
		this.context=context;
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
		// A SecurityServiceActivity reports each result in its own list, so it gets no blocking
		// loading dialog.
		if(!(context instanceof SecurityServiceActivity)){
			dialog=CommonUtil.showNormalLoading(context, "加入白名单中");
			super.onPreExecute();
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		// Stays null when any listed exception is caught, which onPostExecute treats as a failure.
		String res=null;
		String url=String.format("http://%s/api/devices/whitelist_add", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap=new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			// The post map is wrapped in a new JSONObject at send time, so setPost must be called
			// before execute.
			res=InternetUtil.doPost(context,url, headerMap, new JSONObject(post));
			LogUtil.debug(TAG, "matrix add to white response:"+res);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e){
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} catch (NoneLoginException e){
			e.printStackTrace();
		} finally{
			// The finally block clears both loading indicators on success and on every caught
			// failure, so no spinner is left behind.
			CommonUtil.sendDismissDialogMessage(dialog);
			CommonUtil.sendDismissExecuteLoadingMessage(context);
		}
		return res;
	}
	@Override
	protected void onPostExecute(String result) {
		// A null result means the request threw, and the user sees only the generic failure text.
		if(result==null){
			if(context instanceof SecurityServiceActivity){
				((SecurityServiceActivity)context).addDeviceJoinResultMessage(post.get("mac").toString(), context.getResources().getString(R.string.failure_allow_device));
			}else{
				CommonUtil.showCustomToast(context, false, context.getResources().getString(R.string.failure_add_to_white));
			}
		}else{
			try {
				JSONObject response=new JSONObject(result);
				// A reply counts as a failure only if it has a "code" that is not "0"; for example
				// {"code":"3","msg":"busy"} shows the failure text, a full-width colon, then
				// "busy". A reply without "code" counts as success.
				if(response.has("code")&&!response.getString("code").equals("0")){
					if(context instanceof SecurityServiceActivity){
						((SecurityServiceActivity)context).addDeviceJoinResultMessage(post.get("mac").toString(), String.format("%s：%s", context.getResources().getString(R.string.failure_allow_device), response.getString("msg")));
					}else{
						CommonUtil.showCustomToast(context, false,String.format("%s：%s", context.getResources().getString(R.string.failure_add_to_white), response.getString("msg")));
					}
				}else{
					if(context instanceof SecurityServiceActivity){
						((SecurityServiceActivity)context).addDeviceJoinResultMessage(post.get("mac").toString(), context.getResources().getString(R.string.success_allow_device));
					}else{
						// The follow-up action waits until the user dismisses the success toast,
						// so it is not cut short.
						Dialog dialog=CommonUtil.showCustomToast(context, true, context.getResources().getString(R.string.success_allow_device));
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								afterAddToWhiteSuccess();
							}
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onPostExecute(result);
	}
	
	/**
	 * Runs only after a successful add: a detail screen closes, and the device list reloads
	 * through devicesTask. Other contexts get no follow-up.
	 */
	private void afterAddToWhiteSuccess(){
		if(context instanceof DeviceDetailActivity){
			((DeviceDetailActivity)context).finish();
		}else if(context instanceof ConnectedDevicesActivity){
			((ConnectedDevicesActivity)context).devicesTask();
		}
	}
}
