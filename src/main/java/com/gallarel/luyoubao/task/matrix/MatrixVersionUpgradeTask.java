/*
 * Asks the router to start a firmware upgrade. On a "0" code it tells the version screen to show
 * upgrade progress; a null response or any other code gives a failure toast. setAct must be called
 * before execute.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.VersionManagementActivity;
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

public class MatrixVersionUpgradeTask extends AsyncTask<Void,Void,String>{
	private static final String TAG="MatrixVersionUpgradeTask";
	private Context context;
	/**
	 * Only called on success to start the progress display; failure paths use context for the
	 * toast.
	 */
	private VersionManagementActivity act;
	
	public MatrixVersionUpgradeTask(Context context){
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
		String url = String.format("http://%s/api/system/upgrade_version", CommonUtil.getRouterIp(context));
		Map<String,String> headerMap=new HashMap<String,String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		
		try {
			// Any caught exception leaves res null, which onPostExecute turns into the failure
			// toast.
			res = InternetUtil.doGet(context, url, headerMap, null);
			
			LogUtil.debug(TAG, "upgrade:"+res);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
		}
		
		return res;
	}


	@Override
	protected void onPostExecute(String result) {
		if(result==null){
			// 请求失败
			CommonUtil.showCustomToast(context, false,
					context.getResources().getString(R.string.tip_request_failure));
		}else{
			try {
				JSONObject data=new JSONObject(result);
				
				// The code is compared as text, so a reply with code "0" or numeric 0 succeeds and
				// a missing "code" counts as failure.
				if(data.has("code")&&data.getString("code").equals("0")){
					LogUtil.debug(TAG, context.getResources().getString(R.string.success_after_version_upgrade));
					act.startUpgradeProgress();
				}else{
					// 请求失败
					CommonUtil.showCustomToast(context, false,
							context.getResources().getString(R.string.tip_request_failure));
				}
			} catch (JSONException e) {
				// Unparseable JSON is only logged; unlike the other failure paths, no toast is
				// shown.
				e.printStackTrace();
			}
		}
		super.onPostExecute(result);
	}
	
}
