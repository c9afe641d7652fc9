/*
 * Shows one installed router plugin, taken from the AppInfo and router id in the launching intent,
 * and lets the user uninstall it, upgrade it or open its session screen. On layout, pageTask reads
 * the intent first and then starts background fetches; their results are applied through the
 * public checkNeedUpgrade and shouldShowSessionButton methods. After an upgrade request is
 * accepted, listenAppInstallStatus polls the router's install-status API on its own thread. The
 * volatile circleCheck flag stops that loop, and each result is posted as a MessageCenter message.
 * Successful uninstall or install sets shouldCallback, so finish returns RESULT_OK to the caller.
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

import com.gallarel.luyoubao.background.ConfigFetchThread;
import com.gallarel.luyoubao.background.MatrixInstallAppThread;
import com.gallarel.luyoubao.background.MatrixSingleAppGetThread;
import com.gallarel.luyoubao.db.ModouRouterServiceTable;
import com.gallarel.luyoubao.db.ModouServiceTable;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.AppInfo;
import com.gallarel.luyoubao.model.ModouRouterService;
import com.gallarel.luyoubao.model.ModouService;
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

@EActivity(R.layout.activity_installed_app_detail)
public class InstalledAppDetailActivity extends BasicActivity {
	/**
	 * Read from the "app" extra in showAppData; later steps dereference it, so it must be set
	 * before the background tasks start.
	 */
	private AppInfo info;
	private ModouService service;
	/**
	 * Loading dialog created by doUpgrade; the install-status steps dismiss it once an early
	 * failure or a final outcome is known.
	 */
	private Dialog dialog;
	/**
	 * Router id from the "router" extra, 0 when absent; used as the router key when a
	 * router-service row is inserted.
	 */
	private int router;
	/**
	 * Router-service row produced by initRouterService; opening the session and deleting after
	 * uninstall both need it set first.
	 */
	private ModouRouterService rs;

	private final static String TAG = "AppDetailActivity";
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

	@ViewById(R.id.btn_uninstall)
	LinearLayout btnUninstall;
	@ViewById(R.id.btn_upgrade)
	LinearLayout btnUpgrade;
	@ViewById(R.id.btn_open_session)
	LinearLayout btnOpenSession;

	/**
	 * Written on the main thread and read by the polling thread; volatile makes a false value
	 * visible to the loop on its next check.
	 */
	private volatile boolean circleCheck = true;
	private Thread installStatusThread;

	private final ImageCache IMAGE_CACHE = new ImageCache();
	private ImageMemoryCache.OnImageCallbackListener imageCallBack;
	/**
	 * Set only after a successful uninstall or install, so finish reports RESULT_OK and the caller
	 * reloads its list.
	 */
	private boolean shouldCallback = false;

	@Click(R.id.btn_back)
	void doBack() {
		finish();
	}

	@Click(R.id.btn_uninstall)
	void doUninstall() {
		CommonUtil.showUninstallAppAlert(context, info);
	}

	@Click(R.id.btn_upgrade)
	void doUpgrade() {
		LogUtil.debug(TAG, "doUpgrade");
		// Only the app name is posted; the loading dialog is kept in the field so the later
		// install-status steps can dismiss it.
		MatrixInstallAppThread task = new MatrixInstallAppThread(context);
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("name", info.getName());
		task.setPost(post);
		dialog = CommonUtil.showNormalLoading(context, "更新中");
		task.setDialog(dialog);
		task.start();
	}

	@Click(R.id.btn_open_session)
	void doOpenSession() {
		LogUtil.debug(TAG, "doOpenSession");
		try {
			// Runs synchronously so rs exists before the delayed launch reads it; any exception
			// here skips the launch and is only printed.
			initRouterService();
			MessageCenter.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 修改modify时间
					ModouRouterServiceTable.updateModifyTime(rs, System.currentTimeMillis());
					Intent intent = new Intent(context, PluginMainActivity_.class);
					intent.putExtra("rs", rs);
					intent.putExtra("package_id", info.getPackage_id());
					intent.putExtra("plugin_info", info);
					startActivity(intent);
				}
			}, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the app as a service and looks that service up again by package id to get its row
	 * id. It then inserts the router-service pairing for the current router. A null lookup result
	 * makes the getId call throw.
	 */
	private void initRouterService() {
		CommonUtil.addAppToService(info);
		service = ModouServiceTable.findByPackageId(info.getPackage_id());
		rs = ModouRouterServiceTable.insertRouterService(router, service.getId());
	}

	@Override
	public void finish() {
		// Clearing the flag first means a second finish call does not set the result again.
		if (shouldCallback) {
			shouldCallback = false;
			setResult(RESULT_OK, new Intent());
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag ends the polling loop after its current pass; the interrupt cuts short
		// a sleep in progress, which the loop catches before rechecking the flag.
		circleCheck = false;
		if (installStatusThread != null) {
			installStatusThread.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Order matters: showAppData fills info from the intent, and both background tasks read info's
	 * name or package id, so they would fail if started first.
	 */
	@AfterViews
	void pageTask() {
		CommonUtil.setStatusBarTintColor(this);
		showAppData();
		appUpgradeTask();
		appSessionTask();
	}

	private void appUpgradeTask() {
		LogUtil.debug(TAG, "appUpgradeTask");
		MatrixSingleAppGetThread task = new MatrixSingleAppGetThread(context);
		task.setAppname(info.getName());
		task.start();
	}

	private void appSessionTask() {
		LogUtil.debug(TAG, "appSessionTask");
		ConfigFetchThread task = new ConfigFetchThread(context);
		task.setPackageId(info.getPackage_id());
		task.start();
	}

	private void showAppData() {
		try {

			// The listener is registered before setAppIcon can ask the cache for a remote icon, so
			// it is in place when that load finishes.
			initImageCallBack();
			final Intent intent = getIntent();
			info = (AppInfo) intent.getSerializableExtra("app");
			router = intent.getIntExtra("router", 0);

			setAppIcon();
			appName.setText(TextUtils.isEmpty(info.getDisplay_name()) ? info.getName() : info.getDisplay_name());
			appVersion.setText(String.format("版本：%s", info.getVersion()));
			// The size is divided by 1024 with integer division, so "2048" gives 2 and "1500"
			// gives 1. An empty size gives 0. A non-numeric size throws, and the fields below are
			// left unset.
			appSize.setText(String.format("大小：%s",
			        CommonUtil.formatSizeUnit((TextUtils.isEmpty(info.getSize()) ? 0 : (Integer.valueOf(info
			                .getSize().toString()) / 1024)))));

			appDesc.setText(info.getDescription());

			appAuthor.setText(info.getAuthor());
			appAuthor1.setText(info.getAuthor());
			appHomepage.setText(info.getHomepage());
			appEmail.setText(info.getAuthor_mail());

			btnUninstall.setVisibility(info.isIs_sys_app() ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setAppIcon() {
		// Tries the icon saved on the SD card first, then the default icon when there is no URL,
		// and only otherwise loads the URL through IMAGE_CACHE.
		Drawable icon_drawable = CommonUtil.getImageCacheFromSdcard(context, info);
		if (icon_drawable == null) {
			if (TextUtils.isEmpty(info.getIcon_url())) {
				appIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.app_icon_default));
			} else {
				IMAGE_CACHE.get(info.getIcon_url(), appIcon);
			}
		} else {
			appIcon.setImageDrawable(icon_drawable);
		}
	}

	private void initImageCallBack() {
		imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {
			@Override
			public void onPreGet(String imageUrl, View view) {
			}

			@Override
			public void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache) {
				if (view != null && loadedImage != null) {
					if (view instanceof ImageView) {
						// Saving here lets setAppIcon find the icon on the SD card next time
						// instead of loading the URL again.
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
			public void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason) {
				LogUtil.debug(TAG, new StringBuilder(128).append("get image ").append(imageUrl).append(" error")
				        .toString());
				// A failed load falls back to the same default icon used when no URL exists.
				if (view != null) {
					try {
						if (view instanceof ImageView) {
							((ImageView) view).setImageDrawable(context.getResources().getDrawable(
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

	public void listenAppUninstallStatus(Map<String, Object> response) {
		// A null or empty response is ignored without any message.
		if (response == null || response.isEmpty()) {
		} else {
			try {
				// The code is compared as text, so an Integer 0 and the string "0" both count as
				// success.
				String code = (String) response.get("code").toString();
				if ("0".equals(code)) {
					final Dialog dialog = CommonUtil.showCustomToast(context, true, "卸载成功");
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// initRouterService inserts the router-service row so that rs is set
							// for deleteService, even when the session screen was never opened.
							initRouterService();
							CommonUtil.deleteService(rs);
							// Deletion, the result flag and finish all wait until the toast
							// closes, and the caller then reloads without the removed app.
							shouldCallback = true;
							finish();
						}
					});
				} else {
					CommonUtil.showCustomToast(context, false, (String) response.get("msg").toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void checkNeedUpgrade(AppInfo temp) {
		if (temp != null) {
			try {
				// Compares the installed info with the freshly fetched temp; a null temp leaves
				// the button in its current state.
				btnUpgrade.setVisibility(CommonUtil.appNeedUpgrade(info, temp) ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void shouldShowSessionButton(Map<String, Object> response) {
		// Any non-null response shows the session button; a null one leaves it unchanged.
		if (response != null) {
			try {
				btnOpenSession.setVisibility(response == null ? View.GONE : View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void listenAppInstallStatus(final Map<String, Object> response) {
		// A null or empty response, or a non-zero code, is an immediate failure: the upgrade
		// dialog is dismissed and a failure toast is shown without any polling.
		if (response == null || response.isEmpty()) {
			CommonUtil.sendDismissDialogMessage(dialog);
			CommonUtil.showCustomToast(context, false, getResources().getString(R.string.failure_plugin_install));
		} else {
			if (Integer.valueOf(response.get("code").toString()) != 0) {
				CommonUtil.sendDismissDialogMessage(dialog);
				CommonUtil.showCustomToast(context, false, getResources().getString(R.string.failure_plugin_install));
			} else {
				// Reset to true so a flag left false by an earlier install does not end the new
				// loop at once.
				circleCheck = true;
				// One status map is shared by every poll and handed to each step message; each
				// poll overwrites its code and msg.
				final Map<String, Object> status = new HashMap<String, Object>();
				// poll the router for the install status until a final code arrives
				installStatusThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Each pass requests the status for the id from the install response,
						// sending the stored cookie to the router IP. A pass with no result or no
						// code just sleeps 50 ms and tries again.
						while (circleCheck) {
							try {
								Map<String, String> headers = new HashMap<String, String>();
								headers.put("Cookie", CommonUtil.getCookie(context));
								final String URL = String.format("http://%s/api/plugin/plugin_install_status?id=%s",
								        CommonUtil.getRouterIp(context), response.get("id"));
								Map<String, String> params = new HashMap<String, String>();
								params.put("Cookie", CommonUtil.getCookie(context));
								String result = InternetUtil.doGet(context, URL, params, null);
								if (result != null) {
									JSONObject data = new JSONObject(result);
									if (data.has("code")) {
										int code = data.getInt("code");
										LogUtil.debug(TAG, "install code:" + code + ",msg:" + data.getString("msg"));
										status.put("code", code);
										status.put("msg", data.getString("msg"));
										// Code 0 ends polling as success, and each listed code
										// ends it as failure; any other code is posted as an
										// in-progress step with state -1, and polling continues.
										switch (code) {
										case 0:
											sucessfullyInstalled(status);
											break;
										case -1:
										case -2:
										case 101:
										case 901:
										case 902:
										case 903:
										case 904:
										case 905:
										case 906:
										case 907:
										case 908:
										case 10:
											installedFailure(status);
											break;
										default:
											listenStep(status, -1);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NoneLoginException e) {
								e.printStackTrace();
								// A login error triggers a silent login and the loop keeps
								// polling; the other caught errors are only printed.
								CommonUtil.doSlenceLogin(context);
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (NoneWifiErrorException e) {
								e.printStackTrace();
							} finally {
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
				installStatusThread.start();
			}
		}
	}

	/**
	 * Packs the state (-1 in progress, 0 failure, 1 success), the status map and the context into
	 * a message with what 2018. The message is placed at the front of the MessageCenter queue,
	 * ahead of messages already waiting.
	 */
	private void listenStep(Map<String, Object> data, int installed) {
		try {
			Message msg = MessageCenter.getInstance().obtainMessage();
			msg.what = 2018;
			Map<String, Object> temp = new HashMap<String, Object>();
			temp.put("state", installed);
			temp.put("data", data);
			temp.put("context", context);
			msg.obj = temp;
			MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing the flag before posting stops the loop, so no further step follows a final one.
	 */
	private void installedFailure(Map<String, Object> data) {
		circleCheck = false;
		listenStep(data, 0);
	}

	private void sucessfullyInstalled(Map<String, Object> data) {
		circleCheck = false;
		listenStep(data, 1);
	}

	/**
	 * Dismisses the loading dialog from doUpgrade and shows a success toast. Only when that toast
	 * closes is the upgrade button hidden, the app re-registered as a service, the result flag set
	 * and the screen finished.
	 */
	public void refreshInstallSuccessStep() {
		CommonUtil.sendDismissDialogMessage(dialog);
		final Dialog dialog = CommonUtil.showCustomToast(context, true, "安装成功");
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				btnUpgrade.setVisibility(View.GONE);
				shouldCallback = true;
				CommonUtil.addAppToService(info);
				finish();
			}
		});
	}

	/**
	 * Shows the msg that the polling thread stored in the status map for the failing code.
	 */
	public void refreshInstallFailureStep(Map<String, Object> status) {
		CommonUtil.sendDismissDialogMessage(dialog);
		CommonUtil.showCustomToast(context, false, (String) status.get("msg").toString());
	}
}
