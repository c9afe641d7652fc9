/*
 * Logs the phone into the router's auth endpoint in the background, then on the UI thread turns
 * the reply into one of three outcomes. A reply that parses as a successful login updates the
 * stored router record, a null reply shows a login error dialog, and the "NONE_JK_MODE" sentinel
 * resets the stored router state. Callers must call setParams before execute, because
 * doInBackground sends that map as the JSON body and firstLogin reads its "username" and
 * "password" entries. Whether the context is a MainActivity decides two things: if a loading
 * dialog is shown, and if the main layout is refreshed afterwards.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;

import com.gallarel.luyoubao.LoginActivity;
import com.gallarel.luyoubao.LoginActivity_;
import com.gallarel.luyoubao.MainActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixConnectRouterTask extends AsyncTask<Void, Void, String> {
	
	private static final String TAG = "MatrixConnectRouterTask";

	private Context context;
	
	/**
	 * Login fields sent as the JSON body. firstLogin later reads "username" and "password" from
	 * this map, and a missing key ends firstLogin in its catch without saving the record.
	 */
	private Map<String, Object> params;
	
	/**
	 * Created only when the context is not a MainActivity, and stays null otherwise.
	 */
	private Dialog dialog;
	
	public MatrixConnectRouterTask(Context context) {
		this.context = context;
	}
	
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
	
	@Override
	protected void onPreExecute() {
		if (!(context instanceof MainActivity)) {
			dialog = CommonUtil.showNormalLoading(context,
					context.getResources().getString(R.string.loading_login));
			super.onPreExecute();
		}
	}

	@Override
	protected String doInBackground(Void... param) {
		// Stays null after a protocol error, a no-wifi error, or an IOException that
		// jkModeNotOpenCheck does not recognise; onPostExecute treats null as a failed login.
		String response = null;
		String url = String.format("http://%s/api/auth/login", CommonUtil.getRouterIp(context));
		try {
			response = InternetUtil.doMatrixLogin(context, url, new JSONObject(params));
			LogUtil.debug(TAG, "matrix login response:" + response);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			
			response = jkModeNotOpenCheck(e);
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			CommonUtil.nitifyNoWifi(context);
		} finally {
			// Runs on every path, including caught exceptions, so the loading dialog is asked to
			// close before onPostExecute runs.
			alwaysDoSomething();
		}
		return response;
	}
	
	private void alwaysDoSomething() {
		if (!(context instanceof MainActivity)) {
			CommonUtil.sendDismissDialogMessage(dialog);
		}
	}
	
	/**
	 * An IOException whose message contains "refused" or "resolve" becomes the "NONE_JK_MODE"
	 * sentinel, and a message carrying the context is posted to MessageCenter. Any other
	 * IOException yields null. A null exception message makes indexOf throw, and the catch then
	 * returns null.
	 */
	private String jkModeNotOpenCheck(IOException e) {
		String response = null;
		try {
			if (e.getMessage().indexOf("refused") >= 0 || e.getMessage().indexOf("resolve") >= 0) {
				response = "NONE_JK_MODE";
				Message msg = new Message();
				msg.what = 2002;
				msg.obj = context;
				MessageCenter.getInstance().sendMessage(msg);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Any non-null, non-sentinel string goes to loginSuccess, which can still treat it as a
	 * failure based on its "code".
	 */
	@Override
	protected void onPostExecute(String response) {
		if (response == null) {
			loginFailure();
		} else if (!response.equals("NONE_JK_MODE")) {
			loginSuccess(response);
		} else {
			routerLogoutOperation();
		}
		
		super.onPostExecute(response);
	}
	
	
	private void routerLogoutOperation() {
		//清除数据库中当前路由器的所有状态
		ModouRouterTable.resetState();
		if (context instanceof MainActivity) {
			((MainActivity) context).refreshLayout();
		}
	}
	
	private void loginSuccess(final String response) {
		try {
			JSONObject obj = new JSONObject(response);
			// A reply without "code", or with code 0, counts as success. Any non-zero code first
			// resets the router state. Code 500 then shows the trusted-device tip, and every other
			// code shows the login error dialog.
			if (obj.has("code") && obj.getInt("code") != 0) {
				routerLogoutOperation();
				if (500 == obj.getInt("code")) {
					addToWhiteListTip();
				} else {
					loginFailure();
				}
			} else {
				// From the login screen this counts as a first login: it stores the credentials,
				// starts the security network check thread and opens the device detail page. From
				// MainActivity only the state is updated.
				if (context instanceof LoginActivity) {
					firstLogin();
					doFcwCheck();
					((LoginActivity) context).jumpToDeviceDetailPage();
				} else if (context instanceof MainActivity) {
					normalLogin();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs even when the reply is not valid JSON, so MainActivity redraws after every
			// reply that reaches loginSuccess.
			if (context instanceof MainActivity) {
				((MainActivity) context).refreshLayout();
			}
		}
	}
	
	
	private void normalLogin() {
		try {
			// The router record is looked up by the BSSID of the current wifi network; if the
			// lookup fails, the catch leaves the record unchanged.
			ModouRouter modouRouter = ModouRouterTable.findRouterByMac(CommonUtil.getBssid(context));
			//正常状态
			modouRouter.setState(1);
			modouRouter.update(modouRouter.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//首次登录该路由器
	private void firstLogin() {
		try {
			ModouRouter modouRouter = ModouRouterTable.findRouterByMac(CommonUtil.getBssid(context));
			modouRouter.setState(1);
			modouRouter.setRecordState(1);
			modouRouter.setUsername(params.get("username").toString());
			modouRouter.setPassword(params.get("password").toString());
			modouRouter.update(modouRouter.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void doFcwCheck() {
		MatrixSecurityNetworkCheckThread fcwThread = new MatrixSecurityNetworkCheckThread(context);
		fcwThread.start();
	}
	
	private void addToWhiteListTip() {
		CommonUtil.showCustomToast(context, false,
				"路由器处于\"防蹭网\"保护模式，请将当前终端加入被信任上网设备后重试。", 2000);
		routerLogoutOperation();
	}
	
	/**
	 * The state reset runs at once, not when the user confirms. The confirm button closes the top
	 * dialog and opens the login screen.
	 */
	private void loginFailure() {
		CommonUtil.showAlertDialog(context,
				R.string.dialog_title,
				R.string.login_error,
				R.string.btn_confirm,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.dismissTopDialog(context);
						Intent intent = new Intent(context, LoginActivity_.class);
						context.startActivity(intent);
					}
		});
		routerLogoutOperation();
	}

}
