/*
 * Fetches the router's WAN settings and, for DHCP or PPPOE connections, its custom DNS pair, then
 * hands the merged result to whichever screen is attached. Both GETs use the router IP and session
 * cookie from CommonUtil and write into the shared wanInfo field. basicWanInfoGet must run first
 * because it replaces that object, and customDnsInfoGet then adds to it. setAct or setSsa must be
 * called before execute, since onPreExecute picks the loading indicator from them and
 * onPostExecute picks the receivers.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.gallarel.luyoubao.StateServiceActivity;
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

public class MatrixWanInfoGetTask extends AsyncTask<Void, Void, MatrixWanInfo> {

	private static final String TAG = "MatrixWanInfoGetTask";
	
	/**
	 * Supplies the router IP, the cookie and the loading UI. It is also the target of the silent
	 * re-login.
	 */
	private Context context;
	private WanSettingActivity act;
	/**
	 * Built up across the two requests and returned as the task result. It is null until a request
	 * returns a body.
	 */
	private MatrixWanInfo wanInfo;
	/**
	 * Set only when ssa is null and act is set, so on the ssa path it stays null.
	 */
	private Dialog dialog;
	private StateServiceActivity ssa;
	
	public MatrixWanInfoGetTask(Context context){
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

	public StateServiceActivity getSsa() {
		return ssa;
	}

	public void setSsa(StateServiceActivity ssa) {
		this.ssa = ssa;
	}

	@Override
	protected void onPreExecute() {
		// ssa takes precedence: when both receivers are set, no dialog is shown. The pop menu
		// swaps its action buttons for the loading view instead.
		if(ssa!=null){
			ssa.getPopMenu().getActionsContainer().setVisibility(View.INVISIBLE);
			ssa.getPopMenu().getExecuteLoading().setVisibility(View.VISIBLE);
		}else{
			if(act!=null){
				dialog=CommonUtil.showNormalLoading(context);
			}
			super.onPreExecute();
		}
	}

	

	@Override
	protected MatrixWanInfo doInBackground(Void... params) {
		try {
			basicWanInfoGet();
			// Types are compared exactly, so "STATIC" or "dhcp" skips the custom DNS request. A
			// basic response with a non-zero code leaves the type unset, which also skips it.
			if(wanInfo!=null&&("DHCP".equals(wanInfo.getType())||"PPPOE".equals(wanInfo.getType()))){
				customDnsInfoGet();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			// The silent re-login does not retry here, so this run still returns whatever wanInfo
			// held when the exception was thrown, possibly null.
			CommonUtil.doSlenceLogin(context);
		}finally{
			// Both dismiss messages are sent whichever indicator was shown, after success or any
			// caught exception.
			CommonUtil.sendDismissExecuteLoadingMessage(context);
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		LogUtil.debug(TAG, "wanInfo:"+wanInfo);
		// The result can be null if the first GET returned no body or threw. It can also be partly
		// filled if parsing threw after some fields were set.
		return wanInfo;
	}
	

	private void customDnsInfoGet() throws IOException,
			NoneLoginException, JSONException, NoneWifiErrorException {
		String url=String.format("http://%s/api/wan/custom_dns/get", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap=new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		
		// A null body leaves wanInfo untouched, so the basic fields stay as they were.
		String res=InternetUtil.doGet(context,url, headerMap,null);
		
		if(res!=null){
			if(wanInfo==null){
				wanInfo=new MatrixWanInfo();
			}
			
			JSONObject data=new JSONObject(res);
			
			// A body with no code field counts as success, so {"dns1":"x"} still yields a
			// CustomDns.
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
				// Keys missing from the body leave that CustomDns field at its default. A non-zero
				// code sets no CustomDns at all.
				wanInfo.setCustomDns(customDns);
			}
		}
	}

	private void basicWanInfoGet() throws IOException,
			NoneLoginException, JSONException, NoneWifiErrorException {
		String url=String.format("http://%s/api/wan/get_info", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap=new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		
		String res=InternetUtil.doGet(context,url, headerMap,null);
		
		if(res!=null){
			// Any body replaces the object before the code is checked. For example, {"code":1}
			// returns an empty MatrixWanInfo with no type.
			wanInfo=new MatrixWanInfo();
			JSONObject data=new JSONObject(res);
			
			int code=0;
			
			if(data.has("code")){
				code=data.getInt("code");
			}
			
			if(code==0){
				
				if(data.has("type")){
					wanInfo.setType(data.getString("type"));

				}
				if(data.has("account")){
					wanInfo.setAccount(data.getString("account"));
				}
				if(data.has("password")){
					wanInfo.setPassword(data.getString("password"));
				}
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
				if(data.has("mtu")){
					// mtu and uptime are read as ints. A non-numeric value throws JSONException,
					// which aborts parsing and skips the custom DNS request.
					wanInfo.setMtu(data.getInt("mtu"));
				}
				if(data.has("macCloneEnabled")){
					wanInfo.setMacCloneEnabled(data.getBoolean("macCloneEnabled"));
				}
				if(data.has("macCloneMac")){
					wanInfo.setMacCloneMac(data.getString("macCloneMac"));
				}
				
				if(data.has("uptime")){
					wanInfo.setUptime(data.getInt("uptime"));
				}
				
			}
		}
	}
	
	@Override
	protected void onPostExecute(MatrixWanInfo result) {
		// Both receivers are notified if both are set, and each must accept a null result.
		if(act!=null){
			act.displayWanInfo(result);
		}
		if(ssa!=null){
			ssa.addWanMessage(result);
		}
		super.onPostExecute(result);
	}

	
}
