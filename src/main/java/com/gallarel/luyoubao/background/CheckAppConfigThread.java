/*
 * Performs the same plugin-configuration check for the package id of the AppInfo given through
 * setAi. The boolean result is posted to MessageCenter after 500 ms with the AppInfo under "ai"
 * and, if set, the SessionFragment under "sf". No dialog is held and there is no finally block, so
 * nothing is dismissed on any path.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.fragment.SessionFragment;
import com.gallarel.luyoubao.model.AppInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppConfigThread extends MatrixThread {
	private static final String TAG = "CheckAppConfigThread";
	
	private AppInfo ai;
	private SessionFragment sf;

	public void setSf(SessionFragment sf) {
		this.sf = sf;
	}

	public void setAi(AppInfo ai) {
		this.ai = ai;
	}

	public CheckAppConfigThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			boolean flag = true;
			String url = String.format("http://%s"
					+ "/api/plugin/config/get?id=%s&type=MOBILE",
					CommonUtil.getRouterIp(context), ai.getPackage_id());
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Cookie", CommonUtil.getCookie(context));
			start = System.currentTimeMillis();
			String res = InternetUtil.doGet(context, url, headerMap, null);
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:"+(end-start));
			// true requires a non-null body that parses as a JSON object; a parse failure skips
			// the message entirely.
			flag &= res != null;
			if (res != null) {
				Log.d(TAG, "plugin config:" + res);
				JSONObject data = new JSONObject(res);
				flag &= data != null;
			}
			Log.d(TAG, "has config:" + flag);
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2054;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("context", context);
			params.put("ai", ai);
			// Added only when set, so the handler may find no "sf" key.
			if (sf != null) {
				params.put("sf", sf);
			}
			params.put("thread", this);
			params.put("config", flag);
			msg.obj = params;
			MessageCenter.getInstance().sendMessageDelayed(msg, 500);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			CommonUtil.doSlenceLogin(context);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			// Only the no-wifi case is reported to the user; after the other failures no result
			// message is sent.
			CommonUtil.nitifyNoWifi(context);
		}
	}
}
