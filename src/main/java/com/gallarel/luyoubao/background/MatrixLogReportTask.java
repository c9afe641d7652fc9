/*
 * Asks the router to report its logs and builds a message for the router status screen.
 * onPreExecute shows that screen's loading layout, and the finally block sends a message to
 * dismiss it. When the report request returns code 0, a second GET fetches a code that is appended
 * to the success text. Code 500 is replaced by a version-not-supported text. The resulting string,
 * which may be null, goes to addLogReportMessage.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.AsyncTask;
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

/**
 * 路由器日志上报任务
 */
public class MatrixLogReportTask extends AsyncTask<Void, Void, String> {

	/**
	 * 类标识
	 */
	private static final String TAG = "MatrixLogReportTask";
	
	/**
	 * 上下文
	 */
	private Context context;
	
	public MatrixLogReportTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(this.context instanceof RouterStatusActivity) {
			((RouterStatusActivity)this.context).getMenu().getLoadingLayout().setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String doInBackground(Void... arg0) {
		// data stays null when doGet returns null, and when NoneWifiErrorException is thrown by
		// the first request.
		String data = null;
		String url = String.format("http://%s/api/logs/report", CommonUtil.getRouterIp(this.context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(this.context));
		try {
			long start = System.currentTimeMillis();
			String res = InternetUtil.doGet(this.context, url, headerMap, null);
			long end = System.currentTimeMillis();
			// Logs how many milliseconds the report request took.
			LogUtil.debug(TAG, "log report time:" + (end - start));
			if(res != null) {
				JSONObject jo = new JSONObject(res);
				// A missing code defaults to -1, so the response counts as a failure.
				int code = -1;
				if(jo.has("code")) {
					code = jo.getInt("code");
				}
				if(code == 0) {
					data = this.context.getResources().getString(R.string.success_log_report);
				}else {
					data = this.context.getResources().getString(R.string.failure_log_report);
				}
				// The second request reuses the same cookie header. If it throws, a catch below
				// replaces the success text with the failure text.
				if(code == 0) {
					url = String.format("http://%s/api/system/get_ucode", CommonUtil.getRouterIp(this.context));
					String tmpRes = InternetUtil.doGet(this.context, url, headerMap, null);
					if(tmpRes != null) {
						JSONObject tmpObj = new JSONObject(tmpRes);
						if(tmpObj.has("ucode")) {
							data += String.format(this.context.getResources()
									.getString(R.string.recognize_code_log_report), tmpObj.getString("ucode"));
						}
					}
				}
				// This check runs after the generic failure text is set, so code 500 overwrites
				// that text.
				if(code == 500) {
					data = this.context.getResources().getString(R.string.rom_version_not_support_log_report);
				}
			}
		} catch (ClientProtocolException e) {
			data = this.context.getResources().getString(R.string.failure_log_report);
			e.printStackTrace();
		} catch (IOException e) {
			data = this.context.getResources().getString(R.string.failure_log_report);
			e.printStackTrace();
		} catch (JSONException e) {
			data = this.context.getResources().getString(R.string.failure_log_report);
			e.printStackTrace();
		} catch(NoneLoginException e) {
			data = this.context.getResources().getString(R.string.failure_log_report);
			e.printStackTrace();
			CommonUtil.doSlenceLogin(this.context);
		}catch(NoneWifiErrorException e) {
			// No text is assigned here, so data keeps its earlier value: null if the first request
			// threw, or the success text if the ucode request threw.
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(this.context);
		}finally{
			CommonUtil.sendDismissExecuteLoadingMessage(this.context);
		}
		LogUtil.debug(TAG, "log report response:" + data);
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		if(this.context instanceof RouterStatusActivity) {
			((RouterStatusActivity)this.context).addLogReportMessage(result);
		}
		super.onPostExecute(result);
	}
}
