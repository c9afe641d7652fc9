/*
 * Reads the phone's current Wi-Fi details through CommonUtil on a background thread. It posts them
 * to MessageCenter at the front of the queue as message 2006, under the key info, together with
 * the context and this thread.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.util.HashMap;
import java.util.Map;

public class CurrentSystemWifiInfoGetThread extends MatrixThread {
	
	private static final String TAG = "CurrentSystemWifiInfoGetThread";

	public CurrentSystemWifiInfoGetThread(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		try {
			start = System.currentTimeMillis();
			Map<String, String> info = CommonUtil.getCurrentSystemWifiInfo(context);
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end - start));
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2006;
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("context", context);
			data.put("info", info);
			data.put("thread", this);
			msg.obj = data;
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
}
