/*
 * Fetches one app's details from the app store service by name and track, copies the JSON fields
 * into an AppInfo, and posts it to MessageCenter as message 2019 at the front of the queue.
 * setAppname must be called before start. The message is sent even when the response is null, and
 * then "app" is null. Any exception skips the message, and a not-logged-in error also starts a
 * silent re-login.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.AppInfo;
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

/**
 * 查询应用详情线程
 */
public class MatrixSingleAppGetThread extends MatrixThread {
	private static final String TAG = "MatrixSingleAppGetThread";
	/**
	 * Put into the query string exactly as given; if it was never set, String.format writes
	 * "null".
	 */
	private String appname;

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public MatrixSingleAppGetThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			start = System.currentTimeMillis();
			// Any exception thrown here skips the message entirely.
			AppInfo pi = getSingleAppInfo();
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end - start));

			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2019;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("context", context);
			params.put("thread", this);
			// Null when the service returned no body.
			params.put("app", pi);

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
			CommonUtil.doSlenceLogin(context);
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		}

	}

	private AppInfo getSingleAppInfo() throws NoneLoginException, IOException,
			JSONException, NoneWifiErrorException {
		// Stays null when the response is null; run still posts it.
		AppInfo pi = null;

		String url = String
				.format("http://appstore.vendor-apps.example/apps/single?appname=%s&track=%s",
						appname, CommonUtil.getAppStoreType(context));
		// Sent without headers or cookie, unlike the router API calls.
		String res = InternetUtil.doGet(context, url, null, null);
		if (res != null) {
			JSONObject data = new JSONObject(res);

			LogUtil.debug(TAG, "single app response:" + res);

			// Each field is copied only when its key is present; a missing key leaves that setter
			// uncalled.
			pi = new AppInfo();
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
				// Read as a long, and isRunning as a boolean; a value of the wrong type throws
				// JSONException and discards the whole result.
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
