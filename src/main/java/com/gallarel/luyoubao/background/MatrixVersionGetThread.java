/*
 * Fetches the router's version information on a worker thread and hands the raw reply to
 * MessageCenter for handling elsewhere. run times the GET using the start and end fields inherited
 * from MatrixThread. It then posts message 2035 carrying the context, this thread and the reply
 * text. On any caught exception no message is sent, so the receiver hears nothing about failures.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.OPVersionManagementActivity;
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

public class MatrixVersionGetThread extends MatrixThread {
	private static final String TAG = "MatrixVersionGetThread";

	public MatrixVersionGetThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		String url = String.format("http://%s/api/system/get_version_info", CommonUtil.getRouterIp(context));
		if(context instanceof OPVersionManagementActivity){
			url = String.format("http://%s/api/system/get_version_info", CommonUtil.getRouterIp(context));
		}
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			start = System.currentTimeMillis();
			String res = InternetUtil.doGet(context, url, headerMap, null);
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end - start));

			// res may be null and is still posted, so the receiver must check it.
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2035;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("context", context);
			params.put("thread", this);
			params.put("res", res);
			msg.obj = params;
			// Front-of-queue placement makes this reply handled ahead of messages already waiting.
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			// CommonUtil.doSlenceLogin is called on a missing login; this request is not retried
			// here.
			CommonUtil.doSlenceLogin(context);
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		}
	}
}
