/*
 * Asks the router to report its logs and turns the outcome into a user-facing message for a
 * StateServiceActivity. onPreExecute swaps the activity's pop-menu actions for a loading view, and
 * the finally block in doInBackground dismisses it. On success a second GET fetches a ucode value
 * that is appended to the message. onPostExecute then passes the text to addLogReportMessage.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.StateServiceActivity;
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

public class MatrixLogReportTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = "MatrixLogReportTask";
	private Context context;

	public MatrixLogReportTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if (context != null) {
			if (context instanceof StateServiceActivity) {
				((StateServiceActivity) context).getPopMenu()
						.getActionsContainer().setVisibility(View.INVISIBLE);
				((StateServiceActivity) context).getPopMenu()
				.getExecuteLoading().setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected String doInBackground(Void... arg0) {
		// Stays null only when the first reply is null; every exception path replaces it with the
		// failure text.
		String data = null;

		String url = String.format("http://%s/api/logs/report",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));

		try {
			String res = InternetUtil.doGet(context, url, headerMap, null);
			if (res != null) {
				JSONObject jo = new JSONObject(res);
				// -1 marks a reply without a code key and leads to the failure text.
				int code = -1;
				if(jo.has("code")) {
					code = jo.getInt("code");
				} 
				
				if (code == 0) {
					data = context.getResources().getString(R.string.success_log_report);
				} else {
					data = context.getResources().getString(R.string.failure_log_report);
				}
				
				// The ucode request runs only after a successful report. If it throws, the
				// exception handlers below replace the success text with the failure text.
				if (code == 0) {
					url = String.format("http://%s/api/system/get_ucode",
							CommonUtil.getRouterIp(context));
					
					String tmpRes = InternetUtil.doGet(context, url, headerMap, null);
					
					if (tmpRes != null) {
						JSONObject tmpObj = new JSONObject(tmpRes);
						if (tmpObj.has("ucode")) {
							// The recognize_code_log_report resource is used as a format string
							// with the ucode as its argument, and the result is appended to the
							// success text.
							data += String.format(context.getResources().getString(R.string.recognize_code_log_report), tmpObj.getString("ucode"));
						}
					}
				}
				
				// Checked last, so a code of 500 overrides the generic failure text set above with
				// the unsupported-version message.
				if (code == 500) {
					data = context.getResources().getString(R.string.rom_version_not_support_log_report);
				}
			}
		} catch (ClientProtocolException e) {
			data = context.getResources().getString(R.string.failure_log_report);
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			data = context.getResources().getString(R.string.failure_log_report);
			e.printStackTrace();
		} catch (JSONException e) {
			data = context.getResources().getString(R.string.failure_log_report);
			e.printStackTrace();
		} catch (NoneLoginException e) {
			data = context.getResources().getString(R.string.failure_log_report);
			e.printStackTrace();
			// A lost session also starts CommonUtil.doSlenceLogin, after the failure text has been
			// set.
			CommonUtil.doSlenceLogin(context);
		} finally {
			CommonUtil.sendDismissExecuteLoadingMessage(context);
		}

		LogUtil.debug(TAG, "log report response:" + data);

		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		if (context instanceof StateServiceActivity) {
			((StateServiceActivity) context).addLogReportMessage(result);
		}
		super.onPostExecute(result);
	}
}
