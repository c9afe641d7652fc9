/*
 * Loads the full app-store catalogue and posts it with message code 2014 to MessageCenter,
 * together with the fragment and this thread. The source depends on comparing the fixed version
 * "1.6.09" with the ROM version of the router found by the current BSSID. When
 * versionSmallerThanComparedVersion is true, the router's own store_info API is called with the
 * cookie; otherwise an external store URL is used, with the track from getAppStoreType. A no-wifi
 * error posts code 2052 instead, a login error calls doSlenceLogin, other failures post nothing,
 * and the finally block always sends the dialog dismiss message.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.fragment.AppStoreFragment;
import com.gallarel.luyoubao.model.AppInfo;
import com.gallarel.luyoubao.model.ModouRouter;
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

public class MatrixAppStoreGetThread extends MatrixThread {

	private static final String TAG = "MatrixAppStoreGetThread";

	private AppStoreFragment fragment;
	private Dialog dialog;

	/**
	 * Selects how the reply is parsed: 1 means the body is a bare JSON array, and 2 means an
	 * object whose "info" key holds the array. Each call to getAppStoreList sets it before
	 * parsing.
	 */
	private int storyType = 1;

	public MatrixAppStoreGetThread(Context context) {
		this.context = context;
	}

	public void setFragment(AppStoreFragment fragment) {
		this.fragment = fragment;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		List<AppInfo> appList = new ArrayList<AppInfo>();
		try {
			start = System.currentTimeMillis();
			appList = getAppStoreList();
			end = System.currentTimeMillis();

			LogUtil.debug(TAG, "thread time:" + (end - start));
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2014;

			Map<String, Object> post = new HashMap<String, Object>();

			post.put("context", context);
			// On success the map has the same keys as the no-wifi message below, plus "apps".
			post.put("apps", appList);
			post.put("fragment", fragment);
			post.put("thread", this);

			msg.obj = post;
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			CommonUtil.doSlenceLogin(context);
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			// The no-wifi path posts code 2052 without an "apps" entry, so whatever handles it
			// gets no list.
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2052;

			Map<String, Object> post = new HashMap<String, Object>();

			post.put("context", context);
			post.put("fragment", fragment);
			post.put("thread", this);

			msg.obj = post;
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} finally {
			// Runs after success and after every caught exception, so the dialog gets its dismiss
			// message in each of those cases.
			CommonUtil.sendDismissDialogMessage(dialog);
		}

	}

	/**
	 * Any exception inside is passed on to the handlers in run; other failures, including a missing
	 * router record, are reported as an IOException.
	 */
	private List<AppInfo> getAppStoreList() throws NoneLoginException,
			IOException, JSONException, NoneWifiErrorException {
		
		JSONArray data = null;
		List<AppInfo> appList = new ArrayList<AppInfo>();
		try {
			ModouRouter mr = ModouRouterTable.findRouterByMac(CommonUtil.getBssid(context));
			LogUtil.debug(TAG, "current rom version:" + mr.getRomVersion() + "," + "1.6.09");

			// The map is filled only in the router branch, so the cookie is never sent to the
			// external store.
			Map<String, String> headerMap = new HashMap<String, String>();
			String url = "";
			// Both branches also set storyType, which decides how res is parsed further down.
			if (CommonUtil.versionSmallerThanComparedVersion("1.6.09", mr.getRomVersion())) {
				headerMap.put("Cookie", CommonUtil.getCookie(context));
				url = String.format("http://%s/api/plugin/store_info?", CommonUtil.getRouterIp(context));
				storyType = 2;
			} else {
				storyType = 1;
				url = String.format("http://appstore.store-host.example/apps/all?track=%s", CommonUtil.getAppStoreType(context));
			}
			LogUtil.debug(TAG, "current router app store url:" + url);

			String res = InternetUtil.doGet(context, url, headerMap, null);

			if (res != null) {
				LogUtil.debug(TAG, "appstore response:" + res);

				if (storyType == 1) {
					data = new JSONArray(res);
				}  else if (storyType == 2) {
					JSONObject jo = new JSONObject(res);
					// getJSONArray throws JSONException when "info" is absent, and that error
					// reaches run's JSONException handler.
					data = jo.getJSONArray("info");
				}

				// A null reply or an empty array leaves appList empty, and it is still posted with
				// code 2014.
				if (data != null && data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.getJSONObject(i);
						AppInfo pi = new AppInfo();
						// State 0 differs from the 1 and 2 that checkInstalled in
						// MatrixAppStoreGetStep2Thread assigns to installed entries.
						pi.setState(0);// default state
						if (item.has("description")) {
							pi.setDescription(item.getString("description"));
						}
						if (item.has("release_date")) {
							pi.setRelease_date(item.getString("release_date"));
						}
						if (item.has("isRunning")) {
							pi.setRunning(item.getBoolean("isRunning"));
						}
						if (item.has("id")) {
							pi.setId(item.getString("id"));
						}
						if (item.has("author")) {
							pi.setAuthor(item.getString("author"));
						}
						if (item.has("icon")) {
							pi.setIcon(item.getString("icon"));
						}
						if (item.has("name")) {
							pi.setName(item.getString("name"));
						}
						if (item.has("instruction")) {
							pi.setInstruction(item.getString("instruction"));
						}
						if (item.has("location")) {
							pi.setLocation(item.getString("location"));
						}
						if (item.has("version")) {
							pi.setVersion(item.getString("version"));
						}
						if (item.has("homepage")) {
							pi.setHomepage(item.getString("homepage"));
						}
						if (item.has("package_id")) {
							pi.setPackage_id(item.getString("package_id"));
						}
						if (item.has("install_date")) {
							pi.setInstall_date(item.getLong("install_date"));
						}
						if (item.has("author_mail")) {
							pi.setAuthor_mail(item.getString("author_mail"));
						}
						if (item.has("size")) {
							pi.setSize(item.getString("size"));
						}
						if (item.has("icon_url")) {
							pi.setIcon_url(item.getString("icon_url"));
						}
						if (item.has("url")) {
							pi.setUrl(item.getString("url"));
						}
						if (item.has("display_name")) {
							pi.setDisplay_name(item.getString("display_name"));
						}
						if (item.has("md5_sum")) {
							pi.setMd5_sum(item.getString("md5_sum"));
						}
						if (item.has("os_version")) {
							pi.setOs_version(item.getString("os_version"));
						}
						appList.add(pi);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof NoneLoginException) {
				throw (NoneLoginException) e;
			}
			if (e instanceof NoneWifiErrorException) {
				throw (NoneWifiErrorException) e;
			}
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			if (e instanceof JSONException) {
				throw (JSONException) e;
			}
			// Any other exception is wrapped using its toString text, so run's IOException handler
			// logs it and nothing is posted.
			throw new IOException(String.valueOf(e));
		}
		return appList;
	}

}
