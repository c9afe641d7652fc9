/*
 * Fetches the router's previous upstream connection info for the device alias given to setApType,
 * and copies whichever known fields are present into a CurrentApClientInfo. The result goes to the
 * UI side as a message at the front of MessageCenter's queue, carrying a map of the context, this
 * thread and the info. setApType must be called before start, because apType is formatted straight
 * into the query string. A lost login triggers a silent re-login and missing wifi a notification;
 * other errors are only printed.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.Message;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.CurrentApClientInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixCurrentApClientInfoGetThread extends MatrixThread {
	
	private static final String TAG = "MatrixCurrentApClientInfoGetThread";
	
	/**
	 * Sent as the deviceAlias query parameter; if it is never set, the URL carries the text
	 * "null".
	 */
	private String apType;
	
	public void setApType(String apType) {
		this.apType = apType;
	}
	
	public MatrixCurrentApClientInfoGetThread(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		try {
			String url = String.format("http://%s/api/apclient/prevConnectionInfo?deviceAlias=%s",
					CommonUtil.getRouterIp(context), apType);
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Cookie", CommonUtil.getCookie(context));
			
			// start and end come from MatrixThread and only feed the debug timing log.
			start = System.currentTimeMillis();
			String response = InternetUtil.doGet(context, url, headerMap, null);
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end - start));
			
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				CurrentApClientInfo currentInfo = new CurrentApClientInfo();
				// A message is posted only when code is 0 and connectionInfo exists. A null
				// response or any other reply posts nothing, so the receiver gets no callback in
				// those cases.
				if (obj.has("code") && obj.getInt("code") == 0 &&
						obj.has("connectionInfo")) {
					JSONObject infoObj = obj.getJSONObject("connectionInfo");
					if (infoObj != null) {
						// Each field is copied only if its key exists, so absent fields keep
						// whatever CurrentApClientInfo holds by default.
						if (infoObj.has("password")) {
							currentInfo.setPassword(infoObj.getString("password"));
						}
						if (infoObj.has("encrypType")) {
							currentInfo.setEncrypType(infoObj.getString("encrypType"));
						}
						if (infoObj.has("ssid")) {
							currentInfo.setSsid(infoObj.getString("ssid"));
						}
						if (infoObj.has("channel")) {
							currentInfo.setChannel(infoObj.getString("channel"));
						}
						if (infoObj.has("bssid")) {
							currentInfo.setBssid(infoObj.getString("bssid"));
						}
						if (infoObj.has("security")) {
							currentInfo.setSecurity(infoObj.getString("security"));
						}
					}
					
					Message msg = MessageCenter.getInstance().obtainMessage();
					msg.what = 2027;
					Map<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("context", context);
					paramMap.put("thread", this);
					paramMap.put("currentInfo", currentInfo);
					msg.obj = paramMap;
					// Sending at the front of the queue puts this result ahead of messages already
					// waiting in MessageCenter.
					MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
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
			CommonUtil.doSlenceLogin(context);
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		}
	}

}
