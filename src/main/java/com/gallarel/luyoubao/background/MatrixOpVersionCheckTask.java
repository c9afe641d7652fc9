/*
 * Asks the router for the latest available operating version and passes the details to the version
 * management screen. doInBackground sends a GET with the session cookie and copies each present
 * field into a map. Other outcomes are reported through MessageCenter messages that carry this
 * task's context in obj. A socket timeout sends message 2034. The finally block always sends
 * message 2056 to clear the check's temporary prompt and animation. onPostExecute passes the map
 * to afterOpVersionCheck, and the map is empty if nothing was read.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.gallarel.luyoubao.OPVersionManagementActivity;
import com.gallarel.luyoubao.OPVersionManagementActivity2;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路由器运营版本检查任务
 */
public class MatrixOpVersionCheckTask extends AsyncTask<Void, Void, Map<String, Object>> {

	/**
	 * 类标识
	 */
	private static final String TAG = "MatrixOpVersionCheckTask";

	/**
	 * 上下文
	 */
	private Context context;
	
	public MatrixOpVersionCheckTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Map<String, Object> doInBackground(Void... arg0) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		String url = String.format("http://%s/api/system/upgrade_get_latest_version", CommonUtil.getRouterIp(this.context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(this.context));
		try {
			String res = InternetUtil.doGet(this.context, url, headerMap, null);
			if(res != null) {
				JSONObject data = new JSONObject(res);
				if(data.has("code")) {
					dataMap.put("code", data.getInt("code"));
				}
				if(data.has("msg")) {
					dataMap.put("msg", data.getString("msg"));
				}
				if(data.has("version")) {
					dataMap.put("version", data.getString("version"));
				}
				if(data.has("uri")) {
					dataMap.put("uri", data.getString("uri"));
				}
				if(data.has("filelength")) {
					// The file length is read with getLong, so sizes beyond int range are kept
					// intact.
					dataMap.put("filelength", data.getLong("filelength"));
				}
				if(data.has("filemd5")) {
					dataMap.put("filemd5", data.getString("filemd5"));
				}
				if(data.has("releasenote")) {
					dataMap.put("releasenote", data.getString("releasenote"));
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// SocketTimeoutException is a subclass of IOException, so it arrives in this catch.
			// Other I/O errors only print a stack trace.
			if(e instanceof SocketTimeoutException) {
				// 通知界面请求超时
				Message msg = new Message();
				msg.what = 2034;
				// The requesting context travels with the message in obj.
				msg.obj = this.context;
				MessageCenter.getInstance().sendMessage(msg);
			}
		} catch(NoneLoginException e) {
			e.printStackTrace();
			// An expired login starts a silent re-login; this check still returns the map as built
			// so far.
			CommonUtil.doSlenceLogin(this.context);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(this.context);
		}finally {
			// The dismiss message is sent after success and after every caught exception, before
			// onPostExecute runs on the UI thread.
			sendDismissCheckLoadingMessage();
		}
		return dataMap;
	}
	
	/**
	 * 版本检查执行完后，临时的提示和动画需要取消显示
	 */
	private void sendDismissCheckLoadingMessage() {
		// Builds a new Message each time, with what 2056 and the context in obj, and sends it to
		// the shared MessageCenter instance.
		Message msg = new Message();
		msg.what = 2056;
		msg.obj = context;
		MessageCenter.getInstance().sendMessage(msg);
	}

	@Override
	protected void onPostExecute(Map<String, Object> result) {
		// The checks are exclusive; any other context discards the version information.
		if(this.context instanceof OPVersionManagementActivity) {
			((OPVersionManagementActivity)this.context).afterOpVersionCheck(result);
		}else if(this.context instanceof OPVersionManagementActivity2){
			((OPVersionManagementActivity2)this.context).afterOpVersionCheck(result);
		}
		super.onPostExecute(result);
	}

}
