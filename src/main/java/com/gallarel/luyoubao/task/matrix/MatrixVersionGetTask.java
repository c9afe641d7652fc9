/*
 * Fetches the router's version information with the session cookie and passes the "version1"
 * string to the version screen. A missing login starts a silent login, and the result is then
 * null. setAct must be called before execute.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.VersionManagementActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixVersionGetTask extends AsyncTask<Void, Void, String> {
private static final String TAG="MatrixVersionGetTask";
private Context context;
/**
 * Target of updateVersionTip; it is used only when the reply has "version1", but it is needed
 * then.
 */
private VersionManagementActivity act;

	public MatrixVersionGetTask(Context context){
		this.context=context;
	}	

	public Context getContext() {
		return context;
	}


	public void setContext(Context context) {
		this.context = context;
	}


	public VersionManagementActivity getAct() {
		return act;
	}


	public void setAct(VersionManagementActivity act) {
		this.act = act;
	}


	@Override
	protected String doInBackground(Void... arg0) {
		String res=null;
		String url = String.format("http://%s/api/system/get_version_info", CommonUtil.getRouterIp(context));
		Map<String,String> headerMap=new HashMap<String,String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		
		try {
			res = InternetUtil.doGet(context, url, headerMap, null);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			// 静默登录
			CommonUtil.doSlenceLogin(context);
		}
		
		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result, from any caught exception, leaves the screen unchanged; a reply without
		// "version1" does the same.
		if(result!=null){
			try {
				JSONObject data=new JSONObject(result);
				if(data.has("version1")){
					act.updateVersionTip(data.getString("version1"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onPostExecute(result);
	}
}
