/*
 * Sends a WiFi configuration map to the router as one JSON POST and reports the outcome by toast
 * and through StateServiceActivity. setWifiInfo must be called before execute, because
 * doInBackground copies its entries without a null check. On success, the hosting activity is
 * finished one second later, so context must be an Activity.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.StateServiceActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixWifiSettingTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "MatrixWifiSettingTask";
	
	private Context context;
	private Dialog dialog;
	/**
	 * Values are Objects, so numbers and booleans are sent as their JSON types rather than as
	 * strings. Each key becomes a top-level field.
	 */
	private Map<String, Object> wifiInfo;
	
	
	public MatrixWifiSettingTask(Context context){
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	
	public Map<String, Object> getWifiInfo() {
		return wifiInfo;
	}

	public void setWifiInfo(Map<String, Object> wifiInfo) {
		this.wifiInfo = wifiInfo;
	}

	@Override
	protected void onPreExecute() {
		dialog = CommonUtil.showNormalLoading(context, context.getResources().getString(R.string.loading_setting));
		super.onPreExecute();
	}

	

	@Override
	protected String doInBackground(Void... params) {
		String res = null;
		LogUtil.debug(TAG, "wifiInfo:"+wifiInfo);
		// The URL and cookie are built outside the try, so the handlers below cover only the JSON
		// build and the POST.
		String url=String.format("http://%s/api/wifi/set_config", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap=new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		
		try {
			JSONObject data = new JSONObject();
			
			Set<String> keySet = wifiInfo.keySet();
			
			// Keys are copied verbatim and must already match the router's field names.
			for(String key:keySet){
				data.put(key, wifiInfo.get(key));
			}
			LogUtil.debug(TAG, "wifi setting data:"+data);
			res = InternetUtil.doPost(context,url, headerMap,data);
			
			LogUtil.debug(TAG, "matrix wifi setting response:"+res);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneLoginException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			// The dialog is asked to close after success or any caught exception.
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		// null means the POST returned nothing or an exception was caught, and onPostExecute
		// reports it as failure.
		return res;
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		try {
			// Any exception from the cast, a null ssa or the JSON parse is caught below and only
			// printed, skipping the remaining UI updates.
			StateServiceActivity ssa = (StateServiceActivity) StateServiceActivity.stateServiceContext;
			if(result==null){
				CommonUtil.showCustomToast(context, false, context.getResources().getString(R.string.tip_setting_failure));
				ssa.addEditWifiInfoFailueResultMessage();
			}else{
				JSONObject response = new JSONObject(result);
				// A missing code, or a code of 0 as a number or a string, counts as success. A
				// failure reply must include msg, or getString throws and the catch skips the
				// toast and the notice.
				if(response.has("code")&&!response.getString("code").equals("0")){
					CommonUtil.showCustomToast(context, false, String.format("%s：%s", context.getResources().getString(R.string.tip_setting_failure),response.getString("msg")));
					ssa.addEditWifiInfoFailueResultMessage();
				}else{
					CommonUtil.showCustomToast(context, true, context.getResources().getString(R.string.success_setting_wifi));
					ssa.addEditWifiInfoSuccessResultMessage(wifiInfo);
					// The 1000 ms delay lets the success toast show before the screen closes. The
					// cast needs context to be an Activity.
					MessageCenter.getInstance().postDelayed(new Runnable(){

						@Override
						public void run() {
							((Activity)context).finish();
						}
						
					}, 1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}
	
}
