/*
 * Checks on a background AsyncTask whether the router reports an internet connection, and passes
 * the router's code back to the calling activity. Only a RouterStatusActivity or
 * VersionManagementActivity context receives the result, through doIsInternetAvailableCheckNext;
 * any other context only triggers the request. The result is -1 when nothing usable came back, 403
 * when the session was not logged in, and otherwise the code field of the reply.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.gallarel.luyoubao.RouterStatusActivity;
import com.gallarel.luyoubao.VersionManagementActivity;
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

public class MatrixIsInternetAvailableTask extends AsyncTask<Void, Void, Integer> {
	private static final String TAG = MatrixIsInternetAvailableTask.class
			.getSimpleName();
	private Context context;

	public MatrixIsInternetAvailableTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (context instanceof RouterStatusActivity) {
			((RouterStatusActivity) context).getMenu().getLoadingLayout()
					.setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// -1 is kept when the reply is null, has no code field, or a network or parse error
		// occurs.
		int code = -1;
		String url = String.format("http://%s/api/wan/is_internet_available",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			String res = InternetUtil.doGet(context, url, headerMap, null);
			if(res != null){
				JSONObject data = new JSONObject(res);
				if(data.has("code")){
					code = data.getInt("code");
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
			// 403 tells the caller the login was missing; the silent login then runs inside the
			// same background call.
			code = 403;
			CommonUtil.doSlenceLogin(context);

		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);

		} finally {
			// The loading message is dismissed whatever the outcome, before the code is logged and
			// returned.
			CommonUtil.sendDismissExecuteLoadingMessage(context);
		}
		LogUtil.debug(TAG, "is internet available response code:" + code);

		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (context instanceof RouterStatusActivity) {
			((RouterStatusActivity) context)
					.doIsInternetAvailableCheckNext(result);
		}else if(context instanceof VersionManagementActivity){
			((VersionManagementActivity)context).doIsInternetAvailableCheckNext(result);
		}
		super.onPostExecute(result);
	}

}
