/*
 * Loads the list of plugins installed on the router and delivers them to the MessageCenter handler
 * as AppInfo objects. The GET carries the stored cookie. When the reply has code 0 and a plugins
 * array, each entry is copied field by field into a new AppInfo, and absent fields keep the
 * object's defaults. The list is sent at the front of the queue under what 2015, along with the
 * context, this thread and, if set, the SessionFragment. The outer try/finally closes the dialog
 * after every outcome, including exceptions the inner catches do not handle.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.fragment.SessionFragment;
import com.gallarel.luyoubao.model.AppInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixInstalledAppsInfoGetThread extends MatrixThread {
	private static final String TAG = MatrixInstalledAppsInfoGetThread.class
			.getSimpleName();
	/**
	 * Optional and set through setDialog before the thread starts; it is dismissed in the finally
	 * block whether or not the request succeeds.
	 */
	private Dialog dialog;
	/**
	 * When set, it is passed to the receiver under the key sf so the reply can reach that
	 * fragment.
	 */
	private SessionFragment sf;

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	public void setSf(SessionFragment sf) {
		this.sf = sf;
	}

	public MatrixInstalledAppsInfoGetThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Cookie", CommonUtil.getCookie(context));

			// Created before the request, so a null reply, a nonzero code or a missing plugins key
			// still sends an empty list rather than nothing.
			List<AppInfo> dataList = new ArrayList<AppInfo>();
			try {
				String url = String.format(
						"http://%s/api/plugin/installed_plugins",
						CommonUtil.getRouterIp(context));
				String res = InternetUtil.doGet(context, url, headerMap, null);

				if (res != null) {
					JSONObject data = new JSONObject(res);
					LogUtil.debug(TAG, "apps response:" + res);
					if (data.has("code")) {
						int code = data.getInt("code");

						// Both conditions are checked first, so a failure code or an absent
						// plugins key skips parsing without raising a JSONException.
						if (code == 0 && data.has("plugins")) {
							JSONArray apps = data.getJSONArray("plugins");
							if (apps != null && apps.length() > 0) {
								for (int i = 0; i < apps.length(); i++) {
									JSONObject app = apps.getJSONObject(i);
									AppInfo appInfo = new AppInfo();

									if (app.has("description")) {
										appInfo.setDescription(app
												.getString("description"));
									}
									if (app.has("release_date")) {
										appInfo.setRelease_date(app
												.getString("release_date"));
									}
									// A value getBoolean cannot read throws JSONException, which
									// drops the entire list, not just this entry.
									if (app.has("isRunning")) {
										appInfo.setRunning(app
												.getBoolean("isRunning"));
									}
									if (app.has("is_sys_app")) {
										appInfo.setIs_sys_app(app
												.getBoolean("is_sys_app"));
									}
									if (app.has("id")) {
										appInfo.setId(app.getString("id"));
									}
									if (app.has("display_name")) {
										appInfo.setDisplay_name(app
												.getString("display_name"));
									}
									if (app.has("author")) {
										appInfo.setAuthor(app
												.getString("author"));
									}
									if (app.has("icon")) {
										appInfo.setIcon(app.getString("icon"));
									}
									if (app.has("icon_url")) {
										appInfo.setIcon_url(app
												.getString("icon_url"));
									}
									if (app.has("name")) {
										appInfo.setName(app.getString("name"));
									}
									if (app.has("instruction")) {
										appInfo.setInstruction(app
												.getString("instruction"));
									}
									if (app.has("location")) {
										appInfo.setLocation(app
												.getString("location"));
									}
									if (app.has("version")) {
										appInfo.setVersion(app
												.getString("version"));
									}
									if (app.has("os_version")) {
										appInfo.setOs_version(app
												.getString("os_version"));
									}
									if (app.has("homepage")) {
										appInfo.setHomepage(app
												.getString("homepage"));
									}
									if (app.has("package_id")) {
										appInfo.setPackage_id(app
												.getString("package_id"));
									}
									// install_date is read as a long, while every other field here
									// is read as a string or a boolean.
									if (app.has("install_date")) {
										appInfo.setInstall_date(app
												.getLong("install_date"));
									}
									if (app.has("author_mail")) {
										appInfo.setAuthor_mail(app
												.getString("author_mail"));
									}
									if (app.has("size")) {
										appInfo.setSize(app.getString("size"));
									}
									dataList.add(appInfo);
								}
							}
						}
					}
				}

				// the result is only delivered when no error occurred
				Message message = MessageCenter.getInstance()
						.obtainMessage();
				message.what = 2015;

				Map<String, Object> messageMap = new HashMap<String, Object>();
				messageMap.put("context", context);
				messageMap.put("plugins", dataList);
				messageMap.put("thread", this);
				if (sf != null) {
					messageMap.put("sf", sf);
				}

				message.obj = messageMap;
				MessageCenter.getInstance().sendMessageAtFrontOfQueue(
						message);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NoneLoginException e) {
				// A lost session triggers a silent login, and no list message is sent for this
				// run.
				e.printStackTrace();

				CommonUtil.doSlenceLogin(context);
			} catch (NoneWifiErrorException e) {
				e.printStackTrace();
				CommonUtil.nitifyNoWifi(context);
			}
		} finally {
			// Because it runs after the inner catches, the dialog closes on success, on handled
			// errors and on any unchecked exception from parsing.
			CommonUtil.sendDismissDialogMessage(dialog);
		}
	}

}
