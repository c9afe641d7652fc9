/*
 * Fetches the plugins installed on the router and merges them into an app-store list supplied
 * earlier, then posts the merged list with message code 2050 through MessageCenter. setOldApps
 * must be called before the thread runs, because run iterates oldApps directly. run calls
 * getInstalledList and then checkInstalled, which changes the supplied AppInfo objects in place
 * and counts entries that need an upgrade in needUpgradeCount; that count goes out in the same
 * message. On any caught failure no message is posted; a login error calls doSlenceLogin and a
 * no-wifi error calls nitifyNoWifi.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.fragment.AppStoreFragment;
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

public class MatrixAppStoreGetStep2Thread extends MatrixThread {

	private static final String TAG = "MatrixAppStoreGetStep2Thread";

	private List<AppInfo> oldApps;
	private AppStoreFragment fragment;
	/**
	 * Incremented once for each matched entry that needs an upgrade; it starts at 0 and is only
	 * added to, so calling checkInstalled again on the same instance adds to the earlier total.
	 */
	private int needUpgradeCount = 0;

	public MatrixAppStoreGetStep2Thread(Context context) {
		this.context = context;
	}

	public void setFragment(AppStoreFragment fragment) {
		this.fragment = fragment;
	}

	public void setOldApps(List<AppInfo> oldApps) {
		this.oldApps = oldApps;
	}

	@Override
	public void run() {
		// Starts empty and is replaced only after both the router call and the merge succeed.
		List<AppInfo> appList = new ArrayList<AppInfo>();
		try {
			start = System.currentTimeMillis();
			List<AppInfo> routerInstalledApps = getInstalledList();
			appList = checkInstalled(oldApps, routerInstalledApps);

			end = System.currentTimeMillis();

			LogUtil.debug(TAG, "thread time:" + (end - start));
			// The message map carries the keys "context", "apps", "fragment", "needUpgradeCount"
			// and "thread". It is sent to the front of the MessageCenter queue, so it is handled
			// ahead of messages already waiting.
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2050;

			Map<String, Object> post = new HashMap<String, Object>();

			post.put("context", context);
			post.put("apps", appList);
			post.put("fragment", fragment);
			post.put("needUpgradeCount", needUpgradeCount);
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
			// Only this failure and the no-wifi one below trigger a follow-up; the other failures
			// are just logged and nothing is posted.
			CommonUtil.doSlenceLogin(context);
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		}
	}

	/**
	 * For each app-store entry, scans the installed list for the first entry with an equal
	 * package_id and copies the router's id, icon_url, install date and system flag into it. It
	 * then sets state 2 if an upgrade is needed and 1 otherwise. Entries with no match keep their
	 * state. The result has the same order and size as appstoreList and holds the same objects.
	 * Example: the store has A and B, and the router has only A; if appNeedUpgrade is true for A,
	 * then A gets state 2, the count becomes 1, and B is unchanged.
	 */
	private List<AppInfo> checkInstalled(List<AppInfo> appstoreList,
			List<AppInfo> installedList) {

		List<AppInfo> tmpList = new ArrayList<AppInfo>();
		
		for (AppInfo appstoreInfo : appstoreList) {
			for (AppInfo installedInfo : installedList) {
				// The app-store entry's package_id is the receiver of equals; an installed plugin
				// without a package_id never matches, because equals(null) is false.
				if (appstoreInfo.getPackage_id().equals(installedInfo.getPackage_id())) {
					appstoreInfo.setId(installedInfo.getId());
					appstoreInfo.setIcon_url(installedInfo.getIcon_url());
					appstoreInfo.setInstall_date(installedInfo.getInstall_date());
					appstoreInfo.setIs_sys_app(installedInfo.isIs_sys_app());

					// The upgrade check has to run before the store version is overwritten with
					// the installed version below; otherwise both arguments would carry the same
					// version.
					boolean needUpgrade = CommonUtil.appNeedUpgrade(installedInfo, appstoreInfo);
					LogUtil.debug(TAG, String.format("%s is need upgrade:%s",
							appstoreInfo.getDisplay_name(), needUpgrade));
					if (needUpgrade) {
						needUpgradeCount++;
					}
					appstoreInfo.setVersion(installedInfo.getVersion());
					appstoreInfo.setOs_version(installedInfo.getOs_version());

					// 2: installed and upgradable, 1: installed
					appstoreInfo.setState(needUpgrade ? 2
							: 1);
					// Stops at the first match, so when the router lists the same package_id twice
					// only the first entry is used.
					break;
				}
			}
			tmpList.add(appstoreInfo);
		}
		return tmpList;
	}

	/**
	 * Sends a GET with the session cookie to the router's installed_plugins API. Plugins are read
	 * only when the reply has "code" equal to 0 and a "plugins" array. A null reply, a missing
	 * code or a non-zero code gives an empty list, so checkInstalled matches nothing. A reply that
	 * is not valid JSON throws JSONException to run.
	 */
	private List<AppInfo> getInstalledList() throws IOException,
			NoneLoginException, JSONException, NoneWifiErrorException {
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		List<AppInfo> dataList = new ArrayList<AppInfo>();

		String url = String.format("http://%s/api/plugin/installed_plugins", CommonUtil.getRouterIp(context));

		String res = InternetUtil.doGet(context, url, headerMap, null);

		if (res != null) {
			JSONObject data = new JSONObject(res);
			LogUtil.debug(TAG, "apps response:" + res);
			if (data.has("code")) {
				int code = data.getInt("code");
				if (code == 0) {
					if (data.has("plugins")) {
						JSONArray plugins = data.getJSONArray("plugins");
						if (plugins != null && plugins.length() > 0) {
							for (int i = 0; i < plugins.length(); i++) {
								JSONObject item = plugins.getJSONObject(i);
								AppInfo pi = new AppInfo();

								// Each field is copied only when its key is present, so a missing
								// key leaves that AppInfo property at its default.
								if (item.has("description")) {
									pi.setDescription(item.getString("description"));
								}
								if (item.has("release_date")) {
									pi.setRelease_date(item.getString("release_date"));
								}
								if (item.has("isRunning")) {
									pi.setRunning(item.getBoolean("isRunning"));
								}
								if (item.has("is_sys_app")) {
									pi.setIs_sys_app(item.getBoolean("is_sys_app"));
								}
								if (item.has("id")) {
									pi.setId(item.getString("id"));
								}
								if (item.has("display_name")) {
									pi.setDisplay_name(item.getString("display_name"));
								}
								if (item.has("author")) {
									pi.setAuthor(item.getString("author"));
								}
								if (item.has("icon")) {
									pi.setIcon(item.getString("icon"));
								}
								if (item.has("icon_url")) {
									pi.setIcon_url(item.getString("icon_url"));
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
								if (item.has("os_version")) {
									pi.setOs_version(item.getString("os_version"));
								}
								LogUtil.debug(TAG, "name:" + pi.getDisplay_name() + ",sys app:"
										+ pi.isIs_sys_app());
								dataList.add(pi);
							}
						}
					}
				}
			}
		}
		return dataList;
	}

}
