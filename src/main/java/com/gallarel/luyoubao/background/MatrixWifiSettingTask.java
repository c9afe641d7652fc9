/*
 * Sends edited Wi-Fi settings to the router as a JSON POST on a worker thread and reports the
 * outcome on the UI thread. A loading dialog appears first. The map given to setWifiInfo is then
 * posted with the stored session cookie to the router's Wi-Fi config endpoint, and the dialog is
 * dismissed however the request ends. The reply, or null after any caught failure, decides which
 * toast the user sees and which result the router status screen is told about.
 */
package com.gallarel.luyoubao.background;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.RouterStatusActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class MatrixWifiSettingTask extends AsyncTask<Void, Void, String>{

	private static final String TAG = "MatrixWifiSettingTask";
	private Context context;
	/**
	 * Request body, to be set before execute; on success the same map is handed to the status
	 * screen.
	 */
	private Map<String, Object> wifiInfo;
	private Dialog dialog;

	public MatrixWifiSettingTask(Context context) {
		super();
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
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
	protected String doInBackground(Void... values) {
		LogUtil.debug(TAG, "wifiInfo:" + wifiInfo);
		// Stays null whenever a caught exception stops the request, which onPostExecute reads as
		// failure.
		String res = null;
		String url = String.format("http://%s/api/wifi/set_config", CommonUtil.getRouterIp(context));
		try {
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Cookie", CommonUtil.getCookie(context));
            res = InternetUtil.doPost(context, url, headerMap, new JSONObject(wifiInfo));
            LogUtil.debug(TAG, "matrix wifi setting response:" + res);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoneWifiErrorException e) {
			e.printStackTrace();
			// A missing Wi-Fi connection also triggers the user-facing notice, while the result
			// still stays null.
			CommonUtil.nitifyNoWifi(context);
        }catch (NoneLoginException e){
        	e.printStackTrace();
        }finally{
        	// Runs on the worker thread, so dismissal goes through a message helper; being in
        	// finally, it happens after success and after each caught failure.
        	CommonUtil.sendDismissDialogMessage(dialog);
        }
		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// The status screen is reached through a static reference; any exception from this
			// cast or from parsing is caught below and only printed.
			RouterStatusActivity rsa = (RouterStatusActivity) RouterStatusActivity.ROUTER_STATUS_CONTEXT;
			if(result == null){
				CommonUtil.showCustomToast(context, false, context.getResources().getString(R.string.tip_setting_failure));
				rsa.addEditWifiInfoFailueResultMessage();
			}else{
				JSONObject response = new JSONObject(result);
				// Success means the reply has no code or its code is "0";
				// {"code":"5","msg":"busy"} instead shows the failure text joined to busy by a
				// full-width colon.
				if(!response.has("code") || (response.has("code") && response.getString("code").equals("0"))){
					CommonUtil.showCustomToast(context, true, context.getResources().getString(R.string.success_setting_wifi));
					// The editing screen closes one second later, after the toast is shown;
					// context must be an Activity for this cast.
					MessageCenter.getInstance().postDelayed(new Runnable() {
						@Override
						public void run() {
							((Activity)context).finish();
						}
					}, 1000L);
					rsa.addEditWifiInfoSuccessResultMessage(wifiInfo);
				}else if(response.has("code") && !response.getString("code").equals("0")){
					CommonUtil.showCustomToast(context, false, String.format("%s：%s", context.getResources().getString(R.string.tip_setting_failure), 
							response.getString("msg")));
					rsa.addEditWifiInfoFailueResultMessage();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}
}
