/*
 * Fetches the router's LAN and DHCP settings and delivers them as a MatrixLanInfo to one or both
 * of two screens. Which screens are served depends on setAct and setSsa being called before
 * execute. With ssa set, onPreExecute uses that activity's pop-menu loading view; otherwise it
 * shows a loading dialog. doInBackground fills the lanInfo field from the reply and sends both
 * kinds of dismiss message in its finally block, and onPostExecute then hands the result to each
 * screen that was set.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.gallarel.luyoubao.LanSettingActivity;
import com.gallarel.luyoubao.StateServiceActivity;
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
	private static final String TAG = "MatrixLanInfoGetTask";
	private Context context;
	private LanSettingActivity act;
	private StateServiceActivity ssa;
	/**
	 * Stays null when ssa is set, since onPreExecute then shows no dialog.
	 */
	private Dialog dialog;
	/**
	 * Null until a non-null reply arrives and returned as is, so a failed request yields null,
	 * while a reply with a non-zero code yields an empty MatrixLanInfo.
	 */
	private MatrixLanInfo lanInfo;

	public MatrixLanInfoGetTask(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public LanSettingActivity getAct() {
		return act;
	}

	public void setAct(LanSettingActivity act) {
		this.act = act;
	}

	public StateServiceActivity getSsa() {
		return ssa;
	}

	public void setSsa(StateServiceActivity ssa) {
		this.ssa = ssa;
	}

	@Override
	protected void onPreExecute() {
		if (ssa != null) {
			ssa.getPopMenu().getActionsContainer().setVisibility(View.INVISIBLE);
			ssa.getPopMenu().getExecuteLoading().setVisibility(View.VISIBLE);
		} else {
			dialog = CommonUtil.showNormalLoading(context);
			super.onPreExecute();
		}
	}

	@Override
	protected MatrixLanInfo doInBackground(Void... arg0) {
		String url = String.format("http://%s/api/lan/get_lan_config",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));

		try {
			String res = InternetUtil.doGet(context, url, headerMap, null);
			if (res != null) {
				lanInfo = new MatrixLanInfo();

				// If a field has the wrong type, the JSONException leaves lanInfo only partly
				// filled, and that partial object is still returned.
				JSONObject data = new JSONObject(res);

				// A reply without a code key is treated as success (0), so its fields are still
				// read.
				int code = 0;
				if (data.has("code")) {
					code = data.getInt("code");
				}

				if (code == 0) {
					if (data.has("ip")) {
						lanInfo.setIp(data.getString("ip"));
					}
					if (data.has("net_mask")) {
						lanInfo.setNetMask(data.getString("net_mask"));
					}
					if (data.has("dhcp_enabled")) {
						lanInfo.setDhchEnable(data.getBoolean("dhcp_enabled"));
					}
					if (data.has("ipaddr_start")) {
						lanInfo.setIpaddrStart(data.getString("ipaddr_start"));
					}
					if (data.has("ipaddr_end")) {
						lanInfo.setIpaddrEnd(data.getString("ipaddr_end"));
					}
					if (data.has("gateway")) {
						lanInfo.setGateWay(data.getString("gateway"));
					}
					if (data.has("dhcp_net_mask")) {
						lanInfo.setDhcpNetMask(data.getString("dhcp_net_mask"));
					}
					if (data.has("dns1Method")) {
						lanInfo.setDns1Method(data.getString("dns1Method"));
					}
					if (data.has("dns2Method")) {
						lanInfo.setDns2Method(data.getString("dns2Method"));
					}
					if (data.has("dns1")) {
						lanInfo.setDns1(data.getString("dns1"));
					}
					if (data.has("dns2")) {
						lanInfo.setDns2(data.getString("dns2"));
					}
					if (data.has("time")) {
						int time = data.getInt("time");

						lanInfo.setTime(time);

						// split the seconds into whole hours and remaining minutes
						int hour = time / 3600;
						// Worked example: a time of 5400 gives hour = 1 and minute = (5400 - 3600)
						// / 60 = 30. Leftover seconds are dropped, so 5459 also gives 1 and 30.
						int minute = (time - 3600 * hour) / 60;

						lanInfo.setHour(hour);
						lanInfo.setMinute(minute);
					}
					if (data.has("mac")) {
						lanInfo.setMac(data.getString("mac"));
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			CommonUtil.doSlenceLogin(context);
		} finally {
			// Both dismissals are sent on every path, which covers whichever indicator
			// onPreExecute showed.
			CommonUtil.sendDismissExecuteLoadingMessage(context);
			CommonUtil.sendDismissDialogMessage(dialog);
		}

		LogUtil.debug(TAG, "lanInfo:" + lanInfo);

		return lanInfo;
	}

	@Override
	protected void onPostExecute(MatrixLanInfo result) {
		// If both screens were set, both are called, and each receives null when the fetch failed.
		if (act != null) {
			act.displayLanInfo(result);
		}
		if (ssa != null) {
			ssa.addLanMessage(result);
		}

		super.onPostExecute(result);
	}
}
