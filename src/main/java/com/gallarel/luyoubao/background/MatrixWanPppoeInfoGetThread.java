/*
 * Fetches the PPPoE-specific WAN settings from api/wan/get_info/pppoe and sends them through
 * MessageCenter with what 2030. basicWanInfoGet builds a fresh MatrixWanInfo whose type is set to
 * "PPPOE" by the code, not read from the response. The following check therefore passes whenever a
 * response arrived, and customDnsInfoGet then attaches the custom DNS pair to the same shared
 * wanInfo field. Both requests send the login cookie to the router IP from CommonUtil. Exceptions
 * are printed, only a missing-Wi-Fi error notifies the user, and the finally block sends a
 * dismiss-dialog message in every case.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.CustomDns;
import com.gallarel.luyoubao.model.MatrixWanInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixWanPppoeInfoGetThread extends MatrixThread {

	private Dialog dialog;
	/**
	 * Null until a non-null pppoe response arrives.
	 */
	private MatrixWanInfo wanInfo;
	private static final String TAG = "MatrixWanPppoeInfoGetThread";
	
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
	
	public MatrixWanPppoeInfoGetThread(Context context) {
		super.context = context;
	}

	@Override
	public void run() {
		try {
			start = System.currentTimeMillis();
			basicWanInfoGet();
			// basicWanInfoGet sets the type to "PPPOE" itself, so this is true exactly when
			// wanInfo was created.
			if (wanInfo != null && wanInfo.getType().equals("PPPOE")) {
				customDnsInfoGet();
			}
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end-start));
			// Reached only if both requests completed without throwing.
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2030;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("context", context);
			params.put("thread", this);
			params.put("wanInfo", wanInfo);
			msg.obj = params;
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} finally {
			// Only the dialog is dismissed. No dismiss-loading message is sent from this thread.
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		LogUtil.debug(TAG, "wanInfo:" + wanInfo);
	}
	
	/**
	 * Same parsing rules as the general fetcher: a missing "code" counts as 0, and only then is a
	 * CustomDns attached to wanInfo.
	 */
	private void customDnsInfoGet() throws IOException, NoneLoginException, JSONException, NoneWifiErrorException {
		String url = String.format("http://%s/api/wan/custom_dns/get", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		String res = InternetUtil.doGet(context, url, headerMap, null);
		if (res != null) {
			if (wanInfo == null) {
				wanInfo = new MatrixWanInfo();
			}
			JSONObject data = new JSONObject(res);
			int code = 0;
			if (data.has("code")) {
				code = data.getInt("code");
			}
			if (code == 0) {
				CustomDns customDns = new CustomDns();
				if (data.has("dns1")) {
					customDns.setDns1(data.getString("dns1"));
				}
				if (data.has("dns2")) {
					customDns.setDns2(data.getString("dns2"));
				}
				wanInfo.setCustomDns(customDns);
			}
		}
	}
	
	/**
	 * This response has no "code" check, so every present key is copied even if the router reports
	 * an error.
	 */
	private void basicWanInfoGet() throws IOException, NoneLoginException, JSONException, NoneWifiErrorException {
        String url = String.format("http://%s/api/wan/get_info/pppoe", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));
        String res = InternetUtil.doGet(context, url, headerMap, null);
        if (res != null) {
        	wanInfo = new MatrixWanInfo();
        	JSONObject data = new JSONObject(res);
        	wanInfo.setType("PPPOE");
    		if (data.has("ip")) {
    			wanInfo.setIp(data.getString("ip"));
    		}
    		if (data.has("mask")) {
    			wanInfo.setMask(data.getString("mask"));
    		}
    		if (data.has("gateway")) {
    			wanInfo.setGateway(data.getString("gateway"));
    		}
    		if (data.has("dns1")) {
    			wanInfo.setDns1(data.getString("dns1"));
    		}
    		if (data.has("dns2")) {
    			wanInfo.setDns2(data.getString("dns2"));
    		}
    		if (data.has("account")) {
    			wanInfo.setAccount(data.getString("account"));
    		}
    		if (data.has("password")) {
    			wanInfo.setPassword(data.getString("password"));
    		}
    		if (data.has("macCloneEnabled")) {
    			wanInfo.setMacCloneEnabled(data.getBoolean("macCloneEnabled"));
    		}
    		if (data.has("macCloneMac")) {
    			wanInfo.setMacCloneMac(data.getString("macCloneMac"));
    		}
    		// pedial_period and idle_time are read as ints. Absent keys leave the model's
    		// defaults.
    		if (data.has("pedial_period")) {
    			wanInfo.setPedial_period(data.getInt("pedial_period"));
    		}
    		if (data.has("idle_time")) {
    			wanInfo.setIdle_time(data.getInt("idle_time"));
    		}
        }
	}

}
