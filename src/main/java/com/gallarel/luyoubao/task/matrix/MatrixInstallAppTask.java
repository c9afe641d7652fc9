/*
 * Sends a plugin-install request to the router as an Android AsyncTask and hands the parsed reply
 * back to the screen that started it. The caller must set the post map before execute().
 * doInBackground copies each entry of that map into a JSON body, posts it with the stored cookie
 * to the router address, and picks code, msg and id out of the reply. onPostExecute then passes
 * the resulting map to whichever of the two activity types the context is.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.AppDetailActivity;
import com.gallarel.luyoubao.AppStoreActivity;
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

public class MatrixInstallAppTask extends AsyncTask<Void, Void, Map<String, Object>> {
	private static final String TAG = "MatrixInstallAppTask";

	private Context context;
	/**
	 * Request fields sent as the JSON body; this must be non-null by the time doInBackground runs,
	 * because its key set is read directly there.
	 */
	private Map<String, Object> post;

	public MatrixInstallAppTask(Context context) {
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
		super.onPreExecute();
	}

	@Override
	protected Map<String, Object> doInBackground(Void... arg0) {
		// This map stays empty if the post throws, the reply is null, or the reply has none of the
		// three keys, so the listener always receives a map and never null.
		Map<String, Object> dataMap = new HashMap<String, Object>();

		String url = String.format("http://%s/api/plugin/install_plugin",
				CommonUtil.getRouterIp(context));

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));

		try {
			JSONObject data = new JSONObject();
			Set<String> keySet = post.keySet();
			for (String key : keySet) {
				data.put(key, post.get(key));
			}

			String res = InternetUtil.doPost(context, url, headerMap, data);
			LogUtil.debug(TAG, "matrix install app response:" + res);
			if (res != null) {
				JSONObject result = new JSONObject(res);
				// Each key is copied only if it is present, so a missing field is simply absent
				// from the map. A value of the wrong type throws JSONException, which stops
				// parsing and leaves only the keys copied before it.
				if (result.has("code")) {
					dataMap.put("code", result.getInt("code"));
				}
				if (result.has("msg")) {
					dataMap.put("msg", result.getString("msg"));
				}
				if (result.has("id")) {
					dataMap.put("id", result.getString("id"));
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneLoginException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dataMap;
	}

	@Override
	protected void onPostExecute(Map<String, Object> result) {
		// A context of any other type gets no callback, and the result is dropped.
		if (context instanceof AppStoreActivity) {
			AppStoreActivity ac = (AppStoreActivity) context;
			ac.listenAppInstallStatus(result);
		} else if (context instanceof AppDetailActivity) {
			AppDetailActivity ac = (AppDetailActivity) context;
			ac.listenAppInstallStatus(result);
		}

		super.onPostExecute(result);
	}
}
