/*
 * Builds the list the app store screen shows by joining two sources: a catalogue from a fixed
 * store URL, and the plugins installed on the router at the current router IP. onPreExecute opens
 * a loading dialog. doInBackground fetches the catalogue first and then the installed list, and
 * copies the running flag and id onto matching catalogue entries. Its finally block then asks for
 * the dialog to be dismissed. The context and dialog fields are shared across these steps, and
 * onPostExecute reads the same context to deliver the result.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.AppStoreActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.PlugInInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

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
 * Loads the app store catalogue and the router's installed plugins, then marks each catalogue
 * entry that the router already has installed. The result goes to the AppStoreActivity that started
 * the task.
 */
public class MatrixAppStoreGetTask extends AsyncTask<Void, Void, List<PlugInInfo>> {
	/**
	 * Tag for the debug lines that log each raw response body.
	 */
	private static final String TAG = "MatrixAppStoreGetTask";
	private Context context;
	/**
	 * Set only when the context is an AppStoreActivity; otherwise it stays null, and null is what
	 * the finally block in doInBackground passes on.
	 */
	private Dialog dialog;

	public Context getContext() {
		return context;
	}

	/**
	 * doInBackground reads the context when it runs, so replacing it before then changes the
	 * router IP, the cookie and the activity that receives the result.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public MatrixAppStoreGetTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Other contexts get no dialog, so there is no visible loading state for them.
		if (context instanceof AppStoreActivity) {
			dialog = CommonUtil.showNormalLoading(context);
		}
	}

	@Override
	protected List<PlugInInfo> doInBackground(Void... arg0) {
		// Both lists are fetched before anything is added, so a failure in either request returns
		// this list empty rather than half-merged.
		List<PlugInInfo> appList = new ArrayList<PlugInInfo>();
		try {
			// The catalogue request comes first; if it throws, the installed list is never
			// requested.
			List<PlugInInfo> tmpList = getAppStoreList();
			List<PlugInInfo> installedList = getInstalledList();
			for (PlugInInfo tmpItem : tmpList) {
				appList.add(checkInstalled(installedList, tmpItem));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			// After a login failure a silent login is started, but this run still returns an empty
			// list.
			CommonUtil.doSlenceLogin(context);
		} finally {
			// Runs on success and on every caught failure, so the loading dialog is always asked
			// to close.
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		return appList;
	}

	/**
	 * Changes and returns the same catalogue object. The first installed entry with an equal name
	 * supplies its running flag and id, and the loop stops there. Example: catalogue item "vpn"
	 * and installed item "vpn" with id "7", running true give back the catalogue item with id "7"
	 * and running true. Items with no match come back unchanged.
	 */
	private PlugInInfo checkInstalled(List<PlugInInfo> installedList, PlugInInfo tmpItem) {
		PlugInInfo tmp = tmpItem;
		for (PlugInInfo installItem : installedList) {
			if (tmpItem.getName().equals(installItem.getName())) {
				tmp.setRunning(installItem.isRunning());
				tmp.setId(installItem.getId());
				break;
			}
		}
		return tmp;
	}

