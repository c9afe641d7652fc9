/*
 * Submits a LAN configuration map to the router and reports the outcome to the user. The map given
 * to setLanInfo before execute becomes the JSON body of the POST. A normal loading dialog is shown
 * in onPreExecute and dismissed by message in the finally block. onPostExecute shows a toast and
 * reports the outcome to the static RouterStatusActivity context. On success it also closes the
 * calling activity after one second.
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

public class MatrixLanSettingTask extends AsyncTask<Void, Void, String> {

	/**
	 * 类标识
	 */
	private static final String TAG = "MatrixLanSettingTask";
	
	/**
	 * 上下文信息
	 */
	private Context context;
	
	/**
	 * 等待加载的对话框
	 */
	private Dialog dialog;
	
	/**
	 * 待设置的Lan信息
	 */
	private Map<String, Object> lanInfo;
	
	public MatrixLanSettingTask(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取当前任务所在上下文
	 * @return
	 */
	public Context getContext() {
		return this.context;
	}
	
	/**
	 * 设置当前任务上下文
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * 设置待提交的Lan口信息
	 * @param params
	 */
	public void setLanInfo(Map<String, Object> params) {
		this.lanInfo = params;
	}

	@Override
	protected void onPreExecute() {
		this.dialog = CommonUtil.showNormalLoading(this.context, this.context.getResources().getString(R.string.loading_setting));
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String res = null;
		String url = String.format("http://%s/api/lan/set_lan_config",
				CommonUtil.getRouterIp(this.context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie",
				CommonUtil.getCookie(this.context));
		try {
			// The stored map is converted directly into the JSON request body.
			res = InternetUtil.doPost(this.context, url, headerMap,
					new JSONObject(this.lanInfo));
			LogUtil.debug(TAG, "matrix lan setting response:"+res);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(this.context);
		}catch(NoneLoginException e) {
			// A login failure is only logged, and res stays null, so onPostExecute reports a
			// failure.
			e.printStackTrace();
		}finally {
			CommonUtil.sendDismissDialogMessage(this.dialog);
		}
		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// The outcome goes to the static ROUTER_STATUS_CONTEXT, not to this.context. The cast
			// and every step after it sit inside the catch-all, so any exception here only prints
			// a stack trace.
			RouterStatusActivity rsa = (RouterStatusActivity)RouterStatusActivity.ROUTER_STATUS_CONTEXT;
			// A null result covers both an empty response and every exception caught in
			// doInBackground.
			if(result == null) {
				CommonUtil.showCustomToast(this.context, false, this.context.getResources().getString(R.string.tip_setting_failure));
				rsa.addEditLanInfoFailureResultMessage();
			}else {
				JSONObject response = new JSONObject(result);
				// getString returns a numeric 0 as "0", so both forms count as success. Only a
				// code that is present and not "0" is a failure. In that case getString("msg")
				// throws if msg is absent, and control lands in the catch below.
				if(response.has("code") && !response.getString("code").equals("0")) {
					CommonUtil.showCustomToast(this.context, false, String.format("%s：%s", this.context.getResources().getString(R.string.tip_setting_failure), response.getString("msg")));
					rsa.addEditLanInfoFailureResultMessage();
				}else {
					CommonUtil.showCustomToast(this.context, true, this.context.getResources().getString(R.string.tip_setting_success));
					rsa.addEditLanInfoResultSuccessMessage(this.lanInfo);
					/**
					 * 设置成功，1s后关闭当前界面
					 */
					MessageCenter.getInstance().postDelayed(new Runnable() {
						@Override
						public void run() {
							((Activity)MatrixLanSettingTask.this.context).finish();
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
