/*
 * Asks the router whether a firmware upgrade is available and turns the reply into a call on
 * VersionManagementActivity. doInBackground fetches the raw reply with the session cookie.
 * onPostExecute hands any non-null reply to doOperation, which parses "code", and resultOperation
 * branches on it. Codes 3 and 6 re-run the check through the activity after 500 ms, so repeated
 * replies of those codes form a polling loop; code 0 passes the version details to act. setAct
 * must be called before execute for codes 0 and 4.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.gallarel.luyoubao.VersionManagementActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixVersionCheckTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "MatrixVersionCheckTask";

	private Context context;
	/**
	 * Receives the direct results; context is used separately, for the delayed re-checks.
	 */
	private VersionManagementActivity act;

	public MatrixVersionCheckTask(Context context) {
		this.context = context;
	}

	public void setAct(VersionManagementActivity act) {
		this.act = act;
	}

	@Override
	protected String doInBackground(Void... voids) {
		String url = String.format("http://%s/api/system/check_remote_version_upgrade", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		String res = null;
		try {
			res = InternetUtil.doGet(context, url, headerMap, null);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Among I/O failures, only a socket timeout posts message 2034 with the context to
			// MessageCenter; other I/O errors just leave res null.
			if(e instanceof SocketTimeoutException){
				Message msg = new Message();
				msg.what = 2034;
				msg.obj = context;
				MessageCenter.getInstance().sendMessage(msg);
			}
		} catch (NoneLoginException e) {
			e.printStackTrace();			
			// On a missing login CommonUtil.doSlenceLogin is called and res stays null, so
			// onPostExecute does nothing.
			CommonUtil.doSlenceLogin(context);
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		}

		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null reply, from any caught failure, ends the task with no callback.
		if (result != null) {
			doOperation(result);
		}
		super.onPostExecute(result);
	}

	private void doOperation(String result) {
		try {
			JSONObject data = new JSONObject(result);
			// getString also returns the text of a numeric value, so both "code":3 and "code":"3"
			// parse to 3 here.
			int code = Integer.valueOf(data.getString("code"));
			resultOperation(code, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void resultOperation(int code, JSONObject data) throws JSONException {
		// Codes other than 0, 3, 4 and 6 fall through with no action.
		switch (code) {
		case 4:
			// 已经是新版本
			act.alreadyNewVersion();
			break;
		case 3:
			MessageCenter.getInstance().postDelayed(
				new Runnable() {
					@Override
					public void run() {
						if(context instanceof VersionManagementActivity){
							((VersionManagementActivity) context).versionUpgradeCheck();
						}
					}
				}
			, 500);
			break;
		case 6:
			LogUtil.debug(TAG, "do repeat upgrade check");
			MessageCenter.getInstance().postDelayed(
				new Runnable() {
					
					@Override
					public void run() {
						if(context instanceof VersionManagementActivity){
							((VersionManagementActivity) context).versionUpgradeCheck();
						}
					}
				}
			, 500);
			break;
		case 0:
			// Only keys present in the reply are put in the map, so act must cope with a missing
			// filesize, filename, version or releasenote.
			Map<String, Object> info = new HashMap<String, Object>();
			if (data.has("filesize")) {
				info.put("filesize", data.getInt("filesize"));
			}
			if (data.has("filename")) {
				info.put("filename", data.getString("filename"));
			}
			if (data.has("version")) {
				info.put("version", data.getString("version"));
			}
			if (data.has("releasenote")) {
				info.put("releasenote", data.getString("releasenote"));
			}
			act.versionCheckOperation(info);
			break;
		}
	}

}
