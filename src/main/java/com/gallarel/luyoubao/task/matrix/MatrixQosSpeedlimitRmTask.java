/*
 * Asks the router to remove a bandwidth limit, then refreshes the QoS screen on success. The
 * caller fills the request through setPost before execute(). Each map entry is copied into a JSON
 * object and posted with the stored cookie, and the reply's "code" becomes the task result. That
 * result is -1 when there is no reply, the reply has no "code", or a caught exception occurs. On
 * code 0 with a QosActivity context, fetchQosSpeedlimitDevices is scheduled through MessageCenter
 * 100 ms later.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.QosActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixQosSpeedlimitRmTask extends AsyncTask<Void, Void, Integer>{
	private static final String TAG = "MatrixQosSpeedlimitRmTask";
	private Dialog dialog;
	private Context context;
	/**
	 * Request body fields, copied one-to-one into the JSON that is posted. The map must be
	 * non-null before execute(), since doInBackground iterates its keys without a check.
	 */
	private Map<String, Object> post;
	
	public MatrixQosSpeedlimitRmTask(Context context) {
		super();
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Map<String, Object> getPost() {
		return post;
	}

	public void setPost(Map<String, Object> post) {
		this.post = post;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is created after super.onPreExecute(); the dialog field is then dismissed in
		// doInBackground's finally.
		dialog = CommonUtil.showNormalLoading(context, context.getResources().getString(R.string.loading_execute));
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int code = -1;
		String url = String.format("http://%s/api/qos/rm_bandwidth", CommonUtil.getRouterIp(context) );
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		try {
			JSONObject data = new JSONObject();
			Set<String> keySet = post.keySet();
			for(String key:keySet){
				// JSONObject.put stores each value under its own key. An unsupported value type
				// makes put throw JSONException, and the request is then not sent.
				data.put(key, post.get(key));
			}
			
			 String res = InternetUtil.doPost(context, url, headerMap, data);
			 LogUtil.debug(TAG, "matrix qos rm speedlimit response:" + res);
			 if(res != null){
				 JSONObject response = new JSONObject(res);
				 if(response.has("code"))
					 code = response.getInt("code");
			 }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneLoginException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		return code;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Comparing the boxed result with 0 unboxes it, and every non-zero code, including -1,
		// skips the refresh.
		if(result == 0){
			if(context instanceof QosActivity){
				// The refresh is queued with a 100 ms delay rather than called inline, so it runs
				// after this callback has returned.
				MessageCenter.getInstance().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						((QosActivity)context).fetchQosSpeedlimitDevices();
					}
				}, 100);
			}
		}
		super.onPostExecute(result);
	}

}
