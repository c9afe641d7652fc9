/*
 * Loads the PPPOE WAN settings from their own endpoint and, when that returns a body, also loads
 * the custom DNS pair into the same object. A loading dialog is shown from onPreExecute until the
 * background work ends, and the result goes to the WanSettingActivity given through setAct. setAct
 * must be called before the task finishes, because onPostExecute calls it without a check. Unlike
 * the general WAN fetch, the basic response's code field is not examined here.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.WanSettingActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.CustomDns;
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

public class MatrixWanPppoeInfoGetTask extends AsyncTask<Void, Void, MatrixWanInfo>{
	
	private static final String TAG = "MatrixWanPPPOEInfoGetTask";
	
	private Context context;
	private WanSettingActivity act;
	/**
	 * Filled by basicWanInfoGet, extended by customDnsInfoGet, and returned as the result.
	 */
	private MatrixWanInfo wanInfo;
	private Dialog dialog;
	
	public MatrixWanPppoeInfoGetTask(Context context){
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
		try {
			basicWanInfoGet();
			// basicWanInfoGet always sets the type to PPPOE when it creates the object, so custom
			// DNS is requested whenever the first GET returned a body.
			if(wanInfo!=null&&(wanInfo.getType().equals("PPPOE"))){
				customDnsInfoGet();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			// Only logged: unlike the general WAN fetch, no silent re-login is attempted.
			e.printStackTrace();
		}finally{
			// Runs after success or any caught exception, so the dialog from onPreExecute is
			// always asked to close.
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		LogUtil.debug(TAG, "wanInfo:"+wanInfo);
		return wanInfo;
	}

	private void customDnsInfoGet() throws IOException,
			NoneLoginException, JSONException, NoneWifiErrorException {
		String url=String.format("http://%s/api/wan/custom_dns/get", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap=new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		
		String res=InternetUtil.doGet(context,url, headerMap,null);
		
		// A null body leaves the basic PPPOE fields as they were, and wanInfo is returned without
		// a CustomDns.
		if(res!=null){
			if(wanInfo==null){
				wanInfo=new MatrixWanInfo();
			}
			
			JSONObject data=new JSONObject(res);
			
			// A missing code counts as 0. Any non-zero code leaves the custom DNS unset.
			int code=0;
			
			if(data.has("code")){
				code=data.getInt("code");
			}
			
			if(code==0){
				CustomDns customDns = new CustomDns();

				if(data.has("dns1")){
					customDns.setDns1(data.getString("dns1"));
				}
				if(data.has("dns2")){
					customDns.setDns2(data.getString("dns2"));
				}
				// Keys absent from the body leave that CustomDns field at its default.
				wanInfo.setCustomDns(customDns);
			}
		}
	}

	private void basicWanInfoGet() throws IOException,
			NoneLoginException, JSONException, NoneWifiErrorException {
		String url=String.format("http://%s/api/wan/get_info/pppoe", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap=new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		
		String res=InternetUtil.doGet(context,url, headerMap,null);
		
		if(res!=null){
			wanInfo=new MatrixWanInfo();
			// No code check is made here, so an error body still produces an object with only the
			// fields it happens to contain.
			JSONObject data=new JSONObject(res);
			// Set before parsing, so even a body that fails later carries the PPPOE type.
			wanInfo.setType("PPPOE");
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
			
			if(data.has("macCloneEnabled")){
				wanInfo.setMacCloneEnabled(data.getBoolean("macCloneEnabled"));
			}
			
			if(data.has("macCloneMac")){
				wanInfo.setMacCloneMac(data.getString("macCloneMac"));
			}
			
			// Both timers are read as ints. A non-integer value throws JSONException, ending the
			// fetch and skipping the custom DNS request.
			if(data.has("pedial_period")){
				wanInfo.setPedial_period(data.getInt("pedial_period"));
			}
			
			if(data.has("idle_time")){
				wanInfo.setIdle_time(data.getInt("idle_time"));
			}
		}
	}
	
	@Override
	protected void onPostExecute(MatrixWanInfo result) {
		// result is null when the first GET returned nothing or threw before the object was
		// created.
		act.displayWanInfo(result);
		super.onPostExecute(result);
	}

	
}
