/*
 * Fetches the router's LAN configuration on a background thread and passes it to the screen that
 * started the task. onPreExecute shows either the RouterStatusActivity menu's loading layout or a
 * circle-loading dialog. doInBackground sends a GET with the session cookie and copies each JSON
 * field that is present into a MatrixLanInfo. Its finally block asks for both loading indicators
 * to be dismissed. onPostExecute then hands the result to displayLanInfo or addLanMessage,
 * depending on the context's type.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.gallarel.luyoubao.LanSettingActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.RouterStatusActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.MatrixLanInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixLanInfoGetTask extends AsyncTask<Void, Void, MatrixLanInfo> {

	/**
	 * 类标识
	 */
	private static final String TAG = "MatrixLanInfoGetTask";
	
	/**
	 * 上下文
	 */
	private Context context;
	
	/**
	 * 等待加载的对话框
	 */
	private Dialog dialog;
	
	/**
	 * lan口信息包装类
	 */
	private MatrixLanInfo lanInfo;

	public MatrixLanInfoGetTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// For RouterStatusActivity no dialog is created, so dialog stays null; the finally block
		// in doInBackground still passes that null to sendDismissDialogMessage.
		if(this.context instanceof RouterStatusActivity) {
			((RouterStatusActivity) this.context).getMenu().getLoadingLayout().setVisibility(View.VISIBLE);
		}else {
			this.dialog = CommonUtil.showCircleoading(this.context, this.context.getResources().getString(R.string.circle_loading_text));
		}
		super.onPreExecute();
	}

	@Override
	protected MatrixLanInfo doInBackground(Void... arg0) {
		String url = String.format("http://%s/api/lan/get_lan_config",
				CommonUtil.getRouterIp(this.context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie",
				CommonUtil.getCookie(this.context));
		try {
			String res = InternetUtil.doGet(this.context, url, headerMap, null);
			if (res != null) {
				// The object is created before the body is parsed. A body that fails to parse
				// therefore still returns an empty MatrixLanInfo. The result is null only when
				// doGet returns null or throws.
				this.lanInfo = new MatrixLanInfo();
				JSONObject data = new JSONObject(res);
				// A response without a code field defaults to 0 and is read as a success.
				int code = 0;
				if(data.has("code")) {
					code = data.getInt("code");
				}
				// Any nonzero code leaves the MatrixLanInfo empty, with no setter called.
				if (code == 0) {
					if (data.has("ip")) {
						this.lanInfo.setIp(data.getString("ip"));
					}
					if (data.has("net_mask")) {
						this.lanInfo.setNetMask(data.getString("net_mask"));
					}
					if (data.has("dhcp_enabled")) {
						this.lanInfo.setDhchEnable(data
								.getBoolean("dhcp_enabled"));
					}
					if (data.has("ipaddr_start")) {
						this.lanInfo.setIpaddrStart(data
								.getString("ipaddr_start"));
					}
					if (data.has("ipaddr_end")) {
						this.lanInfo.setIpaddrEnd(data.getString("ipaddr_end"));
					}
					if (data.has("gateway")) {
						this.lanInfo.setGateWay(data.getString("gateway"));
					}
					if (data.has("dhcp_net_mask")) {
						this.lanInfo.setDhcpNetMask(data
								.getString("dhcp_net_mask"));
					}
					if (data.has("dns1Method")) {
						this.lanInfo
								.setDns1Method(data.getString("dns1Method"));
					}
					if (data.has("dns2Method")) {
						this.lanInfo
								.setDns2Method(data.getString("dns2Method"));
					}
					if (data.has("dns1")) {
						this.lanInfo.setDns1(data.getString("dns1"));
					}
					if (data.has("dns2")) {
						this.lanInfo.setDns2(data.getString("dns2"));
					}
					if (data.has("time")) {
						int time = data.getInt("time");
						this.lanInfo.setTime(time);
						// The lease time in seconds is split into whole hours and the leftover
						// minutes. For example, 5430 gives hour 1 and minute (5430 - 3600) / 60 =
						// 30; the last 30 seconds are dropped.
						int hour = time / 3600;
						int minute = (time - (hour * 3600)) / 60;
						this.lanInfo.setHour(hour);
						this.lanInfo.setMinute(minute);
					}
					if (data.has("mac")) {
						this.lanInfo.setMac(data.getString("mac"));
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(NoneLoginException e) {
			e.printStackTrace();
			// An expired login starts a silent re-login, but this fetch does not retry and returns
			// whatever lanInfo holds, usually null.
			CommonUtil.doSlenceLogin(this.context);
		} catch(NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(this.context);
		}finally {
			// The finally block runs on success and after every caught exception, so both loading
			// indicators get a dismiss message. Messages are used because this code runs on the
			// worker thread.
			CommonUtil.sendDismissExecuteLoadingMessage(this.context);
			CommonUtil.sendDismissDialogMessage(this.dialog);
		}
		LogUtil.debug(TAG, "lanInfo:" + this.lanInfo);
		return this.lanInfo;
	}

	@Override
	protected void onPostExecute(MatrixLanInfo result) {
		// These are two independent checks; a context that matches neither type discards the
		// result.
		if(this.context instanceof LanSettingActivity){
			((LanSettingActivity)this.context).displayLanInfo(result);
		}
		if(this.context instanceof RouterStatusActivity) {
			((RouterStatusActivity)this.context).addLanMessage(result);
		}
		super.onPostExecute(result);
	}

}
