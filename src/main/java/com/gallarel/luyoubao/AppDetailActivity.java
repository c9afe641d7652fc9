/*
 * Shows the details of one app passed in the launching intent and lets the user install it on the
 * selected router. The download button starts a background install thread that sends the app name.
 * listenAppInstallStatus takes that request's response and, when its code is 0, starts a thread
 * that polls the router's install-status endpoint. Each poll result is posted to MessageCenter
 * with a state of -1 (in progress), 0 (failure) or 1 (success). The public refresh and
 * afterCheckAppConfig methods then dismiss the dialog, show the result, run the post-install
 * config check and finish the screen. The volatile circleCheck flag and the dialog field are
 * shared between the UI and the polling thread.
 */
package com.gallarel.luyoubao;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageMemoryCache;

import com.gallarel.luyoubao.background.CheckAppConfigAfterInstallThread;
import com.gallarel.luyoubao.background.MatrixInstallAppThread;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.AppInfo;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_app_detail)
public class AppDetailActivity extends BasicActivity {

	@ViewById(R.id.app_icon)
	ImageView appIcon;

	@ViewById(R.id.app_name)
	TextView appName;

	@ViewById(R.id.app_version)
	TextView appVersion;

	@ViewById(R.id.app_size)
	TextView appSize;

	@ViewById(R.id.app_desc)
	TextView appDesc;

	@ViewById(R.id.app_author)
	TextView appAuthor;

	@ViewById(R.id.app_author_1)
	TextView appAuthor1;

	@ViewById(R.id.app_homepage)
	TextView appHomepage;

	@ViewById(R.id.app_email)
	TextView appEmail;

	@ViewById(R.id.btn_download)
	LinearLayout btnDownload;

	@ViewById(R.id.btn_download_body)
	TextView btnDownloadBody;

	private final static String TAG = "AppDetailActivity";

	private AppInfo info;

	/**
	 * Per-screen image loader. It must have its listener set, in initImageCallBack, before
	 * setAppIcon asks it for the icon; otherwise the loaded bitmap is never saved or rounded.
	 */
	private final ImageCache IMAGE_CACHE = new ImageCache();

	private ImageMemoryCache.OnImageCallbackListener imageCallBack;

	/**
	 * The polling thread started by listenAppInstallStatus; onDestroy interrupts it so a pending
	 * sleep ends at once.
	 */
	private Thread installStatusThread;

	/**
	 * Router id from the intent, defaulting to 0. It is used to look up the router row and passed
	 * to initRouterService after a successful install.
	 */
	private int router;
	
	/**
	 * Set only when the success toast is dismissed; finish reads it to decide whether to report
	 * RESULT_OK.
	 */
	private boolean shouldCallback = false;

	/**
	 * Volatile because the polling loop reads it while the UI thread (onDestroy) and the polling
	 * thread itself (the success and failure handlers) clear it.
	 */
	private volatile boolean circleCheck = true;

	/**
	 * The loading dialog from doDownload; every outcome dismisses it through
	 * sendDismissDialogMessage.
	 */
	private Dialog dialog;
	@Click(R.id.app_back)
	void doBack() {
		finish();
	}

	@Click(R.id.btn_download)
	void doDownload() {
		LogUtil.debug(TAG, "doDownload");
		// Relies on info having been set by showData; only the app name is posted.
		MatrixInstallAppThread plugin = new MatrixInstallAppThread(context);
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("name", info.getName());
		plugin.setPost(post);
		dialog = CommonUtil.showNormalLoading(context, "安装中");
		plugin.setDialog(dialog);
		plugin.start();
	}
	
