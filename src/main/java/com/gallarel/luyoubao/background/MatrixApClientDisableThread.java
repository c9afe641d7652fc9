/*
 * Asks the router to disable its AP-client link for the given device alias and passes the
 * resulting code to the main handler. Call setApType before starting the thread, because the alias
 * is formatted into the query string. On any caught exception, no message is posted. A missing
 * login triggers a silent re-login, and a missing Wi-Fi connection triggers a notice.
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

public class MatrixApClientDisableThread extends MatrixThread {
	private static final String TAG="MatrixApClientDisableThread";
	private String apType;	
	public void setApType(String apType) {
		this.apType = apType;
	}

	public MatrixApClientDisableThread(Context context){
		this.context=context;
	}
	
	@Override
	public void run() {
		String url;
		Map<String, String> headerMap;
		Map<String, Object> params;
		// Stays -1 when the reply is null or has no "code", so the handler can tell that no status
		// came back.
		int code=-1;
		try {
			url=String.format("http://%s/api/apclient/disableAPClient?deviceAlias=%s", CommonUtil.getRouterIp(context),apType);
			headerMap=new HashMap<String, String>();
			headerMap.put("Cookie", CommonUtil.getCookie(context));
			// The start and end fields record the request time, which is only logged.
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
			// Reached only when no exception was thrown, so a null reply still posts a message
			// with code -1.
			Message msg=MessageCenter.getInstance().obtainMessage();
			msg.what=2024;
			params=new HashMap<String,Object>();
			params.put("context", context);
			params.put("thread", this);
			// The map carries the context and this thread so the handler can send the result to
			// the right screen.
			params.put("code", code);
			msg.obj=params;
			// Queued at the front, so this result is handled before other pending messages.
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			// The request is not retried here, so the caller must start a new thread after the
			// re-login.
			CommonUtil.doSlenceLogin(context);
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} 
		// Runs on every path; it logs -1 when an exception skipped the parse.
		LogUtil.debug(TAG, "current ap client status:"+code);
	}
	
}
