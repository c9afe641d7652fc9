/*
 * Fetches the router's Wi-Fi settings off the main thread and hands them to the UI through
 * MessageCenter. run times the call to wifiInfoGet, wraps the result in a map with the context and
 * this thread, and puts it at the front of MessageCenter's queue; a missing login or Wi-Fi is
 * passed to CommonUtil instead. Whatever happens, the finally block asks CommonUtil to dismiss the
 * execute-loading view and the dialog set with setDialog.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.WifiInfo2G;
import com.gallarel.luyoubao.model.WifiInfo5G;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that reads the router's 2.4G and 5G Wi-Fi settings and posts them to
 * MessageCenter as message 2033.
 */
public class MatrixWifiInfoGetThread extends MatrixThread {

	private Dialog dialog;
	private static final String TAG = "MatrixWifiInfoGetThread";

	/**
	 * Optional; set it before the thread starts so the finally block in run can dismiss it,
	 * otherwise null is passed along.
	 */
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public MatrixWifiInfoGetThread(Context context) {
		// Sets the context field inherited from MatrixThread, which run and wifiInfoGet use for
		// the router address, the cookie and the messages.
		super.context = context;
	}

	@Override
	public void run() {
		Map<String, Object> wifiInfo = null;
		try {
			start = System.currentTimeMillis();
			wifiInfo = wifiInfoGet(context);
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end-start));
			// As for the WAN info, no 2033 message is sent when a request fails with an exception.
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2033;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("context", context);
			params.put("thread", this);
			// May be null when the router gave no body or a non-zero code, so the 2033 handler
			// must allow a null data entry.
			params.put("data", wifiInfo);
			msg.obj = params;
			// Sent to the front of the queue so the result is handled before messages already
			// waiting.
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} catch (NoneLoginException e) {
			e.printStackTrace();
			CommonUtil.doSlenceLogin(context);
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			CommonUtil.sendDismissExecuteLoadingMessage(context);
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		LogUtil.debug(TAG, "wifiInfo:" + wifiInfo);
	}

	/**
	 * Reads /api/wifi/get_config into a map with a WifiInfo2G under "2g" and a WifiInfo5G under
	 * "5g". Returns null when the router gives no body or a non-zero code. Also run by
	 * task.matrix.MatrixWifiInfoGetTask.
	 */
	public static Map<String, Object> wifiInfoGet(Context context) throws IOException, NoneLoginException, JSONException, NoneWifiErrorException {
		String url = String.format("http://%s/api/wifi/get_config", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		String res = InternetUtil.doGet(context, url, headerMap, null);
		if (res == null) {
			return null;
		}
		JSONObject data = new JSONObject(res);
		// A reply without a code is taken as success; e.g. {"code":1} returns null, while
		// {"2g":{...}} with no code is parsed.
		if (data.has("code") && data.getInt("code") != 0) {
			return null;
		}
		// The bands carry the keys that MatrixWifiSettingTask posts to /api/wifi/set_config; a
		// missing band or key leaves the model's default.
		JSONObject g2 = data.has("2g") ? data.getJSONObject("2g") : new JSONObject();
		WifiInfo2G info2G = new WifiInfo2G();
		if (g2.has("enabled")) info2G.setEnabled(g2.getBoolean("enabled"));
		if (g2.has("ssid")) info2G.setSsid(g2.getString("ssid"));
		if (g2.has("password")) info2G.setPassword(g2.getString("password"));
		if (g2.has("security_mode")) info2G.setSecurity_mode(g2.getString("security_mode"));
		if (g2.has("encrypt")) info2G.setEncrypt(g2.getString("encrypt"));
		if (g2.has("broadcastssid")) info2G.setBroadcastssid(g2.getBoolean("broadcastssid"));
		if (g2.has("power")) info2G.setPower(g2.getInt("power"));
		if (g2.has("net_type")) info2G.setNet_type(g2.getInt("net_type"));
		// getBoolean, getString and getInt throw JSONException on a value they can't coerce, e.g.
		// "channel":"auto" for getInt, and that ends the whole read with no map.
		if (g2.has("channel")) info2G.setChannel(g2.getInt("channel"));
		if (g2.has("band_width_mode")) info2G.setBand_width_mode(g2.getInt("band_width_mode"));

		JSONObject g5 = data.has("5g") ? data.getJSONObject("5g") : new JSONObject();
		WifiInfo5G info5G = new WifiInfo5G();
		if (g5.has("enabled")) info5G.setEnabled(g5.getBoolean("enabled"));
		// Only the 5G band carries same_as_2g; the rest of its keys mirror the 2.4G block above.
		if (g5.has("same_as_2g")) info5G.setSame_as_2g(g5.getBoolean("same_as_2g"));
		if (g5.has("ssid")) info5G.setSsid(g5.getString("ssid"));
		if (g5.has("password")) info5G.setPassword(g5.getString("password"));
		if (g5.has("security_mode")) info5G.setSecurity_mode(g5.getString("security_mode"));
		if (g5.has("encrypt")) info5G.setEncrypt(g5.getString("encrypt"));
		if (g5.has("broadcastssid")) info5G.setBroadcastssid(g5.getBoolean("broadcastssid"));
		if (g5.has("power")) info5G.setPower(g5.getInt("power"));
		if (g5.has("net_type")) info5G.setNet_type(g5.getInt("net_type"));
		if (g5.has("channel")) info5G.setChannel(g5.getInt("channel"));
		if (g5.has("band_width_mode")) info5G.setBand_width_mode(g5.getInt("band_width_mode"));

		// Both bands are always put, so a caller that gets a map finds a model under "2g" and "5g"
		// even if the reply lacked them.
		Map<String, Object> wifiInfo = new HashMap<String, Object>();
		wifiInfo.put("2g", info2G);
		wifiInfo.put("5g", info5G);
		return wifiInfo;
	}
}
