/*
 * Walks the user through checking for, downloading and installing a newer router firmware,
 * swapping one stage layout at a time into contentContainer. On each resume it fetches the current
 * version; updateVersionTip stores it and starts the latest-version check. afterOpVersionCheck
 * compares the two versions and, when the helper reports a newer one, saves it in newVersionMap
 * and asks for the router's upgrade stage. refreshUpgradeStatus and updateUpgradeStatus map stages
 * 0–4 to layouts. While downloading or upgrading, a background thread repeatedly posts status to
 * MessageCenter, and finish stops those threads through the shared isDownloading and isUpgrading
 * flags.
 */
package com.gallarel.luyoubao;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallarel.luyoubao.background.MatrixOpStartUpgradeTask;
import com.gallarel.luyoubao.background.MatrixOpUpgradeStatusTask;
import com.gallarel.luyoubao.background.MatrixOpVersionCheckTask;
import com.gallarel.luyoubao.background.MatrixVersionGetThread;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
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

public class OPVersionManagementActivity extends BasicActivity {

	private static final String TAG = "OPVersionManagementActivity";
	private TextView versionTip;
	/**
	 * Holds the latest-version result; it is null until afterOpVersionCheck finds a newer version,
	 * and the layouts, tasks and status requests read its "version" and "releasenote" keys.
	 */
	private Map<String, Object> newVersionMap;
	private TextView releaseNote;
	private LinearLayout releaseNoteLayout;
	private LinearLayout contentContainer;
	private String currentVersion;
	private TextView downloadVersionTip;
	private ProgressBar downloadProgress;
	private TextView downloadProgressTip;
	private TextView downloadStep;
	private ProgressBar upgradeProgress;
	private TextView upgradeProgressTip;
	private TextView upgradeStep;
	private TextView upgradeVersionTip;
	
