/*
 * Requests a fixed web address on a background thread and posts the outcome to MessageCenter as
 * message 2008 under the key res. The value is the response body on success, or the exception's
 * message after a protocol or I/O failure. The receiver therefore gets either kind of text in the
 * same field.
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

public class JKModeStateCheck extends MatrixThread {
	
	private static final String TAG = "JKModeStateCheck";

	public JKModeStateCheck(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		try {
			start = System.currentTimeMillis();
			String res = InternetUtil.doGet(context, "http://www.router-check.example", null, null);
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end - start));
			sendMessage(res);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			sendMessage(e.getMessage());
		} catch (IOException e) {
			sendMessage(e.getMessage());
		} catch (NoneLoginException e) {
			// A login error posts nothing, unlike the network failures above.
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		}
	}
	
	/**
	 * Shared by the success and failure paths so that both reach the receiver in the same shape.
	 * The res value may be null.
	 */
	private void sendMessage(String res) {
		Message msg = MessageCenter.getInstance().obtainMessage();
		msg.what = 2008;
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("context", context);
		data.put("thread", this);
		data.put("res", res);
		msg.obj = data;
		MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
	}
}
