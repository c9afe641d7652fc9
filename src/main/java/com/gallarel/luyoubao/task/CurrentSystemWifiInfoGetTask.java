/*
 * Reads the current system Wi-Fi details through CommonUtil on a background thread, then passes
 * the resulting map to afterCurrentSystemWifiInfoGet when the context is a MainActivity; any other
 * context discards it.
 */
package com.gallarel.luyoubao.task;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.MainActivity;
import com.gallarel.luyoubao.util.CommonUtil;

import java.util.Map;

public class CurrentSystemWifiInfoGetTask extends AsyncTask<Void, Void, Map<String, String>> {
	
	private static final String TAG = CurrentSystemWifiInfoGetTask.class.getSimpleName();
	
	private Context context;
	
	public CurrentSystemWifiInfoGetTask(Context context) {
		this.context = context;
	}

	@Override
	protected Map<String, String> doInBackground(Void... params) {
		return CommonUtil.getCurrentSystemWifiInfo(context);
	}
	
	@Override
	protected void onPostExecute(Map<String, String> result) {
		// The instanceof check lets the task start from any context without a cast failure; the
		// map is forwarded without a null check.
		if (context instanceof MainActivity) {
			((MainActivity) context).afterCurrentSystemWifiInfoGet(result);
		}
		
		super.onPostExecute(result);
	}

}
