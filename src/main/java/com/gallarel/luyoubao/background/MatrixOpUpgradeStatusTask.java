/*
 * Polls the router for upgrade progress. The map given to setParams is POSTed as JSON with the
 * session cookie. Any of version, stage, code, need_upgrade, percent and msg that appear in the
 * response are copied into a result map. That map is passed to refreshUpgradeStatus on the version
 * management activity that started the task. Each key is optional, and the map is empty when the
 * request fails, so callers must check for each key.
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
 * 运营路由器升级版本状态查询任务
 */
public class MatrixOpUpgradeStatusTask extends AsyncTask<Void, Void, Map<String, Object>> {

	/**
	 * 类标识
	 */
	private static final String TAG = MatrixOpUpgradeStatusTask.class.getSimpleName();
	
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 请求参数
	 */
	private Map<String, String> params;
	
	/**
	 * Call this before execute; the map becomes the JSON body of the status request.
	 */
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
	
	public MatrixOpUpgradeStatusTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Map<String, Object> doInBackground(Void... arg0) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		String url = String.format("http://%s/api/system/upgrade_get_status", CommonUtil.getRouterIp(this.context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(this.context));
		try {
			// The same request runs on every poll; each poll needs a new task instance.
			String res = InternetUtil.doPost(this.context, url, headerMap, new JSONObject(this.params));
			if(res != null) {
				JSONObject data = new JSONObject(res);
				if(data.has("version")) {
					dataMap.put("version", data.getString("version"));
				}
				if(data.has("stage")) {
					// getInt accepts numeric strings. A value that is not numeric throws
					// JSONException, and the fields already copied stay in the returned map.
					dataMap.put("stage", data.getInt("stage"));
				}
				if(data.has("code")) {
					dataMap.put("code", data.getInt("code"));
				}
				if(data.has("need_upgrade")) {
					dataMap.put("need_upgrade", data.getInt("need_upgrade"));
				}
				if(data.has("percent")) {
					dataMap.put("percent", data.getInt("percent"));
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
		}catch(NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(this.context);
		}catch(NoneLoginException e) {
			e.printStackTrace();
		}
		LogUtil.debug(TAG, "upgrade get status response code:" + dataMap);
		return dataMap;
	}

	@Override
	protected void onPostExecute(Map<String, Object> result) {
		// Any context other than the two version management activities ignores the status.
		if(this.context instanceof OPVersionManagementActivity) {
			((OPVersionManagementActivity)this.context).refreshUpgradeStatus(result);
		}else if(this.context instanceof OPVersionManagementActivity2){
			((OPVersionManagementActivity2)this.context).refreshUpgradeStatus(result);
		}
		super.onPostExecute(result);
	}

}
