/*
 * Fetches the router's device blacklist with the session cookie and shows it in
 * SecurityServiceActivity. onPreExecute makes the menu's loading layout visible, and the finally
 * block in doMatrixBlackList sends the message that ends it. Parsed devices are copied into the
 * shared devList field. That same list is both stored in the result map and passed directly to the
 * activity in onPostExecute.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.SecurityServiceActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the router's device blacklist (the result map's "black_list") and hands the list to
 * SecurityServiceActivity.
 */
public class MatrixBlackListInfoGetTask extends AsyncTask<Void, Void, Map<String, Object>> {
	private static final String TAG = "MatrixBlackListInfoGetTask";
	/**
	 * Filled on the background thread and read in onPostExecute. The map's "black_list" entry
	 * refers to this same object.
	 */
	private List<DeviceInfo> devList = new ArrayList<DeviceInfo>();
	private Context context;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public MatrixBlackListInfoGetTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// Shows the bottom menu's loading layout. The finally block in
		// doMatrixBlackList sends the message that ends this loading state.
		if (context instanceof SecurityServiceActivity) {
			((SecurityServiceActivity) context).getMenu().getLoadingLayout().setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}

	@Override
	protected Map<String, Object> doInBackground(Void... arg0) {
		// Emptied first so the list holds only devices from this run.
		devList.clear();
		Map<String, Object> data = new HashMap<String, Object>();
		List<DeviceInfo> blackList = doMatrixBlackList();
		// A null result (no body, or an exception before parsing began) leaves the list empty.
		if (blackList != null) {
			devList.addAll(blackList);
		}
		data.put("black_list", devList);
		return data;
	}

	@Override
	protected void onPostExecute(Map<String, Object> result) {
		if (null != result) {
			if (context instanceof SecurityServiceActivity) {
				((SecurityServiceActivity) context).addBlackDevicesMessage(devList);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Returns null when no body arrives or the request throws. Once a body is read it returns a
	 * list: empty if "code" is missing or non-zero, or partly filled if parsing throws partway
	 * through.
	 */
	private List<DeviceInfo> doMatrixBlackList() {
		List<DeviceInfo> infoList = null;
		String url = String.format("http://%s/api/devices/blacklist", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		String Cookie = CommonUtil.getCookie(context);
		headerMap.put("Cookie", Cookie);
		try {
			String res = InternetUtil.doGet(context, url, headerMap, null);
			if (null != res) {
				infoList = new ArrayList<DeviceInfo>();
				JSONObject data = new JSONObject(res);

				if (data.has("code")) {
					int code = data.getInt("code");
					if (0 == code) {
						// Under code 0, a missing "devices" key throws JSONException, which is
						// caught below, and the list stays as built so far.
						JSONArray devices = data.getJSONArray("devices");
						if (null != devices && devices.length() > 0) {
							for (int i = 0; i < devices.length(); i++) {
								JSONObject item = devices.getJSONObject(i);
								DeviceInfo info = new DeviceInfo();
								if (item.has("mac")) {
									info.setDeviceMac(item.getString("mac"));
								}
								if (item.has("host_name")) {
									info.setNickname(item.getString("host_name"));
								} else {
									// Devices without a host_name get the localized unknown-device
									// label, so every entry has a nickname.
									info.setNickname(context.getResources().getString(R.string.unknown_device));
								}
								infoList.add(info);
							}
						}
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
			// A login failure triggers a silent login, and null is returned for this run.
			CommonUtil.doSlenceLogin(context);
		} finally {
			// Always sent, so the loading layout shown in onPreExecute is dismissed on every path.
			CommonUtil.sendDismissExecuteLoadingMessage(context);
		}
		return infoList;
	}
}
