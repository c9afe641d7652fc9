/*
 * Fetches the static-IP WAN settings from api/wan/get_info/static in a single GET. When a response
 * arrives, it parses it into a MatrixWanInfo typed "STATIC" and sends that with what 2029 through
 * MessageCenter at the front of its queue. The result is held in a local variable, and the URL and
 * cookie header are built before the try block. Failures are printed, a missing-Wi-Fi error
 * notifies the user, and the dialog is dismissed in the finally block.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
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

public class MatrixWanStaticInfoGetThread extends MatrixThread {

	private Dialog dialog;
	private static final String TAG = "MatrixWanStaticInfoGetThread";
	
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
	
	public MatrixWanStaticInfoGetThread(Context context) {
		super.context = context;
	}

	@Override
	public void run() {
		// Local result, logged at the end. It is null if no response arrived or parsing threw
		// before it was created.
		MatrixWanInfo wanInfo = null;
		String url = String.format("http://%s/api/wan/get_info/static", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			start = System.currentTimeMillis();
	        String res = InternetUtil.doGet(context, url, headerMap, null);
	        // Timing covers only the GET itself, not the parsing that follows.
	        end = System.currentTimeMillis();
	        LogUtil.debug(TAG, "thread time:" + (end-start));
	        // A null response sends no message at all; only the dialog is dismissed.
	        if (res != null) {
	        	wanInfo = new MatrixWanInfo();
	        	JSONObject data = new JSONObject(res);
	        	// The type is fixed here and no "code" field is checked, so every present key is
	        	// copied.
	        	wanInfo.setType("STATIC");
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
	    		// The message is sent from inside the null check, so it exists only when parsing
	    		// completed without an exception.
	    		Message msg = MessageCenter.getInstance().obtainMessage();
	    		msg.what = 2029;
	    		Map<String, Object> data2 = new HashMap<String, Object>();
	    		data2.put("context", context);
	    		data2.put("thread", this);
	    		data2.put("wanInfo", wanInfo);
	    		msg.obj = data2;
	    		MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
	        }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			// A login failure is only printed, and no re-login is attempted.
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} finally {
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		LogUtil.debug(TAG, "wanInfo:" + wanInfo);
	}

}
