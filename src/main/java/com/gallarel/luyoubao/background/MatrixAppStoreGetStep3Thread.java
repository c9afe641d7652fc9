/*
 * Checks each previously known app against the store's single-app entry, marks which ones need an
 * upgrade, and posts the result to the shared MessageCenter. The caller sets the fragment and the
 * old app list before the thread runs. run calls checkUpgade, which makes one getSingleAppInfo
 * request per app. It then sends a map with the context, the marked apps, the fragment, the
 * upgrade count and the thread itself. On any exception no message is sent; login and Wi-Fi
 * failures also call CommonUtil helpers.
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
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixAppStoreGetStep3Thread extends MatrixThread {
	private static final String TAG = "MatrixAppStoreGetStep3Thread";
	private AppStoreFragment fragment;
	private List<AppInfo> oldApps;
	/**
	 * Raised by checkUpgade once per app flagged for upgrade, and not reset in run, so the message
	 * carries the running total.
	 */
	private int needUpgradeCount = 0;

	public void setFragment(AppStoreFragment fragment) {
		this.fragment = fragment;
	}

	public MatrixAppStoreGetStep3Thread(Context ctx) {
		this.context = ctx;
	}

	public void setOldApps(List<AppInfo> oldApps) {
		this.oldApps = oldApps;
	}

	public void run() {
		List<AppInfo> appList = new ArrayList<AppInfo>();
		try {
			start = System.currentTimeMillis();
			
			// oldApps must be set first: a null list throws a NullPointerException from the loop,
			// and that exception is not caught here.
			appList = checkUpgade(oldApps);

			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end - start));

			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2051;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("context", context);
			params.put("apps", appList);
			params.put("fragment", fragment);
			params.put("needUpgradeCount", needUpgradeCount);
			params.put("thread", this);
			msg.obj = params;
			// The message goes ahead of anything already queued, so the receiver handles this
			// result before earlier pending messages.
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
			CommonUtil.nitifyNoWifi(context);
		}
	}

	private List<AppInfo> checkUpgade(List<AppInfo> appList)
			throws NoneLoginException, JSONException, IOException,
			NoneWifiErrorException {
		List<AppInfo> tmpList = new ArrayList<AppInfo>();
		// Apps are updated in place, and the returned list holds the same objects as oldApps. If a
		// request fails partway, the earlier apps stay updated but no message is posted.
		for (AppInfo app : appList) {
			// Requests run one after another, one per app, so the total time grows with the list
			// size. singleApp is null when the response was null, and it is passed on as is.
			AppInfo singleApp = getSingleAppInfo(app.getName());
			app.setNeedUpgrade(CommonUtil.appNeedUpgrade(app, singleApp));
			// The state is set to 2 whether or not an upgrade is needed.
			app.setState(2);
			if (app.isNeedUpgrade()) {
				needUpgradeCount += 1;
			}
			tmpList.add(app);
		}
		return tmpList;
	}

	private AppInfo getSingleAppInfo(String appname)
			throws NoneLoginException, IOException, JSONException,
			NoneWifiErrorException {
		AppInfo pi = null;
		// The track parameter comes from CommonUtil.getAppStoreType for the current context.
		String url = String.format(
				"http://appstore.example/apps/single?appname=%s&track=%s",
				appname, CommonUtil.getAppStoreType(context));
		String res = InternetUtil.doGet(context, url, null, null);
		// A null response returns null instead of throwing, which leaves the upgrade decision to
		// CommonUtil.appNeedUpgrade.
		if (res != null) {
			JSONObject data = new JSONObject(res);
			LogUtil.debug("MatrixAppStoreGetStep3Thread", "single app response:" + res);
			pi = new AppInfo();

			// Each key is copied only if present; missing keys keep AppInfo's defaults. A wrongly
			// typed value makes getString, getBoolean or getLong throw a JSONException up to run.
			if (data.has("description")) {
				pi.setDescription(data.getString("description"));
			}
			if (data.has("release_date")) {
				pi.setRelease_date(data.getString("release_date"));
			}
			if (data.has("isRunning")) {
				pi.setRunning(data.getBoolean("isRunning"));
			}

			if (data.has("id")) {
				pi.setId(data.getString("id"));
			}
			if (data.has("author")) {
				pi.setAuthor(data.getString("author"));
			}
			if (data.has("icon")) {
				pi.setIcon(data.getString("icon"));
			}
			if (data.has("name")) {
				pi.setName(data.getString("name"));
			}
			if (data.has("instruction")) {
				pi.setInstruction(data.getString("instruction"));
			}
			if (data.has("location")) {
				pi.setLocation(data.getString("location"));
			}
			if (data.has("version")) {
				pi.setVersion(data.getString("version"));
			}
			if (data.has("homepage")) {
				pi.setHomepage(data.getString("homepage"));
			}

			if (data.has("package_id")) {
				pi.setPackage_id(data.getString("package_id"));
			}

			if (data.has("install_date")) {
				pi.setInstall_date(data.getLong("install_date"));
			}

			if (data.has("author_mail")) {
				pi.setAuthor_mail(data.getString("author_mail"));
			}
			if (data.has("size")) {
				pi.setSize(data.getString("size"));
			}

			if (data.has("icon_url")) {
				pi.setIcon_url(data.getString("icon_url"));
			}

			if (data.has("url")) {
				pi.setUrl(data.getString("url"));
			}
			if (data.has("display_name")) {
				pi.setDisplay_name(data.getString("display_name"));
			}
			if (data.has("md5_sum")) {
				pi.setMd5_sum(data.getString("md5_sum"));
			}
			if (data.has("os_version")) {
				pi.setOs_version(data.getString("os_version"));
			}
		}
		return pi;
	}
}
