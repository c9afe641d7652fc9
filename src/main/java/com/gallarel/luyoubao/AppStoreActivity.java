/*
 * Hosts the plugin store screen: initData starts a MatrixAppStoreGetTask after a 300 ms delay, and
 * showPluginsInfo receives the resulting plugin list and binds it to the list view. After an
 * install request, listenAppInstallStatus starts a background thread that keeps polling the
 * router's install-status endpoint until a terminal code arrives, then shows a toast and reloads
 * the list. The polling thread and stopThread share the circleCheck flag, which ends the loop. A
 * successful install or uninstall sets a static flag that finish turns into a RESULT_OK result for
 * the calling screen.
 */
package com.gallarel.luyoubao;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.gallarel.luyoubao.adapter.AppStoreAdapter;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.PlugInInfo;
import com.gallarel.luyoubao.task.matrix.MatrixAppStoreGetTask;
import com.gallarel.luyoubao.util.CommonConsts;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class AppStoreActivity extends BasicActivity{
	private static final String TAG = "AppStoreActivity";
	private ListView appListView;
	private List<PlugInInfo> appList;
	private AppStoreAdapter adapter;
	private Dialog dialog;
	/**
	 * The polling thread started by listenAppInstallStatus; stopThread interrupts it and clears
	 * this reference.
	 */
	private Thread installStatusThread;
	/**
	 * Loop condition of the polling thread; it is cleared by stopThread and when a terminal status
	 * code arrives, so the loop ends after its current pass.
	 */
	private boolean circleCheck = true;
	/**
	 * Request code for the app detail screen; onActivityResult reloads the list only when the
	 * result comes back with this code.
	 */
	public final static int CALL_ME_WHEN_BACK_FROM_APP_DETAIL = 100;
	/**
	 * Static, so it is shared by every instance of this activity; it is set after an install or
	 * uninstall and consumed and reset in finish.
	 */
	private static boolean showRefreshDeviceDetailPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_store);
		init();
	}

	private void init() {
		initField();
		initData();
	}

	/**
	 * Also called again after each install or uninstall finishes, so the list is fetched anew
	 * rather than patched locally.
	 */
	private void initData() {
		MessageCenter.getInstance().postDelayed(new Runnable(){
			@Override
			public void run() {
				MatrixAppStoreGetTask task = new MatrixAppStoreGetTask(context);
				task.execute();		
			}
		},300);
		
	}

	private void initField() {
		appListView = (ListView)findViewById(R.id.app_list_view);
	}

	public void doBack(View v){
		finish();
	}

	/**
	 * A null or empty result leaves the current adapter and list in place; only a non-empty list
	 * replaces them.
	 */
	public void showPluginsInfo(List<PlugInInfo> result) {
		LogUtil.debug(TAG, "app information:" + result);
		if(result != null && !result.isEmpty()){
			appList = result;
			adapter = new AppStoreAdapter(context);
			adapter.setPiList(appList);
			appListView.setAdapter(adapter);
		}
	}

	/**
	 * The result must hold "code" and "id"; code 0 starts status polling for that id, while any
	 * other code or an empty map only shows the install-failure toast.
	 */
	public void listenAppInstallStatus(final Map<String, Object> result) {

		if(result != null && !result.isEmpty()){
			if(Integer.valueOf(result.get("code").toString()) != 0){
				CommonUtil.showCustomToast(context, false, getResources().getString(R.string.failure_plugin_install));
			}else{
				dialog = CommonUtil.showNormalLoading(context, getResources().getString(R.string.loading_plugin_install));
				circleCheck = true;
				// Each pass of the loop makes one GET request and stays in the loop until a listed
				// code clears circleCheck or stopThread runs.
				installStatusThread = new Thread(new Runnable(){
					public void run() {
						while(circleCheck){
							try{
								Map<String, String> headerMap = new HashMap<String, String>();
								headerMap.put("Cookie", CommonUtil.getCookie(context));
								// The id from the install result selects which install job the
								// router reports on, for example id 7 gives
								// ".../plugin_install_status?id=7" on the current router IP.
								String url = String.format("http://%s/api/plugin/plugin_install_status?id=%s", CommonUtil.getRouterIp(context), result.get("id"));
								Map<String, String> headerMap2 = new HashMap<String, String>();
								headerMap2.put("Cookie", CommonUtil.getCookie(context));
								String res = InternetUtil.doGet(context, url, headerMap2, null);
								if(res != null){
									JSONObject data = new JSONObject(res);
									if(data.has("code")){
										final int code = data.getInt("code");
										// The first group of codes ends polling with a failure
										// toast and the 0/10 group ends it with a success toast;
										// any other code falls to default and the next pass asks
										// again.
										switch(code){
										case -2:
										case -1:
										case 101:
										case 901:
										case 902:
										case 903:
										case 904:
										case 905:
										case 906:
											circleCheck = false;
											stopThread();
											MessageCenter.getInstance().post(new Runnable(){
												@Override
												public void run() {
													CommonUtil.dismissDialog(dialog);
													final Dialog d = CommonUtil.showCustomToast(context, false, CommonConsts.APP_INSTALL_STATUS.get(code));
													// The device detail page is flagged for refresh even
													// after a failed install, since both terminal
													// branches set it.
													updateShouldRefreshDeviceDetailPage(true);
													// The toast stays up for 1000 ms before it is
													// dismissed and the plugin list is reloaded.
													MessageCenter.getInstance().postDelayed(new Runnable(){
														@Override
														public void run() {
															CommonUtil.dismissDialog(d);
															initData();
														}
													},1000);
												}
											});
											break;
										case 0:
										case 10:
											circleCheck = false;
											stopThread();
											MessageCenter.getInstance().post(new Runnable(){
												@Override
												public void run() {
													CommonUtil.dismissDialog(dialog);
													final Dialog d = CommonUtil.showCustomToast(context, true, CommonConsts.APP_INSTALL_STATUS.get(code));
													updateShouldRefreshDeviceDetailPage(true);
													MessageCenter.getInstance().postDelayed(new Runnable(){
														@Override
														public void run() {
															CommonUtil.dismissDialog(d);
															initData();
														}
													},1000);
												}
											});
											break;
										default:
											break;
										}
									}
								}
								
							}catch(JSONException e){
								e.printStackTrace();
							}catch(NoneLoginException e){
								e.printStackTrace();
								// A login error triggers a silent re-login so that later passes
								// can send a valid cookie.
								CommonUtil.doSlenceLogin(context);
							}catch(ClientProtocolException e){
								e.printStackTrace();
							}catch(IOException | NoneWifiErrorException e){
								e.printStackTrace();
							}
						}
					}
				});
				installStatusThread.start();
			}
		}else{
			CommonUtil.showCustomToast(context, false, getResources().getString(R.string.failure_plugin_install));
		}
	}

	/**
	 * The refresh flag is reset before the result is set so that a later instance does not report
	 * the same change again; -1 is Activity.RESULT_OK.
	 */
	@Override
	public void finish() {
		stopThread();
		if(showRefreshDeviceDetailPage){
			showRefreshDeviceDetailPage = false;
			setResult(-1, new Intent());
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * circleCheck is always cleared, but the thread is interrupted and the reference dropped only
	 * when it is still alive and not already interrupted.
	 */
	private void stopThread() {
		try{
			circleCheck = false;
			if(installStatusThread != null && installStatusThread.isAlive() && !installStatusThread.isInterrupted()){
				installStatusThread.interrupt();
				installStatusThread = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * On code 0 the local plugin service for packageId is removed, the refresh flag is set, and
	 * the list reloads 1000 ms later; any other outcome shows the failure toast.
	 */
	public void listenAppUninstallStatus(Map<String, Object> result, String packageId) {
		if(result != null && !result.isEmpty()){
			if(Integer.valueOf(result.get("code").toString()) != 0){
				CommonUtil.showCustomToast(context, false, getResources().getString(R.string.failure_plugin_install));
			}else{
				final Dialog d = CommonUtil.showCustomToast(context, true, getResources().getString(R.string.sucess_plugin_delete));
				CommonUtil.deletePluginService(context, packageId);
				updateShouldRefreshDeviceDetailPage(true);
				MessageCenter.getInstance().postDelayed(new Runnable(){
					@Override
					public void run() {
						CommonUtil.dismissDialog(d);
						initData();
					}
				},1000);
			}
		}else{
			CommonUtil.showCustomToast(context, false, getResources().getString(R.string.failure_plugin_install));
		}
	}
	
	/**
	 * Reloads the store list only when the app detail screen returns RESULT_OK (-1) for request
	 * code 100.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.debug(TAG, String.format("requestCode:%d,resultCode:%d", requestCode,resultCode));
		if(requestCode == CALL_ME_WHEN_BACK_FROM_APP_DETAIL && resultCode == -1){
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the static flag that finish reads, so the value carries over to any instance.
	 */
	public void updateShouldRefreshDeviceDetailPage(boolean shouldrefesh) {
		AppStoreActivity.showRefreshDeviceDetailPage = shouldrefesh;
	}

}
