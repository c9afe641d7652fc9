/*
 * Reads the router's installed plugin list with the session cookie and hands it to MainActivity's
 * checkPluginServiceUninstalled. Parsing follows the same rules as the installed-list parser in
 * the app store task. It also reads display_name. No loading UI is shown. Each failure is caught
 * in doInBackground, and the list is delivered as it stood.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.MainActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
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

public class MatrixCheckPlugInAlreadyUninstalledTask extends AsyncTask<Void, Void, List<PlugInInfo>> {
	private static final String TAG = "MatrixCheckPlugInAlreadyUninstalledTask";
	private Context context;

	public MatrixCheckPlugInAlreadyUninstalledTask(Context context) {
		this.context = context;
	}

	/**
	 * The result is empty unless the response has code 0 and a non-empty "plugins" array; a parse
	 * error partway through returns the entries already added.
	 */
	@Override
	protected List<PlugInInfo> doInBackground(Void... arg0) {
		Map<String, String> headerMap = new HashMap<String, String>();
		String Cookie = CommonUtil.getCookie(context);
		headerMap.put("Cookie", Cookie);
		List<PlugInInfo> dataList = new ArrayList<PlugInInfo>();
		try {
			String url = String.format("http://%s/api/plugin/installed_plugins", CommonUtil.getRouterIp(context));
			String res = InternetUtil.doGet(context, url, headerMap, null);
			if (res != null) {
				JSONObject data = new JSONObject(res);
				LogUtil.debug(TAG, "plugins response:" + res);
				if (data.has("code")) {
					int code = data.getInt("code");
					if (code == 0) {
						if (data.has("plugins")) {
							JSONArray plugins = data.getJSONArray("plugins");
							if (plugins != null && plugins.length() > 0) {
								for (int i = 0; i < plugins.length(); i++) {
									JSONObject item = plugins.getJSONObject(i);
									PlugInInfo pi = new PlugInInfo();
									if (item.has("description"))
										pi.setDescription(item.getString("description"));
									if (item.has("release_date"))
										pi.setRelease_date(item.getString("release_date"));
									if (item.has("isRunning"))
										pi.setRunning(item.getBoolean("isRunning"));
									if (item.has("id"))
										pi.setId(item.getString("id"));
									// display_name is copied here, so callers can use it for
									// installed plugins.
									if (item.has("display_name"))
										pi.setDisplay_name(item.getString("display_name"));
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
									// Read as a number with getLong; a non-numeric value throws
									// JSONException and ends the loop.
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
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			// A login failure starts a silent login; the empty list is still delivered to
			// MainActivity.
			CommonUtil.doSlenceLogin(context);
		}
		return dataList;
	}

	/**
	 * The context is cast to MainActivity without a check, so this task must be created with a
	 * MainActivity.
	 */
	@Override
	protected void onPostExecute(List<PlugInInfo> result) {
		((MainActivity) context).checkPluginServiceUninstalled(result);
		super.onPostExecute(result);
	}
}
