/*
 * Reads whether the router's security protection is enabled and passes the answer to the calling
 * screen. doInBackground GETs get_config with the session cookie. It yields true only when the
 * reply has code 0 and enabled is true, and false for every other outcome. onPostExecute gives the
 * result to MainActivity, or for LoginActivity starts the service through CommonUtil when the
 * result is true. No loading dialog is shown.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.LoginActivity;
import com.gallarel.luyoubao.MainActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixSecurityNetworkCheckTask extends AsyncTask<Void, Void, Boolean> {

	private static final String TAG = MatrixSecurityNetworkCheckTask.class.getSimpleName();
	private Context context;
	
	
	public MatrixSecurityNetworkCheckTask(Context context) {
		super();
		this.context = context;
	}

	
	@Override
	protected Boolean doInBackground(Void... arg0) {
		boolean flag = false;
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		new ArrayList<Object>();
		
		String url = null;
		try {
			url = String.format("http://%s/api/security/get_config", CommonUtil.getRouterIp(context));
			Map<String, String> headerMap1 = new HashMap<String, String>();
			headerMap1.put("Cookie", CommonUtil.getCookie(context));
			String res = InternetUtil.doGet(context, url, headerMap1, null);
			if(res != null) {
				JSONObject data = new JSONObject(res);
				// Here a missing "code" means false, not success. If enabled is absent, getBoolean
				// throws and flag stays false.
				if(data.has("code") && data.getInt("code") == 0) {
					boolean enabled = data.getBoolean("enabled");
					flag = enabled;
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
			// A lost session starts a silent re-login, and this check still reports false.
			CommonUtil.doSlenceLogin(context);
		}

		LogUtil.debug(TAG, "check security network state response code:" + flag);
		return flag;
	}


	@Override
	protected void onPostExecute(Boolean result) {
		// result cannot be null because doInBackground returns a primitive boolean, so unboxing it
		// below cannot throw.
		if(context instanceof MainActivity) {
			((MainActivity) context).afterSecurityNetworkCheck(result);
		} else if(context instanceof LoginActivity) {
			if(result){ // 登陆的时候只检查一次防火墙软件状态，如果开启的话，启动防火墙服务
				CommonUtil.addFcwService(context);
			}
		}
		super.onPostExecute(result);
	}
	
	
}
