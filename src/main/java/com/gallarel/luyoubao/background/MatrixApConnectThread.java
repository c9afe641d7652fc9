/*
 * Asks the router to connect its AP client to a chosen access point by posting the body from
 * setPost as JSON. It then sends the reply's code, along with the original body, to the main
 * handler with message what 2023. A null reply or a missing code gives -1. Exceptions suppress the
 * message, and the dialog is dismissed directly in finally. A missing Wi-Fi connection shows a
 * notice, while a missing login here only prints the trace.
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

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixApConnectThread extends MatrixThread {
	private final static String TAG="MatrixApConnectThread";
	private String apType;
	/**
	 * Connection parameters; they are serialized when the request is sent and are also passed back
	 * to the handler unchanged.
	 */
	private Map<String, Object> post;
	private Dialog dialog;
	public void setPost(Map<String, Object> post) {
		this.post = post;
	}

	public void setApType(String apType) {
		this.apType = apType;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public MatrixApConnectThread(Context context){
		this.context=context;
	}
	@Override
	public void run() {
		String url;
		Map<String, String> headerMap;
		Map<String, Object> params;
		// The format has only one placeholder, so apType does not appear in this URL; the target
		// comes only from the post body.
		url=String.format("http://%s/api/apclient/connectToAP", CommonUtil.getRouterIp(context),apType);
		headerMap=new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		// The -1 default covers both a null reply and a reply without "code".
		int code=-1;
		try {
			start=System.currentTimeMillis();
			// Call setPost before start, because the body is built from the post map at this
			// point.
			String res=InternetUtil.doPost(context,url, headerMap, new JSONObject(post));
			end=System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:"+(end-start));
			LogUtil.debug(TAG, "matrix ap connect response:"+res);
			if(res!=null){
				JSONObject data=new JSONObject(res);
				if(data.has("code")){
					code=data.getInt("code");
				}
			}
			// Posted even when the reply was null, with code -1.
			Message msg=MessageCenter.getInstance().obtainMessage();
			msg.what=2023;
			params=new HashMap<String,Object>();
			params.put("context", context);
			params.put("thread", this);
			// Returning the request body lets the handler know which access point the code belongs
			// to.
			params.put("post", post);
			params.put("code",code);
			msg.obj=params;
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
			// No silent re-login happens here, unlike the other AP-client threads.
			e.printStackTrace();
		} finally{
			// dismissDialog is called directly, not through a posted dismiss message as in the
			// survey thread.
			CommonUtil.dismissDialog(dialog);
		}
	}
	
}
