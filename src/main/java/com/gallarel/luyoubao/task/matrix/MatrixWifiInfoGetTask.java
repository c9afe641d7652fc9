/*
 * Fetches the router's 2.4G and 5G Wi-Fi settings off the main thread and hands them to the screen
 * that asked. onPreExecute swaps the StateServiceActivity pop menu's actions for its loading view.
 * doInBackground calls MatrixWifiInfoGetThread.wifiInfoGet and turns every failure into a null
 * result. onPostExecute then delivers both settings objects. setSsa must be called before execute,
 * because onPreExecute reads ssa.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.gallarel.luyoubao.StateServiceActivity;
import com.gallarel.luyoubao.background.MatrixWifiInfoGetThread;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.WifiInfo2G;
import com.gallarel.luyoubao.model.WifiInfo5G;
import com.gallarel.luyoubao.smartdevices.zenlavex.ZenlavexSmartConfig;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

/**
 * Reads the router's Wi-Fi settings for a StateServiceActivity (set with setSsa) or a
 * ZenlavexSmartConfig context.
 */
public class MatrixWifiInfoGetTask extends AsyncTask<Void, Void, Map<String, Object>> {
	private static final String TAG = "MatrixWifiInfoGetTask";
	private Context context;
	private StateServiceActivity ssa;

	public MatrixWifiInfoGetTask(Context context) {
		this.context = context;
	}

	public void setSsa(StateServiceActivity ssa) {
		this.ssa = ssa;
	}

	@Override
	protected void onPreExecute() {
		if (ssa != null) {
			// The actions are hidden rather than removed, so the menu keeps its layout while the
			// loading view shows.
			ssa.getPopMenu().getActionsContainer().setVisibility(View.INVISIBLE);
			ssa.getPopMenu().getExecuteLoading().setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}

	@Override
	protected Map<String, Object> doInBackground(Void... arg0) {
		Map<String, Object> wifiInfo = null;
		try {
			wifiInfo = MatrixWifiInfoGetThread.wifiInfoGet(context);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			// Both recovery calls only post to MessageCenter rather than touching views, so they
			// can run on this worker thread; in these cases the result stays null.
			CommonUtil.nitifyNoWifi(context);
		} catch (NoneLoginException e) {
			e.printStackTrace();
			CommonUtil.doSlenceLogin(context);
		} finally {
			// Runs on success and on every failure, so the loading view shown in onPreExecute is
			// always asked to close.
			CommonUtil.sendDismissExecuteLoadingMessage(context);
		}
		LogUtil.debug(TAG, "wifiInfo:" + wifiInfo);
		return wifiInfo;
	}

	@Override
	protected void onPostExecute(Map<String, Object> result) {
		// A failed read (null) reaches neither receiver.
		if (result != null) {
			// The map values must be these two types; a missing key passes null on to the
			// receivers.
			WifiInfo2G info2G = (WifiInfo2G) result.get("2g");
			WifiInfo5G info5G = (WifiInfo5G) result.get("5g");
			if (ssa != null) {
				ssa.addWifiMessage(info2G, info5G);
			}
			if (context instanceof ZenlavexSmartConfig) {
				((ZenlavexSmartConfig) context).afterGetWifiInfo(info2G, info5G);
			}
		}
		super.onPostExecute(result);
	}
}
