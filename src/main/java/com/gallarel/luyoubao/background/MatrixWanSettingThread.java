/*
 * Pushes WAN settings to the router in two POSTs: custom DNS first, then the main WAN config. The
 * caller supplies wanInfo, and optionally customDnsMap, through the setters before the thread
 * runs. doCustomDnsSetting posts the DNS map to api/wan/custom_dns/set. doNormalWanSetting posts
 * wanInfo to api/wan/set_config only if the first reply has "code" equal to 0. The raw reply of
 * the second POST, or null, is sent with what 2032 together with both maps, and the dialog is
 * dismissed in the finally block.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixWanSettingThread extends MatrixThread {
	
	/**
	 * Its entries are copied as-is into the set_config JSON body. It must be set before run, since
	 * doNormalWanSetting iterates it.
	 */
	private Map<String, Object> wanInfo;
	private Map<String, String> customDnsMap;
	private Dialog dialog;
	
	public void setWanInfo(Map<String, Object> wanInfo) {
		this.wanInfo = wanInfo;
	}
	
	public void setCustomDnsMap(Map<String, String> customDnsMap) {
		this.customDnsMap = customDnsMap;
	}
	
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	private static final String TAG = "MatrixWanSettingThread";
	
	public MatrixWanSettingThread(Context context) {
		super.context = context;
	}

	@Override
	public void run() {
		try {
			String response = null;
			start = System.currentTimeMillis();
			// Defaulting to empty strings means the DNS call always runs. With no map given, the
			// body sent is {"dns1":"","dns2":""}.
			if (customDnsMap == null) {
				customDnsMap = new HashMap<String, String>();
				customDnsMap.put("dns1", "");
				customDnsMap.put("dns2", "");
			}
			if (customDnsMap != null) {
				String res = doCustomDnsSetting();
				if (res != null) {
					JSONObject responseData = new JSONObject(res);
					// Here the reply must contain "code" and that code must be 0. A missing code
					// counts as failure, which leaves response null.
					if (responseData.has("code") && responseData.getInt("code") == 0) {
						response = doNormalWanSetting();
					}
				}
			} else {
				response = doNormalWanSetting();
			}
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end-start));
			// Also sent when the DNS step failed, in which case "response" is null.
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2032;
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("context", context);
			data.put("thread", this);
			data.put("wanInfo", wanInfo);
			data.put("customDnsMap", customDnsMap);
			data.put("response", response);
			msg.obj = data;
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} catch (NoneLoginException e) {
			e.printStackTrace();
		} finally {
			CommonUtil.sendDismissDialogMessage(dialog);
		}
	}
	
	/**
	 * Builds a JSON object from every entry of customDnsMap, posts it with the cookie header and
	 * returns the raw body, which may be null.
	 */
	private String doCustomDnsSetting() throws JSONException, IOException, NoneWifiErrorException, NoneLoginException {
		String url = String.format("http://%s/api/wan/custom_dns/set", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		JSONObject data = new JSONObject();
		Set<String> keySet = customDnsMap.keySet();
		for (String key : keySet) {
			data.put(key, customDnsMap.get(key));
		}
        String res = InternetUtil.doPost(context, url, headerMap, data);
        LogUtil.debug(TAG, "matrix wan custom dns setting response:" + res);
		return res;
	}
	
	/**
	 * Copies each wanInfo entry into the body via JSONObject.put(String, Object) and returns the
	 * router's raw reply for the caller to interpret.
	 */
	private String doNormalWanSetting() throws JSONException, IOException, NoneWifiErrorException, NoneLoginException {
		String url = String.format("http://%s/api/wan/set_config", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));
        JSONObject data = new JSONObject();
        Set<String> keySet = wanInfo.keySet();
        for (String key : keySet) {
        	data.put(key, wanInfo.get(key));
        }
        String res = InternetUtil.doPost(context, url, headerMap, data);
        LogUtil.debug(TAG, "matrix wan setting response:" + res);
		return res;
	}

}