	@Override
	public void finish() {
		// The flag is cleared before reporting, so a second finish call does not report RESULT_OK
		// again. Without a successful install the result is left at its default.
		if (shouldCallback){
			shouldCallback = false;
			setResult(RESULT_OK, new Intent());
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag stops the loop at its next check, and the interrupt makes the sleep
		// handler return at once.
		circleCheck = false;
		if (installStatusThread != null) {
			installStatusThread.interrupt();
		}
		super.onDestroy();
	}

	@AfterViews
	void showData() {
		try{
			CommonUtil.setStatusBarTintColor(this);
			// Registers the image listener before setAppIcon may start a network fetch.
			initImageCallBack();
			Intent intent = getIntent();
			// If the "app" extra is missing, the next use of info throws, and the catch below
			// leaves the rest of the screen unfilled.
			info = (AppInfo) intent.getSerializableExtra("app");
			router = intent.getIntExtra("router", 0);
			setAppIcon();
			appName.setText(TextUtils.isEmpty(info.getDisplay_name()) ? info
					.getName() : info.getDisplay_name());
			appVersion.setText(String.format("版本：%s", info.getVersion()));
			int size = 0;
			if (!TextUtils.isEmpty(info.getSize())){
				// The size string is parsed as an int and integer-divided by 1024, so "204800"
				// gives 200, which is passed to formatSizeUnit. Non-numeric text throws and skips
				// every field set after this point.
				size = Integer.valueOf(info.getSize().toString()) / 1024;
			}
			appSize.setText(String.format("大小：%s", CommonUtil.formatSizeUnit(size)));
			appDesc.setText(info.getDescription());
			appAuthor.setText(info.getAuthor());
			appAuthor1.setText(info.getAuthor());
			appHomepage.setText(info.getHomepage());
			appEmail.setText(info.getAuthor_mail());
			// The install button is shown only for apps whose id is empty.
			btnDownload.setVisibility(TextUtils.isEmpty(info.getId()) ? View.VISIBLE : View.GONE);
			
			ModouRouter mr = ModouRouterTable.findById(router);
			// A router that is not stored, or whose state is 0, leaves the button visible but
			// disabled with the grey background.
			if (mr == null || mr.getState() == 0){
				btnDownload.setEnabled(false);
				btnDownloadBody.setBackgroundResource(R.drawable.app_download_disabled_bg);
			} else {
				btnDownload.setEnabled(true);
				btnDownloadBody.setBackgroundResource(R.drawable.app_download_bg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Tries the SD-card copy first. With no copy and no URL it shows the default icon. Otherwise
	 * it fetches asynchronously, and the callback sets the image.
	 */
	private void setAppIcon() {
		Drawable icon = CommonUtil.getImageCacheFromSdcard(context, info);
		if (icon == null) {
			if (TextUtils.isEmpty(info.getIcon_url())) {
				/**
				 * 无网络，无sdcard图标
				 */
				appIcon.setImageDrawable(context.getResources().getDrawable(
						R.mipmap.app_icon_default));
			} else {
				IMAGE_CACHE.get(info.getIcon_url(), appIcon);
			}
		} else {
			appIcon.setImageDrawable(icon);
		}
	}

	private void initImageCallBack() {
		imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {

			@Override
			public void onPreGet(String imageUrl, View view) {
			}

			@Override
			public void onGetSuccess(String imageUrl, Bitmap loadedImage,
					View view, boolean isInCache) {
				if (view != null && loadedImage != null) {
					if (view instanceof ImageView) {
						// Saves the bitmap so the next visit finds it in setAppIcon's SD-card
						// lookup, then shows a rounded copy.
						CommonUtil.saveImageCacheToSdcard(info, loadedImage);
						ImageView imageView = (ImageView) view;
						imageView.setImageDrawable(CommonUtil.getRoundImage(context, loadedImage));
					}
				}
			}

			@Override
			public void onGetNotInCache(String imageUrl, View view) {
			}

			@Override
			public void onGetFailed(String imageUrl, Bitmap loadedImage,
					View view, FailedReason failedReason) {
				LogUtil.debug(
						TAG,
						new StringBuilder(128).append("get image ")
								.append(imageUrl).append(" error").toString());
				// On a failed fetch the default icon replaces whatever the view showed.
				if (view != null) {
					try {
						if (view instanceof ImageView) {
							((ImageView) view).setImageDrawable(context
									.getResources().getDrawable(
											R.mipmap.app_icon_default));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		IMAGE_CACHE.setOnImageCallbackListener(imageCallBack);
	}

	public void listenAppInstallStatus(Map<String, Object> data) {
		// A null or empty response, or a nonzero "code", ends the install at once with a failure
		// toast; only code 0 starts polling.
		if (data != null && !data.isEmpty()){
			if (Integer.valueOf(data.get("code").toString()).intValue() != 0){
				CommonUtil.sendDismissDialogMessage(dialog);
				CommonUtil.showCustomToast(context, false, getResources().getString(R.string.failure_plugin_install));
				return;
			} else {
				// 轮询状态并通知安装结果
				circleCheck = true;
				// One map holds the latest "code" and "msg"; each poll overwrites both keys before
				// the map is passed on.
				final Map<String, Object> infos = new HashMap<String, Object>();
				installStatusThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// The loop stops when a success or listed failure code clears
						// circleCheck, or when the screen is destroyed; any other code or a
						// network error keeps it polling.
						while (circleCheck) {
							try {
								Map<String, String> header = new HashMap<String, String>();
								header.put("Cookie", CommonUtil.getCookie(context));
								// The status URL combines the current router IP with the "id" from
								// the install response.
								String url = String.format("http://%s/api/plugin/plugin_install_status?id=%s", CommonUtil.getRouterIp(context), data.get("id"));
								Map<String, String> headers = new HashMap<String, String>();
								headers.put("Cookie", CommonUtil.getCookie(context));
								String json = InternetUtil.doGet(context, url,
										headers, null);
								// A null response posts nothing and simply waits for the next
								// poll.
								if (json != null) {
									JSONObject singleObj = new JSONObject(json);
									if (singleObj.has("code")) {
										int code = singleObj.getInt("code");
										LogUtil.debug(TAG, "install code:" + code + ",msg:" + singleObj.getString("msg"));
										infos.put("code", code);
										infos.put("msg", singleObj.getString("msg"));
										// The listed codes end polling as a failure and 0 ends it
										// as a success. Any other code is reported with state -1
										// and the loop keeps going.
										switch (code) {
										case -2:
										case -1:
										case 10:
										case 101:
										case 901:
										case 902:
										case 903:
										case 904:
										case 905:
										case 906:
										case 907:
										case 908:
											installedFailure(infos);
											break;
										case 0: // 返回0 安装成功！
											sucessfullyInstalled(infos);
											break;
										default:
											listenStep(infos, -1);
											break;
										}
									}
								}
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NoneLoginException e) {
                                e.printStackTrace();
                                // After a login error the loop tries a silent login, and the next
                                // poll retries with the refreshed cookie.
                                CommonUtil.doSlenceLogin(context);//重新登陆
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (NoneWifiErrorException e) {
                                e.printStackTrace();
                            }finally {
								try {
									// Polls every 50 ms. An interrupt, sent by onDestroy, restores
									// the interrupt flag and ends the thread.
									Thread.sleep(50); //轮询间隔
								} catch (InterruptedException e) {
									e.printStackTrace();
									Thread.currentThread().interrupt();
									return;
								}
							}
						}
					}
				});
				installStatusThread.start();
			}
		} else {
			CommonUtil.sendDismissDialogMessage(dialog);
			CommonUtil.showCustomToast(context, false, getResources().getString(R.string.failure_plugin_install));
		}
	}

	/**
	 * Wraps the state (-1, 0 or 1), the status map and the context in a message with what 2018. It
	 * sends the message to the front of MessageCenter's queue, so it is handled before messages
	 * already waiting.
	 */
	private void listenStep(Map<String, Object> data1, int state) {
		try {
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2018;
			Map<String, Object> mapData = new HashMap<String, Object>();
			mapData.put("state", state);
			mapData.put("data", data1);
			mapData.put("context", context);
			msg.obj = mapData;
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void installedFailure(Map<String, Object> data) {
		// Dismisses the dialog and stops the loop before posting state 0, so no further polls
		// follow the failure.
		CommonUtil.sendDismissDialogMessage(dialog);
		circleCheck = false;
		listenStep(data, 0);
	}

	private void sucessfullyInstalled(Map<String, Object> data) {
		// Same order as installedFailure, but it posts state 1.
		CommonUtil.sendDismissDialogMessage(dialog);
		circleCheck = false;
		listenStep(data, 1);
	}
	
	// 总过程成功必回调函数
	public void refreshInstallSuccessStep(){
		// Dismisses the install dialog. The toast dialog declared below shadows the field, so the
		// field still refers to the install dialog.
		CommonUtil.sendDismissDialogMessage(dialog);
		Dialog dialog = CommonUtil.showCustomToast(context, true, "安装成功");
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Marks the screen to report RESULT_OK, then starts the config check for this
				// app's package id under a new loading dialog.
				shouldCallback = true;
				//开始检测初始化插件
				CheckAppConfigAfterInstallThread caait = new CheckAppConfigAfterInstallThread(context);
				caait.setDialog(CommonUtil.showNormalLoading(context, "应用初始化中"));
				caait.setPackageId(info.getPackage_id());
				caait.start();
			}
		});
	}
	
	// 总过程失败必回调函数
	public void refreshInstallFailureStep(Map<String, Object> data){
		CommonUtil.sendDismissDialogMessage(dialog);
		// Expects "msg" in data, which the polling loop always fills before reporting a failure.
		CommonUtil.showCustomToast(context, false, data.get("msg").toString());
	}
	
	// 轮询初始化插件后调用的方法
	public void afterCheckAppConfig(boolean isNeedRefresh){
		// The router service is refreshed only when the check asks for it. The screen finishes
		// either way, reporting RESULT_OK if shouldCallback was set.
		if (isNeedRefresh){
			// 执行插件刷新行为
			CommonUtil.initRouterService(router, info);
		}
		finish();
	}
}