	/**
	 * Loop conditions for the two polling threads; clearing a flag ends its loop at the next
	 * check.
	 */
	private boolean isDownloading = false;
	private boolean isUpgrading = false;
	private Thread downloadThread;
	private Thread upgradeThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_op_upgrade);
		
		// initField must run before setDefaultContentContainerChild, which uses contentContainer
		// and releaseNoteLayout.
		init();
	}

	private void init() { 
		CommonUtil.setStatusBarTintColor(this);
		initField();
		setDefaultContentContainerChild();
	}

	private void setDefaultContentContainerChild() {
		addVersionCheckLayoutToContentContainer();
	}

	private void addVersionCheckLayoutToContentContainer() {
		// The container holds only one stage layout, so the old one is removed before the next is
		// added.
		if (contentContainer.getChildCount() > 0) {
			contentContainer.removeAllViews();
		}
		View versionCheckLayout = LayoutInflater.from(context).inflate(
				R.layout.op_version_check_part, null);
		contentContainer.addView(versionCheckLayout);
		hideReleaseNoteLayout();
	}

	private void initData() {
		// loading current version info
		startCurrentVersionTask();
	}
	
	private void startUpgradeStatusTask() {
		
		MatrixOpUpgradeStatusTask task = new MatrixOpUpgradeStatusTask(context);
		Map<String, String> params = new HashMap<String, String>();
		// Requires newVersionMap to be set, which afterOpVersionCheck does just before calling
		// this.
		params.put("version", newVersionMap.get("version").toString());
		task.setParams(params);
		task.execute();
	}

	/**
	 * start background task to check current version
	 */
	public void startCurrentVersionTask() {
		MatrixVersionGetThread task = new MatrixVersionGetThread(context);
		task.start();
	}

	/**
	 * init Field
	 */
	private void initField() {
		versionTip = (TextView) findViewById(R.id.version_tip);
		contentContainer = (LinearLayout) findViewById(R.id.content_container);
		releaseNote = (TextView) findViewById(R.id.release_note);
		releaseNoteLayout = (LinearLayout) findViewById(R.id.release_note_layout);
	}

	/**
	 * update version info and start Op version check Task
	 */
	public void updateVersionTip(String result) {
		// Kept for afterOpVersionCheck, which compares it with the latest version; the check is
		// started only after this assignment.
		currentVersion = result;
		versionTip.setText(String.format(getResources().getString(
				R.string.current_rom_version), result));
		startOpGetLastestVersionTask();
	}

	public void doBack(View view) {
		finish();
	}

	public void refreshUpgradeStatus(Map<String, Object> result) {
		try {
			if (result != null && !result.isEmpty()) {
				// Both values arrive as objects and are parsed from their string form. A missing
				// key throws inside the try block and is only printed, so the screen keeps its
				// current layout. Example: stage 4 with code 1 shows the error layout.
				int code = Integer.valueOf(result.get("code").toString());
				int stage = Integer.valueOf(result.get("stage").toString());
				switch (stage) {
				case 0:
					// has new version
					showHasNewVersionLayout();

					break;
				case 1:
					// new firmware file is downloading
					showDownloadingLayout();
					break;
				case 2:
					// md5 check of the downloaded file
					showMd5CheckLayout();
					break;
				case 3:
					// waiting for / running the upgrade
					showUpgradeLayout();
					break;
				case 4:
					// upgrade finished: code 0 success, 1 failure
					if (code == 0) {
						// The upgrade layout is inflated first because romUpgradingCompleted
						// writes to its progress views. showUpgradeLayout also starts polling by
						// setting isUpgrading, which romUpgradingCompleted then clears.
						showUpgradeLayout();
						romUpgradingCompleted();
					}else if (code == 1) {
						showRomUpgradeErrorLayout();
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showRomUpgradeErrorLayout() {
		// Clearing the flag stops the upgrade polling thread while the retry layout is shown.
		isUpgrading = false;
		if (contentContainer.getChildCount() > 0) {
			contentContainer.removeAllViews();
		}
		View errorLayout = LayoutInflater.from(context).inflate(
				R.layout.op_rom_upgrade_error_part, null);
		
		contentContainer.addView(errorLayout);
		showReleaseNoteLayout();
	}

	private void showAlreadyLastestLayout() {
		if (contentContainer.getChildCount() > 0) {
			contentContainer.removeAllViews();
		}
		View alreadyLastestLayout = LayoutInflater.from(context).inflate(
				R.layout.op_already_the_latest_part, null);
		contentContainer.addView(alreadyLastestLayout);
		hideReleaseNoteLayout();
	}

	private void showHasNewVersionLayout() {
		try {
			if (contentContainer.getChildCount() > 0) {
				contentContainer.removeAllViews();
			}
			View hasNewVersionLayout = LayoutInflater.from(context).inflate(
					R.layout.op_find_new_version_part, null);
			TextView newVersionInfo = (TextView) hasNewVersionLayout
					.findViewById(R.id.new_version_info);
			// The text reads "new firmware version %s detected".
			newVersionInfo.setText(String.format("检测到新固件版本 %s", newVersionMap
					.get("version").toString()));
			contentContainer.addView(hasNewVersionLayout);
			showReleaseNoteLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDownloadingLayout() {
		try {
			if (contentContainer.getChildCount() > 0) {
				contentContainer.removeAllViews();
			}
			View downloadingLayout = LayoutInflater.from(context).inflate(
					R.layout.op_download_part, null);
			downloadVersionTip = (TextView) downloadingLayout
					.findViewById(R.id.download_version_tip);
			downloadProgress = (ProgressBar) downloadingLayout
					.findViewById(R.id.loading_download_progress);
			downloadStep = (TextView) downloadingLayout
					.findViewById(R.id.download_step);
			// The step label starts hidden; updateUpgradeStatus only changes its text.
			downloadStep.setVisibility(View.GONE);
			downloadProgressTip = (TextView) downloadingLayout
					.findViewById(R.id.download_progress_tip);
			downloadVersionTip.setText(String.format("正在下载新固件版本 %s",
					newVersionMap.get("version")));
			downloadProgress.setProgress(0);
			contentContainer.addView(downloadingLayout);
			showReleaseNoteLayout();
			
			// The flag must be true before the polling thread starts, or its loop exits at once.
			isDownloading = true;
			refreshRomDownloadStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showMd5CheckLayout() {
		try {
			if (contentContainer.getChildCount() > 0) {
				contentContainer.removeAllViews();
			}
			View md5CheckLayout = LayoutInflater.from(context).inflate(
					R.layout.op_md5_part, null);
			TextView md5CheckVersionTip = (TextView) md5CheckLayout
					.findViewById(R.id.md5_check_version_tip);
			ProgressBar md5CheckProgress = (ProgressBar) md5CheckLayout
					.findViewById(R.id.loading_progress);
			md5CheckVersionTip.setText(String.format("新固件版本 %s 已下载完成",
					newVersionMap.get("version")));
			// The download is finished at this stage, so the bar is shown full.
			md5CheckProgress.setProgress(100);
			contentContainer.addView(md5CheckLayout);
			showReleaseNoteLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showUpgradeLayout() {
		try {
			if (contentContainer.getChildCount() > 0) {
				contentContainer.removeAllViews();
			}
			View upgradeLayout = LayoutInflater.from(context).inflate(
					R.layout.op_upgrade_part, null);

			upgradeVersionTip = (TextView) upgradeLayout
					.findViewById(R.id.upgrade_version_tip);
			upgradeVersionTip.setText(String.format("新固件版本 %s 已下载完成",
					newVersionMap.get("version")));

			upgradeProgress = (ProgressBar) upgradeLayout
					.findViewById(R.id.loading_upgrade_progress);
			upgradeStep = (TextView) upgradeLayout
					.findViewById(R.id.upgrade_step);
			upgradeStep.setVisibility(View.GONE);
			upgradeProgressTip = (TextView) upgradeLayout
					.findViewById(R.id.upgrade_progress_tip);
			contentContainer.addView(upgradeLayout);
			showReleaseNoteLayout();
			
			// Set before refreshRomUpgradeStatus so the new thread's loop runs.
			isUpgrading = true;
			refreshRomUpgradeStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * start OP version check task
	 */
	private void startOpGetLastestVersionTask() {
		MatrixOpVersionCheckTask task = new MatrixOpVersionCheckTask(context);
		task.execute();
	}

	/**
	 * method will be called after OP check version task to determine whether
	 * function operation
	 */
	public void afterOpVersionCheck(Map<String, Object> result) {
		try {
			if (result != null && !result.isEmpty()) {
				// A missing "version" key throws and is caught below, leaving the version-check
				// layout in place.
				String latestVersion = result.get("version").toString();
				// If the helper returns true for (currentVersion, latestVersion), the result
				// becomes newVersionMap and the router's upgrade stage is fetched; otherwise the
				// already-latest layout is shown.
				if (CommonUtil.versionSmallerThanComparedVersion(
						currentVersion, latestVersion)) {
					// has new version
					newVersionMap = result;
					startUpgradeStatusTask();
				} else {
					// already the latest
					showAlreadyLastestLayout();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showReleaseNoteLayout() {
		try {
			// The text is loaded only when the layout goes from hidden to visible.
			// hideReleaseNoteLayout clears it, so the next show reloads it.
			if (releaseNoteLayout.getVisibility() != View.VISIBLE) {
				releaseNoteLayout.setVisibility(View.VISIBLE);
				releaseNote.setText(newVersionMap.get("releasenote").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideReleaseNoteLayout() {
		if (releaseNoteLayout.getVisibility() == View.VISIBLE) {
			releaseNoteLayout.setVisibility(View.GONE);
			releaseNote.setText("");
		}
	}

	public void upgradeNow(View view) {
		LogUtil.debug(TAG, "upgradeNow");
		startUpgrade();
	}

	public void doRetry(View view) {
		LogUtil.debug(TAG, "doRetry");
		startUpgrade();
	}

	private void startUpgrade() {
		try {
			MatrixOpStartUpgradeTask task = new MatrixOpStartUpgradeTask(
					context);
			task.setVersion(newVersionMap.get("version").toString());
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void afterStartUpgrade(Map<String, Object> result) {
		try {
			// Codes 0 and 1 both move on to the downloading layout, code 2 shows a storage-space
			// toast, and any other code is ignored. A null result throws and is only printed.
			int code = Integer.valueOf(result.get("code").toString());
			switch (code) {
			case 0:
			case 1:
				showDownloadingLayout();
				break;
			case 2:
				// not enough storage space on the router
				CommonUtil.showCustomToast(context, false, "没有足够的存储空间");
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshRomDownloadStatus() {
		
		// a finished thread cannot be started again, so poll with a fresh one
		if (downloadThread == null || downloadThread.isInterrupted() || !downloadThread.isAlive()) {
			downloadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Requests are sent back to back, with no pause, for as long as isDownloading
					// stays true.
					while (isDownloading) {
						checkUpgradeStatus();
					}
				}
			});
			downloadThread.start();
		}
		
	}

	private void checkUpgradeStatus() {
		// The router address and session cookie come from CommonUtil, and the body names the
		// target version.
		String url = String.format("http://%s/api/system/upgrade_get_status",
				CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));

		try {
			JSONObject param = new JSONObject();
			param.put("version", newVersionMap.get("version").toString());
			String result = InternetUtil.doPost(context, url, headerMap, param);
			LogUtil.debug(TAG, "upgrade status:" + result);

			if (result != null) {
				JSONObject data = new JSONObject(result);
				int code = data.getInt("code");
				int stage = data.getInt("stage");
				// getInt throws JSONException if any key is missing; that is caught below, and no
				// message is sent.
				int percent = data.getInt("percent");

				Message msg = MessageCenter.getInstance().obtainMessage();
				// The handler that receives this message matches on code 2044 and reads the same
				// code, stage and percent keys that updateUpgradeStatus parses.
				msg.what = 2044;

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("context", context);
				params.put("stage", stage);
				params.put("percent", percent);
				params.put("code", code);
				msg.obj = params;
				// Posting to the front of the queue puts this status update ahead of messages
				// already waiting.
				MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (NoneWifiErrorException e) {
			e.printStackTrace();
			// Only the no-Wi-Fi failure is reported to the user; the other failures are just
			// printed, and the loop tries again.
			CommonUtil.nitifyNoWifi(context);
		} catch (NoneLoginException e) {
			e.printStackTrace();
		}
	}

	public void updateUpgradeStatus(Map<String, Object> params) {
		try {
			int code = Integer.parseInt(params.get("code").toString());
			int stage = Integer.parseInt(params.get("stage").toString());
			int percent = Integer.parseInt(params.get("percent").toString());

			// Example: stage 3 with percent 40 while isUpgrading is true sets the bar to 40 and
			// the tip to "40%". The tip reads the progress back from the bar, which clamps values
			// to its range.
			switch (stage) {
			case 1:
				// downloading
				downloadProgress.setProgress(percent);
				downloadStep.setText("正在下载中");
				downloadProgressTip.setText(downloadProgress.getProgress() + "%");
				break;
			case 2:
				// Each stage-2 update inflates the MD5 layout again.
				showMd5CheckLayout();
				break;
			case 3:
				// Ends the download poller. The first stage-3 update switches to the upgrade
				// layout, which starts the upgrade poller; later updates only move its bar.
				isDownloading = false;
				if (!isUpgrading) {
					showUpgradeLayout();
					break;
				}
				
				upgradeProgress.setProgress(percent);
				upgradeStep.setText("正在升级（刷机)");
				upgradeProgressTip.setText(upgradeProgress.getProgress() + "%");
				break;
			case 4:
				
				if (code == 0) {
					romUpgradingCompleted();
				}else if (code == 1) {
					showRomUpgradeErrorLayout();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void romUpgradingCompleted() {
		// Stops the upgrade poller before the bar is filled and the reboot prompt is shown.
		isUpgrading = false;
		upgradeProgress.setProgress(100);
		upgradeStep.setText("升级完成");
		upgradeProgressTip.setText("100%");
		showRebootAlert();
	}

	private void showRebootAlert() {
		CommonUtil.showRebootAlert(context);
	}

	private void refreshRomUpgradeStatus() {
		
		// a finished thread cannot be started again, so poll with a fresh one
		if (upgradeThread == null || upgradeThread.isInterrupted() || !upgradeThread.isAlive()) {
			upgradeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (isUpgrading) {
						
						checkUpgradeStatus();
						try {
							// A 100 ms pause between status requests; an interrupt from
							// closeStatusThread wakes the sleep, and the loop then sees the
							// cleared flag.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			upgradeThread.start();
		}
		
		
	}
	
	private void closeStatusThread(){
		// Flags are cleared first so both loops exit even if a thread is not sleeping when
		// interrupted.
		isDownloading = false;
		isUpgrading = false;
		try {
			if (downloadThread != null) {
				downloadThread.interrupt();
			}
			if (upgradeThread != null) {
				upgradeThread.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    public void finish() {
		// Stops both pollers before the activity closes; doBack also ends here.
		closeStatusThread();
		super.finish();
	}
	@Override
    protected void onResume() {
	    super.onResume();
	    // Every resume restarts the whole check from the current version, so returning to the
	    // screen refreshes the stage shown.
	    initData();
    }
}
