/*
 * Loads the router's DHCP WAN settings on a worker thread, adds the custom DNS pair when the
 * connection type is DHCP, and posts the resulting MatrixWanInfo to MessageCenter. run calls
 * basicWanInfoGet first, which builds a fresh MatrixWanInfo from the reply. customDnsInfoGet then
 * attaches a CustomDns to that same object through the shared wanInfo field, so the order matters.
 * Any caught exception skips the message, but the dialog passed to setDialog is dismissed in
 * finally either way.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.CustomDns;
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

public class MatrixWanDhcpInfoGetThread extends MatrixThread {

	private static final String TAG = "MatrixWanDhcpInfoGetThread";

	/**
	 * Can be seeded with setWanInfo, but basicWanInfoGet replaces it whenever the router answers;
	 * the seeded object is kept only when the first reply is null.
	 */
	private MatrixWanInfo wanInfo;
	private Dialog dialog;

	public void setWanInfo(MatrixWanInfo wanInfo) {
		this.wanInfo = wanInfo;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public MatrixWanDhcpInfoGetThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {

		try {
			start = System.currentTimeMillis();
			basicWanInfoGet();
			// basicWanInfoGet sets type "DHCP" on every reply, so the DNS request follows every
			// non-null first reply; a seeded object is used only if its type is also "DHCP".
			if (wanInfo != null && wanInfo.getType().equals("DHCP")) {
				customDnsInfoGet();
			}
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end - start));

			Message msg = MessageCenter.getInstance()
					.obtainMessage();
			msg.what = 2031;
			// The receiver of message 2031 gets the context, this thread and wanInfo, which is
			// still null if the first reply was null and nothing was seeded.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("context", context);
			params.put("thread", this);
			params.put("wanInfo", wanInfo);
			msg.obj = params;
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} finally {
			//关闭进度条
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		// Runs after the finally, so it also logs after caught failures, showing whatever wanInfo
		// held when the error occurred.
		LogUtil.debug(TAG, "wanInfo:" + wanInfo);
	}

	private void customDnsInfoGet() throws IOException, NoneLoginException,
			JSONException, NoneWifiErrorException {
		String url = String.format("http://%s/api/wan/custom_dns/get",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		String res = InternetUtil.doGet(context, url, headerMap, null);
		if (res != null) {
			if (wanInfo == null) {
				wanInfo = new MatrixWanInfo();
			}
			JSONObject data = new JSONObject(res);
			// code defaults to 0, so a reply without "code" is treated as success and its DNS
			// values are used.
			int code = 0;
			if (data.has("code")) {
				code = data.getInt("code");
			}
			if (code == 0) {
				CustomDns customDns = new CustomDns();
				if (data.has("dns1")) {
					customDns.setDns1(data.getString("dns1"));
				}
				if (data.has("dns2")) {
					customDns.setDns2(data.getString("dns2"));
				}
				wanInfo.setCustomDns(customDns);
			}
		}
	}

	private void basicWanInfoGet() throws IOException, NoneLoginException, JSONException, NoneWifiErrorException {
		String url = String.format("http://%s/api/wan/get_info/dhcp",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		String res = InternetUtil.doGet(context, url, headerMap, null);
		if (res != null) {
			// A new object per reply means fields missing from the reply are left unset rather
			// than keeping earlier values.
			wanInfo = new MatrixWanInfo();
			JSONObject data = new JSONObject(res);
			wanInfo.setType("DHCP");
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

			// getInt would throw JSONException on an empty string and abort the whole run, so an
			// empty mtu is skipped and left unset.
			if (data.has("mtu") && !TextUtils.isEmpty(data.getString("mtu"))) {
				wanInfo.setMtu(data.getInt("mtu"));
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
		}
	}

}
