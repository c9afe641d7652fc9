/*
 * Sends a request to the router in the background to clear its global upgrade status, and ignores
 * the reply. Failures are only logged, except login and no-wifi errors, which call doSlenceLogin
 * and nitifyNoWifi. Nothing is reported back to the caller.
 */
package com.gallarel.luyoubao.background;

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

	private static final String TAG = MatrixClearUpgradeGlobalStatusTask.class.getSimpleName();

	private Context context;

	public MatrixClearUpgradeGlobalStatusTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		String url = String.format("http://%s/api/system/clear_upgrade_global_status", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			// The response body is discarded, so the task never checks whether the router accepted
			// the clear.
			InternetUtil.doGet(context, url, headerMap, null);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			CommonUtil.doSlenceLogin(context);
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

}
