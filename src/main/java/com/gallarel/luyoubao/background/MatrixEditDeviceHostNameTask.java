/*
 * Sends a new device host name to the router's edit_hostname endpoint with the session cookie,
 * showing a loading dialog while the request runs. setParams must supply a non-empty map before
 * execute; otherwise no request is made and the result is null. onPostExecute shows a failure
 * toast for a null reply or a non-zero code, adding the router's "msg" text in the second case. On
 * success it shows a toast, and dismissing that toast closes EditDeviceNameActivity when that
 * activity is the context.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.gallarel.luyoubao.EditDeviceNameActivity;
import com.gallarel.luyoubao.R;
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

public class MatrixEditDeviceHostNameTask extends AsyncTask<Void, Void, String> {
	
	private static final String TAG = "MatrixEditDeviceHostNameTask";
	
	private Context context;
	
	/**
	 * Request fields, sent as the JSON body.
	 */
	private Map<String, String> params;
	
	private Dialog dialog;
	
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
	
	public MatrixEditDeviceHostNameTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		dialog = CommonUtil.showNormalLoading(context, "修改设备名称中"); 
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... param) {
		String response = null;
		// If the request is skipped, response stays null and onPostExecute reports the edit as
		// failed.
		if (params != null && !params.isEmpty()) {
			String url = String.format("http://%s/api/devices/edit_hostname",
					CommonUtil.getRouterIp(context));
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Cookie", CommonUtil.getCookie(context));
			try {
				response = InternetUtil.doPost(context, url, headerMap, new JSONObject(params));
				LogUtil.debug(TAG, "matrix device hostname response:" + response);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoneWifiErrorException e) {
				e.printStackTrace();
				CommonUtil.nitifyNoWifi(context);
			} catch (NoneLoginException e) {
				e.printStackTrace();
			} finally {
				// Runs on every outcome of the request, before onPostExecute shows its toast.
				CommonUtil.sendDismissDialogMessage(dialog);
			}
		}
		return response;
	}
	
	@Override
	protected void onPostExecute(String response) {
		if (response == null) {
			CommonUtil.showCustomToast(context, false,
					context.getResources().getString(R.string.tip_edit_failure));
		} else {
			try {
				JSONObject obj = new JSONObject(response);
				// "code" is read as a string, so a numeric 0 and the string "0" both count as
				// success, and a reply without "code" also counts as success.
				if (obj.has("code") && !obj.getString("code").equals("0")) {
					// If "msg" is absent, getString throws and the JSONException catch below shows
					// no toast.
					String msg = obj.getString("msg");
					CommonUtil.showCustomToast(context, false,
							String.format("%s：%s",
									context.getResources().getString(R.string.tip_edit_failure),
									msg));
				} else {
					Dialog successDialog = CommonUtil.showCustomToast(context, true,
							context.getResources().getString(R.string.tip_edit_success));
					// Tying finish to the toast's dismissal keeps the success message on screen
					// before the activity closes.
					successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							if (context instanceof EditDeviceNameActivity) {
								((EditDeviceNameActivity) context).finish();
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		super.onPostExecute(response);
	}

}
