/*
 * Fetches a remote version JSON file on a background thread and hands the raw response to the
 * MessageCenter handler, bundled with the context, this thread and the type set by the caller. The
 * handler gets the message about 500 ms later, placed at the front of its queue. Whatever the
 * outcome, the finally block asks for the dialog to be dismissed.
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

public class AppUpgradCheck extends MatrixThread {

	private static final String TAG = "AppUpgradCheck";
	private Dialog dialog;
	/**
	 * Passed through unchanged under "type"; set it before the thread runs, because run reads it
	 * only when building the message.
	 */
	private int type;

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void setType(int type) {
		this.type = type;
	}

	public AppUpgradCheck(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			start = System.currentTimeMillis();
			// The body is not parsed here; it is forwarded as is under "res".
			String res = InternetUtil.doGet(context,
					"https://ota.updates.example/android/version_luyoubao.json",
					null, null);
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:"+(end-start));
			// Declared final so the anonymous Runnable below can capture it.
			final Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2004;
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("context", context);
			data.put("thread", this);
			data.put("type", type);
			data.put("res", res);
			msg.obj = data;
			// The message is not sent now: after 500 ms the Runnable puts it at the front of the
			// queue, ahead of anything queued by then.
			MessageCenter.getInstance().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
				}
			}, 500);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			// Only a missing wifi connection is reported to the user; on the other failures the
			// trace is printed and no result message is sent.
			CommonUtil.nitifyNoWifi(context);
		} finally {
			// Runs on success and after every caught failure, so the dismiss request goes out even
			// when no result message does.
			CommonUtil.sendDismissDialogMessage(dialog);
		}
	}

}
