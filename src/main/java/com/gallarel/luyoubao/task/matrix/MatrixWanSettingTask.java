/*
 * Pushes WAN settings, optionally preceded by custom DNS settings, to the router as JSON POSTs,
 * then reports the outcome by toast and through StateServiceActivity. When customDnsMap is set,
 * the DNS POST goes first, and the WAN config is sent only if that reply carries code 0. Without
 * it, only the WAN config is sent. setWanInfo must be called before execute. On success the
 * hosting activity is finished one second later, so context must be an Activity.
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

public class MatrixWanSettingTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "MatrixWanSettingTask";
	
	private Context context;
	/**
	 * Each entry becomes a top-level JSON field with a string value in the set_config body.
	 */
	private Map<String, String> wanInfo;
	/**
	 * Optional. null means the custom DNS step is skipped entirely.
	 */
	private Map<String, String> customDnsMap;
	private Dialog dialog;
	
	public MatrixWanSettingTask(Context context){
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setWanInfo(Map<String, String> wanInfo) {
		this.wanInfo = wanInfo;
	}
	
	public void setCustomDnsMap(Map<String, String> customDnsMap) {
		this.customDnsMap = customDnsMap;
	}

	@Override
	protected void onPreExecute() {
		dialog = CommonUtil.showNormalLoading(context, context.getResources().getString(R.string.loading_setting));
		super.onPreExecute();
	}
	
	

	
	private String doCustomDnsSetting() throws JSONException, IOException, NoneLoginException, NoneWifiErrorException {
		String url=String.format("http://%s/api/wan/custom_dns/set", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));

		JSONObject data = new JSONObject();
		
		Set<String> keySet = customDnsMap.keySet();
		
		// Keys are copied verbatim, so the map must already use the router's field names.
		for(String key:keySet){
			data.put(key, customDnsMap.get(key));
		}

		// The cookie header carries the session, and the raw response text is returned unparsed.
		String res = InternetUtil.doPost(context, url, headerMap, data);
		
		LogUtil.debug(TAG, "matrix wan custom dns setting response:"+res);
		return res;
	}
	
	
	private String doNormalWanSetting() throws JSONException, IOException, NoneLoginException, NoneWifiErrorException{
		
		String url=String.format("http://%s/api/wan/set_config", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));

		JSONObject data = new JSONObject();
		
		Set<String> keySet = wanInfo.keySet();
		
		for(String key:keySet){
			data.put(key, wanInfo.get(key));
		}

		String res = InternetUtil.doPost(context, url, headerMap, data);
		
		LogUtil.debug(TAG, "matrix wan setting response:"+res);
		
		return res;
	}

	@Override
	protected String doInBackground(Void... params) {
		String response = null;
		try {
			if(customDnsMap!=null){
				String res = doCustomDnsSetting();
				if(res != null){
					JSONObject responseData = new JSONObject(res);
					
					// A DNS reply without a code, or with a non-zero code, leaves response null.
					// onPostExecute then reports failure, and the WAN config is never sent.
					if(responseData.has("code")){
						if(responseData.getInt("code") == 0){
							
							response = doNormalWanSetting();
						}
					}
				}
			}else{
				// Without custom DNS, the WAN reply is returned as-is, for onPostExecute to judge.
				response = doNormalWanSetting();
			}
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
		return response;
	}


	@Override
	protected void onPostExecute(String result) {
		try {
			// Any exception in this block, from the cast, a null ssa or the JSON parse, is caught
			// below and only printed, skipping the remaining UI updates.
			StateServiceActivity ssa = (StateServiceActivity) StateServiceActivity.stateServiceContext;
			if(result==null){
				CommonUtil.showCustomToast(context, false, context.getResources().getString(R.string.tip_setting_failure));
				ssa.addEditWanInfoResultFailureMessage();
			}else{
				JSONObject response = new JSONObject(result);
				// getString coerces numbers, so {"code":0} and {"code":"0"} both mean success, and
				// so does a missing code. With {"code":1,"msg":"x"}, the toast reads the failure
				// text, then "：x". msg must be present, or getString throws and the catch skips
				// the toast and the notice.
				if(response.has("code")&&!response.getString("code").equals("0")){
					CommonUtil.showCustomToast(context, false, String.format("%s：%s", context.getResources().getString(R.string.tip_setting_failure),response.getString("msg")));
					ssa.addEditWanInfoResultFailureMessage();
				}else{
					CommonUtil.showCustomToast(context, true, context.getResources().getString(R.string.tip_setting_success));
					// customDnsMap is passed as given, so it is null when no DNS step ran.
					ssa.addEditWanInfoResultSuccessMessage(wanInfo,customDnsMap);
					// The 1000 ms delay lets the success toast be seen before the screen closes.
					// The cast needs context to be an Activity.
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
