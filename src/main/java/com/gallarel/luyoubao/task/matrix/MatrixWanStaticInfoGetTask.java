/*
 * Fetches the static-IP WAN settings in a single GET and returns them as a MatrixWanInfo tagged
 * STATIC. A loading dialog is shown from onPreExecute and dismissed when the request ends. The
 * result goes to the WanSettingActivity given through setAct, which must be set before the task
 * finishes, because onPostExecute calls it without a check.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.WanSettingActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.MatrixWanInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixWanStaticInfoGetTask extends AsyncTask<Void, Void, MatrixWanInfo> {
	
	private static final String TAG = "MatrixWanStaticInfoGetTask";
	
	private Context context;
	private WanSettingActivity act;
	private MatrixWanInfo wanInfo;
	private Dialog dialog;
	
	public MatrixWanStaticInfoGetTask(Context context){
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public WanSettingActivity getAct() {
		return act;
	}

	public void setAct(WanSettingActivity act) {
		this.act = act;
	}

	

	@Override
	protected void onPreExecute() {
		dialog=CommonUtil.showNormalLoading(context);
		super.onPreExecute();
	}

	

	@Override
	protected MatrixWanInfo doInBackground(Void... params) {
		// The URL and cookie are built outside the try, so the handlers below cover only the
		// request and the parsing.
		String url=String.format("http://%s/api/wan/get_info/static", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap=new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		
		try {
			String res=InternetUtil.doGet(context,url, headerMap,null);
			
			if(res!=null){
				// No code field is checked, so any body yields an object holding only the keys it
				// contains.
				wanInfo=new MatrixWanInfo();
				JSONObject data=new JSONObject(res);
				
				// Set before parsing, so the type is STATIC even if a later field throws.
				wanInfo.setType("STATIC");
				
				if(data.has("ip")){
					wanInfo.setIp(data.getString("ip"));
				}
				if(data.has("mask")){
					wanInfo.setMask(data.getString("mask"));
				}
				if(data.has("gateway")){
					wanInfo.setGateway(data.getString("gateway"));
				}
				if(data.has("dns1")){
					wanInfo.setDns1(data.getString("dns1"));
				}
				if(data.has("dns2")){
					wanInfo.setDns2(data.getString("dns2"));
				}
				
				if(data.has("account")){
					wanInfo.setAccount(data.getString("account"));
				}
				
				if(data.has("password")){
					wanInfo.setPassword(data.getString("password"));
				}
				
				// A value that is neither a boolean nor a "true" or "false" string throws
				// JSONException. The fields already set are kept and returned.
				if(data.has("macCloneEnabled")){
					wanInfo.setMacCloneEnabled(data.getBoolean("macCloneEnabled"));
				}
				
				if(data.has("macCloneMac")){
					wanInfo.setMacCloneMac(data.getString("macCloneMac"));
				}
				
				
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			// Only logged: no re-login is attempted, and the result is null or partial.
			e.printStackTrace();
		}finally{
			// The dialog is asked to close after success or any caught exception.
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		
		LogUtil.debug(TAG, "wanInfo:"+wanInfo);
		return wanInfo;
	}
	
	@Override
	protected void onPostExecute(MatrixWanInfo result) {
		// result is null when the GET returned no body or threw before the object was created.
		act.displayWanInfo(result);
		super.onPostExecute(result);
	}

	
}
