/*
 * Checks for a newer app version by fetching a version descriptor over HTTP in the background,
 * then passing a non-empty body and the task's type to CommonUtil.versionCheck on the UI thread.
 * With type 0 a loading dialog is shown first and dismissed when the request ends. setType must be
 * called before execute, because onPreExecute already reads type.
 */
package com.gallarel.luyoubao.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * 版本检查
 *
 */
public class VersionCheckTask extends AsyncTask<Void, Void, String> {
	
	private static final String TAG = VersionCheckTask.class.getSimpleName();

	private Context context;
	
	private Dialog dialog;
	
	/**
	 * Defaults to 0, the only value that shows the loading dialog; it is also forwarded to
	 * CommonUtil.versionCheck.
	 */
	private int type = 0;

	public VersionCheckTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (type == 0) {
			CommonUtil.setDialogShow(context, false);
			
			dialog = CommonUtil.showNormalLoading(
					context, context.getResources().getString(R.string.loading_version_check));
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		String res = null;
		
		try {
			res = InternetUtil.doGet(context, "https://ota.example/android/version_luyoubao.json", null, null);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
		} finally {
			// The finally block runs after success and after every caught failure, so dismissal
			// happens however the request ends.
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		
		return res;
	}
	
	@Override
	protected void onPostExecute(String result) {
		LogUtil.debug(TAG, "version check:" + result);
		
		// Every caught failure leaves res null, and isEmpty also rejects an empty body, so
		// versionCheck only receives actual response text.
		if (!TextUtils.isEmpty(result)) {
			CommonUtil.versionCheck(result, context, type);
		}
		
		super.onPostExecute(result);
	}

	public void setType(int type) {
		this.type = type;
	}
	
}
