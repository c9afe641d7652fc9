/*
 * Reads the router's AP-client status for the alias set by setApType and posts it to the main
 * handler with message what 2028. The value is the reply's "code", stored under the key "status"
 * rather than "code", which differs from the enable and disable threads. A null reply or a missing
 * field gives -1. Exceptions post nothing; a missing login starts a silent re-login, and no Wi-Fi
 * shows a notice.
 */
package com.gallarel.luyoubao.background;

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

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixApClientStatusGetThread extends MatrixThread {
	private static final String TAG="MatrixApClientStatusGetThread";
	private String apType;
	public void setApType(String apType) {
		this.apType = apType;
	}

	public MatrixApClientStatusGetThread(Context context){
		this.context=context;
	}
	@Override
	public void run() {
		String url;
		Map<String, String> headerMap;
		// -1 means no status was read, and it is what the handler receives when the reply is null.
		int code=-1;
		Map<String, Object> params;
		try {
			// Set apType before start, or the query sends the text "null".
			url=String.format("http://%s/api/apclient/apClientStatus?deviceAlias=%s", CommonUtil.getRouterIp(context),apType);
			headerMap=new HashMap<String, String>();
			headerMap.put("Cookie", CommonUtil.getCookie(context));
			// The timing is logged only and affects no result.
			start=System.currentTimeMillis();
			String res=InternetUtil.doGet(context, url, headerMap, null);
			end=System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:"+(end-start));
			if(res!=null){
				JSONObject data=new JSONObject(res);
				if(data.has("code")){
					code=data.getInt("code");
				}
			}
			Message msg=MessageCenter.getInstance().obtainMessage();
			msg.what=2028;
			params=new HashMap<String,Object>();
			params.put("context", context);
			params.put("thread", this);
			// Handlers for this message must read the key "status", not "code".
			params.put("status", code);
			msg.obj=params;
			// Sent at the front of the queue, ahead of pending messages.
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			// No status is posted on this path, so the screen keeps its previous value.
			CommonUtil.doSlenceLogin(context);
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} 
		// Logs the final code even when an exception skipped the parse.
		LogUtil.debug(TAG, "current ap client status:"+code);
	}
	
}
