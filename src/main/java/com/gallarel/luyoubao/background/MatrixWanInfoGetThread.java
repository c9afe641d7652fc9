/*
 * Fetches the router's WAN configuration over HTTP and passes it on through MessageCenter. run
 * first calls basicWanInfoGet, which replaces the shared wanInfo field with a MatrixWanInfo parsed
 * from api/wan/get_info. Only when the parsed type is "DHCP" or "PPPOE" does customDnsInfoGet
 * attach a CustomDns, read from api/wan/custom_dns/get, to that same object. Both requests go to
 * the IP from CommonUtil.getRouterIp and carry the cookie from CommonUtil.getCookie. After both
 * succeed, a message with what 2022 holding context, this thread and wanInfo is sent at the front
 * of MessageCenter's queue, and the finally block sends dismiss-loading and dismiss-dialog
 * messages whatever the outcome.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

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

import org.json.JSONException;
import org.json.JSONObject;

public class MatrixWanInfoGetThread extends MatrixThread {

	/**
	 * Passed to sendDismissDialogMessage in the finally block; it stays null if setDialog is never
	 * called.
	 */
	private Dialog dialog;
	/**
	 * Shared result: basicWanInfoGet creates it, customDnsInfoGet adds to it and run sends it. It
	 * stays null when the first response is null.
	 */
	private MatrixWanInfo wanInfo;
	private static final String TAG = "MatrixWanInfoGetThread";
	
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
	
	public MatrixWanInfoGetThread(Context context) {
		super.context = context;
	}

	@Override
	public void run() {
		try {
			// start and end are inherited from MatrixThread and are used here only for the debug
			// timing log.
			start = System.currentTimeMillis();
			basicWanInfoGet();
			// For any other type, wanInfo is sent without a CustomDns.
			if (wanInfo != null && (wanInfo.getType().equals("DHCP") || 
					wanInfo.getType().equals("PPPOE"))) {
				customDnsInfoGet();
			}
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end-start));
			// This point is reached only if both requests finished without throwing, so nothing is
			// sent after a caught exception.
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2022;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("context", context);
			params.put("thread", this);
			params.put("wanInfo", wanInfo);
			msg.obj = params;
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} catch (NoneLoginException e) {
			e.printStackTrace();
			CommonUtil.doSlenceLogin(context);
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Because this runs on success and failure alike, the loading indicator and the dialog
			// are dismissed in every case.
			CommonUtil.sendDismissExecuteLoadingMessage(context);
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		// wanInfo may be null here, or only partly filled if the custom DNS request threw.
		LogUtil.debug(TAG, "wanInfo:" + wanInfo);
	}
	
	/**
	 * Reads the custom DNS pair. A missing "code" counts as 0, and only a zero code attaches a new
	 * CustomDns holding whichever of dns1 and dns2 are present. Any non-zero code leaves wanInfo
	 * unchanged, apart from creating it if it was still null.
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
	 * A non-null response always replaces wanInfo with a new object, even when code is non-zero,
	 * in which case the object is left empty. Each field is copied only when its key is present,
	 * so absent keys keep the model's defaults.
	 */
	private void basicWanInfoGet() throws IOException, NoneLoginException, JSONException, NoneWifiErrorException {
        String url = String.format("http://%s/api/wan/get_info", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));
        String res = InternetUtil.doGet(context, url, headerMap, null);
        if (res != null) {
        	wanInfo = new MatrixWanInfo();
        	JSONObject data = new JSONObject(res);
        	int code = 0;
        	if (data.has("code")) {
        		code = data.getInt("code");
        	}
        	if (code == 0) {
        		if (data.has("connect_type")) {
        			wanInfo.setConnect_type(data.getString("connect_type"));
        		}
        		if (data.has("type")) {
        			wanInfo.setType(data.getString("type"));
        		}
        		if (data.has("account")) {
        			wanInfo.setAccount(data.getString("account"));
        		}
        		if (data.has("password")) {
        			wanInfo.setPassword(data.getString("password"));
        		}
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
        		// mtu arrives as a string, and an empty string is skipped. Otherwise
        		// Integer.valueOf parses it, so "1500" becomes 1500, and a non-numeric value
        		// throws NumberFormatException.
        		if (data.has("mtu") && ! TextUtils.isEmpty(data.getString("mtu"))) {
        			wanInfo.setMtu(Integer.valueOf(data.getString("mtu")));
        		}
        		if (data.has("macCloneEnabled")) {
        			wanInfo.setMacCloneEnabled(data.getBoolean("macCloneEnabled"));
        		}
        		if (data.has("macCloneMac")) {
        			wanInfo.setMacCloneMac(data.getString("macCloneMac"));
        		}
        		if (data.has("uptime")) {
        			wanInfo.setUptime(data.getInt("uptime"));
        		}
        	}
        }
	}

}
