/*
 * Tells the router to start upgrading to the version passed to setVersion. doInBackground POSTs
 * {"version": ...} with the session cookie and copies code and msg into a map. The map is never
 * null; it is empty when the request fails or the fields are absent. onPostExecute passes it to
 * afterStartUpgrade on whichever of the two version management activities started the task. This
 * task shows no loading UI of its own.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.OPVersionManagementActivity;
import com.gallarel.luyoubao.OPVersionManagementActivity2;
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

/**
 * 运营路由器开始升级版本任务
 */
public class MatrixOpStartUpgradeTask extends AsyncTask<Void, Void, Map<String, Object>> {

	/**
	 * 类标识
	 */
	private static final String TAG = MatrixOpStartUpgradeTask.class.getSimpleName();
	
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 要升级到的版本
	 */
	private String version;
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public MatrixOpStartUpgradeTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Map<String, Object> doInBackground(Void... arg0) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		String url = String.format("http://%s/api/system/upgrade_start", CommonUtil.getRouterIp(this.context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(this.context));
		try {
			JSONObject params = new JSONObject();
			// If setVersion was never called, put with a null value removes the key, and the body
			// is sent as {}.
			params.put("version", this.version);
			String res = InternetUtil.doPost(this.context, url, headerMap, params);
			// A null response leaves the map empty, and the caller receives an empty map.
			if(res != null) {
				JSONObject data = new JSONObject(res);
				if(data.has("code")) {
					dataMap.put("code", data.getInt("code"));
				}
				if(data.has("msg")) {
					dataMap.put("msg", data.getString("msg"));
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(this.context);
		}catch(NoneLoginException e) {
			// A login failure is only logged; there is no silent re-login here, and the map is
			// returned as built so far.
			e.printStackTrace();
		}
		LogUtil.debug(TAG, "start upgrade response code:" + dataMap);
		return dataMap;
	}

	@Override
	protected void onPostExecute(Map<String, Object> result) {
		// Only the two version management activities receive the result; any other context drops
		// it.
		if(this.context instanceof OPVersionManagementActivity) {
			((OPVersionManagementActivity)this.context).afterStartUpgrade(result);
		}else if(this.context instanceof OPVersionManagementActivity2){
			((OPVersionManagementActivity2)this.context).afterStartUpgrade(result);
		}
		super.onPostExecute(result);
	}

}
