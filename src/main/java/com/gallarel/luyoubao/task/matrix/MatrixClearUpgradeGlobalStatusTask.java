/*
 * Sends a cookie-authenticated GET that asks the router to clear its global upgrade status, and
 * discards the reply. It returns nothing, and onPostExecute only calls super. Failures are logged,
 * and a login failure triggers a silent login.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class MatrixClearUpgradeGlobalStatusTask extends AsyncTask<Void, Void, Void> {
	private final static String TAG = MatrixClearUpgradeGlobalStatusTask.class.getSimpleName();
	private Context context;

	public MatrixClearUpgradeGlobalStatusTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		String url = String.format("http://%s/api/system/clear_upgrade_global_status", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		String Cookie = CommonUtil.getCookie(context);
		headerMap.put("Cookie", Cookie);
		try {
			// The response body is not read; only exceptions change what happens next.
			InternetUtil.doGet(context, url, headerMap, null);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			// The clear request is not retried after the silent login starts.
			CommonUtil.doSlenceLogin(context);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
}
