/*
 * Queries the router's AP client status for the alias in apType with a cookie-bearing GET and
 * hands the numeric code to WanSettingActivity.updateApStatus. setApType must be called first. The
 * result is the response's "code"; -1 stands for no response, no "code" field, or a caught
 * failure. On NoneLoginException it logs in silently again but does not query again.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.WanSettingActivity;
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

public class MatrixApClientStatusGetTask extends AsyncTask<Void, Void, Integer> {
	private static final String TAG = "MatrixApClientStatusGetTask";
	private String apType;
	private Context context;

	public MatrixApClientStatusGetTask(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getApType() {
		return apType;
	}

	public void setApType(String apType) {
		this.apType = apType;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// -1 marks "no status known"; updateApStatus receives it on every failure path.
		int code = -1;
		try {
			String url = String.format(
					"http://%s/api/apclient/apClientStatus?deviceAlias=%s",
					CommonUtil.getRouterIp(context), apType);
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Cookie", CommonUtil.getCookie(context));
			String res = InternetUtil.doGet(context, url, headerMap, null);
			if(res != null){
			   JSONObject data = new JSONObject(res);
			   if (data.has("code")) {
				   code = data.getInt("code");
			   } 
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			// The fresh login only helps later requests; this one has already failed.
			CommonUtil.doSlenceLogin(context);
		} 
		LogUtil.debug(TAG, "current ap client status:" + code);
		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Non-WanSettingActivity contexts get no status update.
		if(context instanceof WanSettingActivity){
			((WanSettingActivity)context).updateApStatus(result);
		}
		super.onPostExecute(result);
	}
}
