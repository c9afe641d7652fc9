/*
 * Fetches the router's survey list for the alias in apType and turns each entry into an
 * APSurvyItemInfo for WanSettingActivity.updateApList. onPreExecute shows the activity's loading
 * view, and the finally block in doInBackground closes it on every outcome before onPostExecute
 * runs. The list is built only when "code" is 0 and "survey" is present; otherwise the result is
 * null. An empty survey array gives an empty list. Unlike the other tasks here, a missing Wi-Fi
 * connection also calls nitifyNoWifi.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.WanSettingActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.APSurvyItemInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixApClientsInfoGetTask extends AsyncTask<Void, Void, List<APSurvyItemInfo>> {
	/**
	 * Same tag string as MatrixApClientStatusGetTask, so log lines from both tasks share one tag.
	 */
	private static final String TAG = "MatrixApClientStatusGetTask";
	private String apType;
	private Context context;
	
	public MatrixApClientsInfoGetTask(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getApType() {
		return apType;
	}

	public void setApType(String apType) {
		this.apType = apType;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(context instanceof WanSettingActivity){
			((WanSettingActivity)context).showApDataFetchLoading();
		}
	}

	@Override
	protected List<APSurvyItemInfo> doInBackground(Void... params) {
		// null means no usable survey, while an empty list means the router reported none, so
		// updateApList can tell them apart.
		List<APSurvyItemInfo> infoList = null;
		try {

			String url = String.format(
					"http://%s/api/apclient/survey?deviceAlias=%s",
					CommonUtil.getRouterIp(context), apType);
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Cookie", CommonUtil.getCookie(context));
			String res = InternetUtil.doGet(context, url, headerMap, null);
			if(res != null){
				LogUtil.debug(TAG, "apclient survey res:" + res);
			   JSONObject data = new JSONObject(res);
			   // A response without "code" keeps -1 and so yields a null result, even if it holds
			   // "survey".
			   int code = -1;
			   if (data.has("code")) { 
				   code = data.getInt("code");
			   }
			   if(code == 0 && data.has("survey")){
				   infoList = new ArrayList<APSurvyItemInfo>();
				   JSONArray surveyArr = data.getJSONArray("survey");
				   // Each key is copied only if present, so fields the router omits stay unset;
				   // the key "w-Mode" feeds setwMode.
				   for(int i=0;i<surveyArr.length();i++){
					   APSurvyItemInfo info = new APSurvyItemInfo();
					   // If entry i is not an object, the JSONException skips the rest of the
					   // loop, but infoList is already assigned, so the items added so far are
					   // still returned; e.g. a failure at i=2 returns the first two items.
					   JSONObject item = surveyArr.getJSONObject(i);
					   if(item.has("channel")){
						   info.setChannel(item.getString("channel"));
					   }
					   if(item.has("ssid")){
						   info.setSsid(item.getString("ssid"));
					   }
					   if(item.has("bssid")){
						   info.setBssid(item.getString("bssid"));
					   }
					   if(item.has("security")){
						   info.setSecurity(item.getString("security"));
					   }
					   if(item.has("encrypType")){
						   info.setEncrypType(item.getString("encrypType"));
					   }
					   if(item.has("signal")){
						   info.setSignal(item.getString("signal"));
					   }
					   if(item.has("w-Mode")){
						   info.setwMode(item.getString("w-Mode"));
					   }
					   infoList.add(info);
				   }
			   }
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			// Only this task in the package reports a missing Wi-Fi connection to the user.
			CommonUtil.nitifyNoWifi(context);
		} catch (NoneLoginException e) {
			e.printStackTrace();
			CommonUtil.doSlenceLogin(context);
		} finally{
			// This runs on the background thread after every outcome, so the loading view closes
			// before updateApList is called.
			CommonUtil.sendDismissLoadingMessage(((WanSettingActivity)context).getApDataFetchLoading());
		}

		return infoList;
	}

	@Override
	protected void onPostExecute(List<APSurvyItemInfo> result) {
		// The list, possibly null, is forwarded unchanged.
		if(context instanceof WanSettingActivity){
			((WanSettingActivity)context).updateApList(result);
		}
		super.onPostExecute(result);
	}
}
