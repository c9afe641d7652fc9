/*
 * Runs a Wi-Fi site survey through the router for the alias set by setApType and posts the found
 * access points to the main handler with message what 2026. The JSON reply is parsed only when its
 * "code" is 0. Each element of the "survey" array becomes an APSurvyItemInfo, with only the fields
 * present in that element filled in. A null reply, a nonzero code or any caught exception ends the
 * run without a message, but the optional dialog is always dismissed in finally.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.APSurvyItemInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixApClientsInfoGetThread extends MatrixThread {
	private static final String TAG="MatrixApClientsInfoGetThread";
	private String apType;
	/**
	 * Optional loading dialog set by the caller; it is dismissed when run ends, on every path.
	 */
	private Dialog dialog;
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
	public void setApType(String apType) {
		this.apType = apType;
	}

	public MatrixApClientsInfoGetThread(Context context){
		this.context=context;
	}
	@Override
	public void run() {
		String url;
		Map<String, String> headerMap;
		Map<String, Object> params;
		try {
			// The alias is formatted unencoded into the survey query string.
			url=String.format("http://%s/api/apclient/survey?deviceAlias=%s", CommonUtil.getRouterIp(context),apType);
			headerMap=new HashMap<String, String>();
			headerMap.put("Cookie", CommonUtil.getCookie(context));
			start=System.currentTimeMillis();
			String res=InternetUtil.doGet(context, url, headerMap, null);
			end=System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:"+(end-start));
			// A null reply sends no message at all, unlike the status threads, which post -1.
			if(res!=null){
				LogUtil.debug(TAG, "apclient survey res:"+res);
				JSONObject data=new JSONObject(res);
				int code=-1;
				if(data.has("code")){
					code=data.getInt("code");
				}
				// A missing "code" leaves -1, so a reply without it is also dropped here and the
				// return skips the message.
				if(code!=0){
					return;
				}
				// stays null when the response carries no survey list
				List<APSurvyItemInfo> infoList=null;
				if(data.has("survey")){
					infoList=new ArrayList<APSurvyItemInfo>();
					APSurvyItemInfo info=null;
					JSONObject item=null;
					JSONArray surveyArr=data.getJSONArray("survey");
					// For example, a survey array of three objects yields a list of three items in
					// the same order; an empty array yields an empty, non-null list.
					for(int i=0;i<surveyArr.length();i++){
						info=new APSurvyItemInfo();
						item=surveyArr.getJSONObject(i);
						// Each field is optional, so a missing key leaves that property unset
						// instead of throwing.
						if(item.has("channel"))
							info.setChannel(item.getString("channel"));
						if(item.has("ssid"))
							info.setSsid(item.getString("ssid"));
						if(item.has("bssid"))
							info.setBssid(item.getString("bssid"));
						if(item.has("security"))
							info.setSecurity(item.getString("security"));
						if(item.has("encrypType"))
							info.setEncrypType(item.getString("encrypType"));
						if(item.has("signal"))
							info.setSignal(item.getString("signal"));
						// The reply key is "w-Mode", with a hyphen and a capital M.
						if(item.has("w-Mode"))
							info.setwMode(item.getString("w-Mode"));
						infoList.add(info);
					}
				}
				Message msg=MessageCenter.getInstance().obtainMessage();
				msg.what=2026;
				params=new HashMap<String,Object>();
				params.put("context", context);
				params.put("thread", this);
				// May be null when "survey" was absent, so the handler must check for null as well
				// as for an empty list.
				params.put("infoList", infoList);
				msg.obj=params;
				MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			// The survey is not rerun after the re-login.
			CommonUtil.doSlenceLogin(context);
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		}finally{
			// Dismisses the dialog even on the early return for a nonzero code.
			CommonUtil.sendDismissDialogMessage(dialog);
		}
	}
	
}
