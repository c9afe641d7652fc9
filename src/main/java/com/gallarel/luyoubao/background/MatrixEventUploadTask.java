/*
 * Reports an app event in the background. Crashes are posted as a request body to a crash
 * endpoint; every other event type is sent as the query string of a GET to a stats endpoint.
 * setEventType must be called before execute, and the text from setMessage is passed along to
 * CommonUtil.formatUploadData. Failures are printed and not retried.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.enumeration.EventType;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;

public class MatrixEventUploadTask extends AsyncTask<Void, Void, Void> {
	
	private static final String TAG = "MatrixEventUploadTask";
	
	//上传事件类型
	private EventType eventType;
	
	//自定义message内容
	private String message;
	
	//上下文
	private Context context;
	
	//设置事件类型
	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public MatrixEventUploadTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... param) {
		try {
			String url = null;
			// Only APP_CRASH takes the POST path. The GET reply on the other path is discarded.
			if (eventType.equals(EventType.APP_CRASH)) {
				url = "http://pingback.op.routerapp.example/crash.php";
				InternetUtil.doCrashPost(context, url, CommonUtil.formatUploadData(context, eventType, message));
			} else {
				url = String.format("%s?%s",
						"http://record.routerstats.example/pingback/pingback.jpg",
						CommonUtil.formatUploadData(context, eventType, message));
				InternetUtil.doGet(context, url, null, null);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();	 
		}
		
		// onPostExecute logs the same success line whether or not an exception was caught above.
		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		LogUtil.debug(TAG, "update event data success");
		super.onPostExecute(param);
	}

}
