/*
 * Blacklists a device through the router and reports the outcome to the screen that started the
 * task. setPost must be called before execute, because its entries become the JSON body. Its mac
 * entry is read again in onPostExecute when the context is a SecurityServiceActivity. Progress
 * shows in that activity's bottom menu, or else in a loading dialog that is dismissed when the
 * request ends. A result counts as failed when it is null or carries a code other than "0".
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.gallarel.luyoubao.DeviceManagementActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.SecurityServiceActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the given fields to the router's blacklist_add API and reports the result either in the
 * SecurityServiceActivity bottom menu or as a toast.
 */
public class MatrixAddToBlackTask extends AsyncTask<Void, Void, String> {
	
	private static final String TAG = "MatrixAddToBlackTask";
	
	private Context context;
	
	/**
	 * Request fields, copied one by one into the JSON body. It needs a mac entry when run from
	 * SecurityServiceActivity, where the mac labels the result message.
	 */
	private Map<String, Object> post;
	
	/**
	 * Assigned only in the non-security branch of onPreExecute, and dismissed in the finally block
	 * of doInBackground.
	 */
	private Dialog dialog;
	
	public MatrixAddToBlackTask(Context context) {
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
		// The security screen shows progress inside its bottom menu, so no dialog is created and
		// dialog stays null.
		if (context instanceof SecurityServiceActivity) {
			((SecurityServiceActivity) context).getMenu().getLoadingLayout().setVisibility(View.VISIBLE);
		} else {
			dialog = CommonUtil
					.showNormalLoading(context);

			super.onPreExecute();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String res = null;
		String url = String.format("http://%s/api/devices/blacklist_add", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		
		try {
			JSONObject data = new JSONObject();
			
			Set<String> keySet = post.keySet();
			for (String key : keySet) {
				// JSONObject.put throws JSONException for a NaN or infinite Double. That skips the
				// request, so res stays null and the failure message is shown.
				data.put(key, post.get(key));
			}
			
			res = InternetUtil.doPost(context, url, headerMap, data);
			
			LogUtil.debug(TAG, "matrix add to black response:" + res);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneLoginException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Dismissal runs whatever the outcome; on the security screen, dialog is still null
			// here.
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		
		return res;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Null means no body arrived. The security screen gets a per-device message keyed by mac,
		// and other screens get a failure toast.
		if (result == null) {
			if (context instanceof SecurityServiceActivity) {
				((SecurityServiceActivity) context)
						.addDeviceJoinResultMessage(
							post.get("mac").toString(),
							context.getResources().getString(
									R.string.failure_refuse_device)
						);
			} else {
				CommonUtil.showCustomToast(context, false, context
						.getResources().getString(R.string.failure_add_to_blacks));
			}
		} else {
			try {
				JSONObject response = new JSONObject(result);
				// Only an explicit non-zero code is a failure; a body without code counts as
				// success. getString turns a numeric 0 into "0", so {"code":0} also succeeds.
				if (response.has("code")
						&& !response.getString("code").equals("0")) {
					
					if (context instanceof SecurityServiceActivity) {
						((SecurityServiceActivity) context)
								.addDeviceJoinResultMessage(
									post.get("mac").toString(),
									String.format("%s%s%s",
										context.getResources().getString(
												R.string.failure_refuse_device),
										"：",
										response.getString("msg"))
									);
					} else {
						// The toast text joins the failure string, a full-width colon and the
						// server's msg into one line.
						CommonUtil.showCustomToast(context, false, String
								.format("%s%s%s",
										context.getResources().getString(
												R.string.failure_add_to_blacks),
										"：",
										response.getString("msg")));
					}
				} else {
					if (context instanceof SecurityServiceActivity) {
						((SecurityServiceActivity) context)
								.addDeviceJoinResultMessage(
									post.get("mac").toString(),
									context.getResources().getString(
											R.string.success_refuse_device)
									);
					} else {
						// After the success toast, the context is treated as a
						// DeviceManagementActivity and its onResume is called directly, so that
						// screen runs its resume logic again.
						CommonUtil.showCustomToast(context, true, context
								.getResources().getString(R.string.success_add_to_blacks));
						((DeviceManagementActivity) context).onResume();
					}
				}
			} catch (JSONException e) {
				// A body that is not JSON, or a failing code with no msg, is only logged; no
				// message reaches the user.
				e.printStackTrace();
			}
		}
		
		super.onPostExecute(result);
	}
	
}