	/**
	 * Cookie-authenticated GET to the router; the list stays empty when the body is null, "code"
	 * is missing or non-zero, or "plugins" is absent or empty.
	 */
	private List<PlugInInfo> getInstalledList() throws NoneLoginException, IOException, JSONException, NoneWifiErrorException {
		Map<String, String> headerMap = new HashMap<String, String>();
		String Cookie = CommonUtil.getCookie(context);
		headerMap.put("Cookie", Cookie);
		List<PlugInInfo> dataList = new ArrayList<PlugInInfo>();
		String url = String.format("http://%s/api/plugin/installed_plugins", CommonUtil.getRouterIp(context));
		String res = InternetUtil.doGet(context, url, headerMap, null);
		if (res != null) {
			JSONObject data = new JSONObject(res);
			LogUtil.debug(TAG, "plugins response:" + res);
			if (data.has("code")) {
				int code = data.getInt("code");
				// Only code 0 is parsed; any other code returns the empty list without an
				// exception.
				if (code == 0) {
					if (data.has("plugins")) {
						JSONArray plugins = data.getJSONArray("plugins");
						if (plugins != null && plugins.length() > 0) {
							for (int i = 0; i < plugins.length(); i++) {
								JSONObject item = plugins.getJSONObject(i);
								PlugInInfo pi = new PlugInInfo();
								// Each field is set only when its key is present, so missing keys
								// keep the PlugInInfo defaults.
								if (item.has("description"))
									pi.setDescription(item.getString("description"));
								if (item.has("release_date"))
									pi.setRelease_date(item.getString("release_date"));
								if (item.has("isRunning"))
									pi.setRunning(item.getBoolean("isRunning"));
								if (item.has("id"))
									pi.setId(item.getString("id"));
								if (item.has("author"))
									pi.setAuthor(item.getString("author"));
								if (item.has("icon"))
									pi.setIcon(item.getString("icon"));
								if (item.has("name"))
									pi.setName(item.getString("name"));
								if (item.has("instruction"))
									pi.setInstruction(item.getString("instruction"));
								if (item.has("location"))
									pi.setLocation(item.getString("location"));
								if (item.has("version"))
									pi.setVersion(item.getString("version"));
								if (item.has("homepage"))
									pi.setHomepage(item.getString("homepage"));
								if (item.has("package_id"))
									pi.setPackage_id(item.getString("package_id"));
								// install_date is read as a number with getLong, unlike the other
								// fields, which are read as strings.
								if (item.has("install_date"))
									pi.setInstall_date(item.getLong("install_date"));
								if (item.has("author_mail"))
									pi.setAuthor_mail(item.getString("author_mail"));
								if (item.has("size"))
									pi.setSize(item.getString("size"));
								dataList.add(pi);
							}
						}
					}
				}
			}
		}
		return dataList;
	}

	/**
	 * Sends no cookie header. The body must be a top-level JSON array; anything else throws
	 * JSONException to doInBackground. Besides the installed-list fields, it also reads icon_url,
	 * url, display_name and md5_sum.
	 */
	private List<PlugInInfo> getAppStoreList() throws NoneLoginException, IOException, JSONException, NoneWifiErrorException {
		List<PlugInInfo> appList = new ArrayList<PlugInInfo>();
		String url = "http://appstore.router.example/apps/all";
		String res = InternetUtil.doGet(context, url, null, null);
		if (res != null) {
			JSONArray data = new JSONArray(res);
			LogUtil.debug(TAG, "appstore response:" + res);
			if (data != null && data.length() > 0) {
				for (int i = 0; i < data.length(); i++) {
					JSONObject item = data.getJSONObject(i);
					PlugInInfo pi = new PlugInInfo();
					if (item.has("description")) {
						pi.setDescription(item.getString("description"));
					}
					if (item.has("release_date"))
						pi.setRelease_date(item.getString("release_date"));
					if (item.has("isRunning"))
						pi.setRunning(item.getBoolean("isRunning"));
					if (item.has("id"))
						pi.setId(item.getString("id"));
					if (item.has("author"))
						pi.setAuthor(item.getString("author"));
					if (item.has("icon"))
						pi.setIcon(item.getString("icon"));
					if (item.has("name"))
						pi.setName(item.getString("name"));
					if (item.has("instruction"))
						pi.setInstruction(item.getString("instruction"));
					if (item.has("location"))
						pi.setLocation(item.getString("location"));
					if (item.has("version"))
						pi.setVersion(item.getString("version"));
					if (item.has("homepage"))
						pi.setHomepage(item.getString("homepage"));
					if (item.has("package_id"))
						pi.setPackage_id(item.getString("package_id"));
					if (item.has("install_date"))
						pi.setInstall_date(item.getLong("install_date"));
					if (item.has("author_mail"))
						pi.setAuthor_mail(item.getString("author_mail"));
					if (item.has("size"))
						pi.setSize(item.getString("size"));
					if (item.has("icon_url"))
						pi.setIcon_url(item.getString("icon_url"));
					if (item.has("url"))
						pi.setUrl(item.getString("url"));
					if (item.has("display_name"))
						pi.setDisplay_name(item.getString("display_name"));
					if (item.has("md5_sum"))
						pi.setMd5_sum(item.getString("md5_sum"));
					appList.add(pi);
				}
			}
		}
		return appList;
	}

	@Override
	protected void onPostExecute(List<PlugInInfo> result) {
		// Any other context receives nothing, and the result is dropped.
		if (context instanceof AppStoreActivity) {
			((AppStoreActivity) context).showPluginsInfo(result);
		}
		super.onPostExecute(result);
	}

}
