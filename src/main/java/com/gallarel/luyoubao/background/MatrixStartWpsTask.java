/*
 * Starts WPS on the router and hands a message for the user to RouterStatusActivity. onPreExecute
 * shows that activity's menu loading layout. doInBackground turns the outcome into a message
 * string and always sends the dismiss message for the execute loading view. onPostExecute passes a
 * non-empty message to addStartWpsMessage. With any other context the request is still made, but
 * nothing is shown.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.RouterStatusActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixStartWpsTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "MatrixStartWpsTask";
	private Context context;

	public MatrixStartWpsTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (context instanceof RouterStatusActivity) {
			((RouterStatusActivity) context).getMenu().getLoadingLayout()
					.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String data = null;
		String url = String.format("http://%s/api/wifi/start_wps",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			String res = InternetUtil.doGet(context, url, headerMap, null);
			// A null response leaves data null, so onPostExecute shows nothing.
			if (res != null) {
				JSONObject jo = new JSONObject(res);
				// Set to -1 when "code" is absent, which yields the failure text.
				int code = -1;
				if (jo.has("code")) {
					code = jo.getInt("code");
				}

				if (code == 0) {
					data = context.getResources().getString(
							R.string.success_start_wps);
				} else {
					data = context.getResources().getString(
							R.string.failure_start_wps);
				}

				// Checked after the if/else so it overrides the failure text: code 500 first sets
				// the failure string and then replaces it with the unsupported-ROM string.
				if (code == 500) {
					data = context.getResources().getString(
							R.string.rom_version_not_support_start_wps);
				}
			}
		} catch (ClientProtocolException e) {
			// Network and parse errors yield the failure text, but login and no-wifi errors leave
			// data null, so nothing is added to the activity.
			data = context.getResources()
					.getString(R.string.failure_start_wps);
			e.printStackTrace();
		} catch (IOException e) {
			data = context.getResources()
					.getString(R.string.failure_start_wps);
			e.printStackTrace();
		} catch (JSONException e) {
			data = context.getResources()
					.getString(R.string.failure_start_wps);
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			CommonUtil.doSlenceLogin(context);
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} finally {
			// Hides the loading view on every path, including errors that leave data null.
			CommonUtil.sendDismissExecuteLoadingMessage(context);
		}

		LogUtil.debug(TAG, "matrix start wps response:" + data);

		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		if (!TextUtils.isEmpty(result)) {
			if (context instanceof RouterStatusActivity) {
				((RouterStatusActivity) context).addStartWpsMessage(result);
			}

			// The superclass call happens only for a non-empty result.
			super.onPostExecute(result);
		}
	}

}
