/*
 * Drives a router firmware upgrade screen: on each resume it fetches the running version, checks
 * for a newer one, asks for the upgrade status and then polls the router until the upgrade ends.
 * The public methods updateVersionTip, afterOpVersionCheck, refreshUpgradeStatus,
 * afterStartUpgrade and updateUpgradeStatus take results in from outside, and each picks one of
 * the show...Layout methods to redraw the status label, button, progress bar and release note.
 * newVersionMap is set only when a newer version is found, and it feeds the version string and
 * release note to every later step, so the check has to succeed before any upgrade call. The
 * isDownloading and isUpgrading flags keep the two polling threads running and are cleared to stop
 * them.
 */
package com.gallarel.luyoubao;

import android.os.Message;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_op_upgrade_2)
public class OPVersionManagementActivity2 extends BasicActivity {
    private final static String TAG = "OPVersionManagementActivity2";

    @ViewById(R.id.loading_version_check)
    ProgressBar checkLoading;

    @ViewById(R.id.error_msg)
    TextView errorMsg;

    @ViewById(R.id.error_layout)
    LinearLayout errorLayout;

    @ViewById(R.id.release_note)
    TextView releaseNote;

    @ViewById(R.id.status_button)
    LinearLayout statusButton;

    @ViewById(R.id.status_button_label)
    TextView statusButtonLabel;

    @ViewById(R.id.status_label)
    TextView statusLabel;

    @ViewById(R.id.loading_progress)
    ProgressBar progress;

    /**
     * Response of the latest-version check, kept only when it is newer than currentVersion and
     * read for its version and releasenote keys; it is null until then, and most readers catch the
     * resulting exception.
     */
    private Map<String, Object> newVersionMap;
    /**
     * Running firmware version, stored by updateVersionTip and compared against the checked
     * version.
     */
    private String currentVersion;
    /**
     * Keeps the download polling loop alive; set by showDownloadingLayout and cleared at stage 3
     * and by closeStatusThread.
     */
    private boolean isDownloading = false;
    /**
     * Keeps the upgrade polling loop alive and stops repeated stage 3 reports from rebuilding the
     * layout and starting another thread; cleared on completion, failure or close.
     */
    private boolean isUpgrading = false;
    /**
     * Held only so closeStatusThread can interrupt it.
     */
    private Thread downloadThread;
    private Thread upgradeThread;

    /**
     * Runs once the injected views are bound and only tints the status bar, because data loading
     * is left to onResume.
     */
    @AfterViews
    void init() {
        // 设置状态栏颜色
        CommonUtil.setStatusBarTintColor(this);
    }

    /**
     * Called from every onResume, so coming back to the screen re-runs the whole version chain.
     */
    private void initData() {
        startCurrentVersionTask();
    }

    private void startUpgradeStatusTask() {
        MatrixOpUpgradeStatusTask opUpgradeStatusTask = new MatrixOpUpgradeStatusTask(context);
        Map<String, String> params = new HashMap<>();
        // Sends the found version so the router reports the state of that particular upgrade.
        params.put("version", newVersionMap.get("version").toString());
        opUpgradeStatusTask.setParams(params);
        opUpgradeStatusTask.execute();
    }

    /** 获取当前系统版本任务 */
    public void startCurrentVersionTask() {
        MatrixVersionGetThread opThread = new MatrixVersionGetThread(context);
        opThread.start();
    }
    /** 系统版本信息 */
    public void updateVersionTip(String version) {
        currentVersion = version;
        // currentVersion must be stored before the latest-version check starts, because
        // afterOpVersionCheck compares against it.
        statusLabel.setText(String.format(getResources().getString(R.string.current_rom_version), version));
        startOpGetLastestVersionTask();
    }

    /** 返回按钮点击后关闭界面 */
    public void doBack(View view) {
        finish();
    }

    /** 根据升级状态刷新页面 */
    public void refreshUpgradeStatus(Map<String, Object> params) {
        try {
            // Maps the router's stage to a layout: 0 offers the update, 1 shows downloading, 2 the
            // MD5 check, 3 upgrading and 4 the end. A missing or non-numeric code or stage throws,
            // and the catch leaves the screen unchanged.
            if (params != null && !params.isEmpty()) {
                int code = Integer.valueOf(params.get("code").toString());
                int stage = Integer.valueOf(params.get("stage").toString());
                switch (stage) {
                    case 0:
                        // 提示更新
                        showHasNewVersionLayout();
                        break;
                    case 1:
                        // 显示下载中
                        showDownloadingLayout();
                        break;
                    case 2:
                        // 显示正在校验
                        showMd5CheckLayout();
                        break;
                    case 3:
                        // 显示正在升级
                        showUpgradeLayout();
                        break;
                    case 4:
                        // 升级完成
                        if (code == 0) {
                            showUpgradeLayout();
                            romUpgradingCompleted();
                        } else if (code == 1) {
                            // 升级失败
                            showRomUpgradeErrorLayout(params.containsKey("msg") ? params.get("msg").toString() : null);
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

    /** 升级失败页面 */
    private void showRomUpgradeErrorLayout(String msg) {
        // Clearing isUpgrading ends the upgrade polling loop, and the button becomes a retry that
        // sends the start command again.
        isUpgrading = false;
        errorLayout.setVisibility(View.VISIBLE);
        errorMsg.setText(msg == null ? "升级失败" : msg);
        checkLoading.setVisibility(View.GONE);

        statusButton.setClickable(true);
        statusButtonLabel.setText("重试");
        statusButton.setBackgroundResource(R.drawable.rom_upgrade_type1_bg);
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpgrade();
            }
        });

        showReleaseNoteLayout();
    }

    /** 处于最新版本页面 */
    private void showAlreadyLastestLayout() {
        // Hides the release note and turns the button into a manual re-check.
        statusLabel.setText("已经是最新版本");
        statusButton.setBackgroundResource(R.drawable.rom_upgrade_type1_bg);

        checkLoading.setVisibility(View.GONE);
        statusButtonLabel.setText("检查更新");
        statusButton.setClickable(true);
        if (progress.getVisibility() == View.VISIBLE) {
            progress.setVisibility(View.INVISIBLE);
        }

        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOpGetLastestVersionTask();
            }
        });

        hideReleaseNoteLayout();
    }

    /** 发现新版本页面 */
    private void showHasNewVersionLayout() {
        try {
            // If newVersionMap is null this first line throws, so the catch leaves the screen as
            // it was.
            statusLabel.setText(String.format("检测到新版本 %s", newVersionMap.get("version").toString()));
            showReleaseNoteLayout();
            statusButton.setBackgroundResource(R.drawable.rom_upgrade_type2_bg);
            checkLoading.setVisibility(View.GONE);
            statusButtonLabel.setText("立即更新");
            statusButton.setClickable(true);
            statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startUpgrade();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 下载中页面 */
    private void showDownloadingLayout() {
        try {
            statusLabel.setText(String.format("正在下载新固件版本 %s", newVersionMap.get("version")));
            statusButton.setBackgroundResource(R.drawable.rom_upgrade_type3_bg);
            checkLoading.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            statusButtonLabel.setText("正在下载");
            statusButton.setClickable(false);
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(0);

            showReleaseNoteLayout();

            // The flag must be true before refreshRomDownloadStatus runs, otherwise the new
            // thread's loop would exit at once.
            isDownloading = true;
            refreshRomDownloadStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** MD5校验中页面 */
    private void showMd5CheckLayout() {
        try {
            statusLabel.setText(String.format("新固件版本 %s 已下载完成，正在进行MD5校验", newVersionMap.get("version")));
            statusButton.setBackgroundResource(R.drawable.rom_upgrade_type3_bg);
            checkLoading.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            statusButtonLabel.setText("正在校验");
            statusButton.setClickable(false);
            progress.setVisibility(View.VISIBLE);
            // The download is complete by this stage, so the bar is pinned at 100.
            progress.setProgress(100);

            showReleaseNoteLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 升级中页面 */
    private void showUpgradeLayout() {
        try {
            statusLabel.setText(String.format("新固件版本 %s 已下载完成，正在升级", newVersionMap.get("version")));
            statusButton.setBackgroundResource(R.drawable.rom_upgrade_type3_bg);
            checkLoading.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            statusButtonLabel.setText("正在升级");
            statusButton.setClickable(false);
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(100);

            showReleaseNoteLayout();

            // As with downloading, the flag is set before the poller starts so its loop runs.
            isUpgrading = true;
            refreshRomUpgradeStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 检查OP更新任务 */
    private void startOpGetLastestVersionTask() {
        // Shows the spinner and locks the button while the check runs; dismissVersionCheckLoading
        // is the public way to hide the spinner again.
        checkLoading.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        statusButtonLabel.setText("正在检查更新");
        statusButton.setClickable(false);
        if (progress.getVisibility() == View.VISIBLE) {
            progress.setVisibility(View.INVISIBLE);
        }

        MatrixOpVersionCheckTask opTask = new MatrixOpVersionCheckTask(context);
        opTask.execute();
    }
    /** 检查OP更新完成后回调 */
    public void afterOpVersionCheck(Map<String, Object> params) {
        try {
            if (params != null && !params.isEmpty()) {
                String newVersion = params.get("version").toString();
                // Only a version that CommonUtil judges newer is stored; anything else shows the
                // up-to-date layout. A missing version key throws and is swallowed.
                if (CommonUtil.versionSmallerThanComparedVersion(currentVersion, newVersion)) {
                    newVersionMap = params;
                    // The release note appears now, before the status reply picks the final
                    // layout.
                    showReleaseNoteLayout();

                    // 获取升级状态，以便显示界面
                    startUpgradeStatusTask();
                } else {
                    showAlreadyLastestLayout();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /** 显示版本说明 */
    private void showReleaseNoteLayout() {
        try {
            // Text is loaded only on the change to visible, so repeated calls keep the first note.
            // hideReleaseNoteLayout clears it, so the next show reloads from newVersionMap.
            if (releaseNote.getVisibility() != View.VISIBLE) {
                releaseNote.setVisibility(View.VISIBLE);
                releaseNote.setText(newVersionMap.get("releasenote").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /** 隐藏版本说明 */
    private void hideReleaseNoteLayout() {
        if (releaseNote.getVisibility() == View.VISIBLE) {
            releaseNote.setVisibility(View.GONE);
            releaseNote.setText("");
        }
    }

    /** 发送升级命令任务 */
    private void startUpgrade() {
        try {
            errorLayout.setVisibility(View.GONE);
            MatrixOpStartUpgradeTask opUpgradeTask = new MatrixOpStartUpgradeTask(context);
            // 设置升级版本
            opUpgradeTask.setVersion(newVersionMap.get("version").toString());
            opUpgradeTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /** 发送升级命令完成后回调 */
    public void afterStartUpgrade(Map<String, Object> params) {
        try {
            // Codes 0 and 1 both lead to the downloading layout and start polling, 2 reports lack
            // of storage space in a toast, and any other code leaves the screen as it is.
            int code = Integer.valueOf(params.get("code").toString());
            switch (code) {
                case 0:
                case 1:
                    // 显示下载界面
                    showDownloadingLayout();
                    break;
                case 2:
                    CommonUtil.showCustomToast(context, false, "没有足够的存储空间");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 开启线程，刷新固件下载情况 */
    private void refreshRomDownloadStatus() {
        // 已结束的线程不能再次启动，每次都新建轮询线程
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls back to back with no pause, one POST after another, until isDownloading is
                // cleared.
                while (isDownloading) {
                    checkUpgradeStatus();
                }
            }
        });
        downloadThread.start();
    }
    /** 检查升级状态，用于监控下载进度和检查升级结果 */
    private void checkUpgradeStatus() {
        // Runs on the polling threads and touches no views. It posts the reply as message 2044 to
        // MessageCenter, in a map whose stage, percent, code and msg keys match what
        // updateUpgradeStatus reads. The Cookie header carries the value returned by
        // CommonUtil.getCookie.
        String url = String.format("http://%s/api/system/upgrade_get_status", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));

        try {
            JSONObject param = new JSONObject();
            param.put("version", newVersionMap.get("version").toString());

            String response = InternetUtil.doPost(context, url, headerMap, param);
            LogUtil.debug(TAG, "upgrade status:" + response);
            // A null response posts nothing, so that poll round is skipped.
            if (response != null) {
                JSONObject responseObject = new JSONObject(response);

                // getInt throws JSONException if code, stage or percent is missing, and the reply
                // is then dropped.
                int code = responseObject.getInt("code");
                int stage = responseObject.getInt("stage");
                int percent = responseObject.getInt("percent");

                Message msg = MessageCenter.getInstance().obtainMessage();
                msg.what = 2044;

                // 构造参数
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("context", context);
                params.put("stage", stage);
                params.put("percent", percent);
                params.put("code", code);
                if (responseObject.has("msg")) {
                    params.put("msg", responseObject.getString("msg"));
                }

                msg.obj = params;
                // Posting at the front of the queue puts each status update ahead of other pending
                // messages.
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
            // Only the no-Wi-Fi failure is shown to the user. Other errors are just printed, and
            // the surrounding loop tries again on its next pass.
            CommonUtil.nitifyNoWifi(context);
        } catch (NoneLoginException e) {
            e.printStackTrace();
        }
    }
    /** 根据下载状态刷新页面相关显示 */
    public void updateUpgradeStatus(Map<String, Object> params) {
        try {
            int code = Integer.parseInt(params.get("code").toString());
            int stage = Integer.parseInt(params.get("stage").toString());
            int percent = Integer.parseInt(params.get("percent").toString());
            // Stage 1 moves the bar to the reported percent; for example, percent 42 gives
            // 下载中（42%）... The label reads the value back from the bar, so it shows whatever the
            // bar holds. Stage 2 redraws the MD5 layout on every report.
            switch (stage) {
                case 1:
                    if (progress.getVisibility() != View.VISIBLE) {
                        progress.setVisibility(View.VISIBLE);
                    }

                    progress.setProgress(percent);
                    statusLabel.setText(String.format("下载中（%s）...", progress.getProgress() + "%"));
                    break;
                case 2:
                    showMd5CheckLayout();
                    break;
                case 3:
                    // 没有升级中才更新界面
                    isDownloading = false;
                    if (!isUpgrading) {
                        showUpgradeLayout();
                    } else {
                        progress.setProgress(percent);
                        statusLabel.setText(String.format("升级中（%s）...", progress.getProgress() + "%"));
                    }
                    break;
                case 4:
                    // 升级完成
                    if (code == 0) {
                        romUpgradingCompleted();
                    } else if (code == 1) {
                        // 升级失败
                        showRomUpgradeErrorLayout(params.containsKey("msg") ? params.get("msg").toString() : null);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 升级完成提醒用户重启路由 */
    private void romUpgradingCompleted() {
        // Clearing isUpgrading stops the upgrade poller. The reboot prompt is shown once right
        // away and again whenever the button is tapped.
        isUpgrading = false;
        progress.setProgress(100);
        statusLabel.setText("升级完成（100%）");
        statusButton.setBackgroundResource(R.drawable.rom_upgrade_type1_bg);
        statusButtonLabel.setText("重启路由器");
        statusButton.setClickable(true);
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRebootAlert();
            }
        });

        // 显示提示重启界面弹窗
        showRebootAlert();
    }

    /** 显示重启提示界面 */
    private void showRebootAlert() {
        CommonUtil.showRebootAlert(context);
    }

    /** 开启线程，刷新系统固件升级情况 */
    private void refreshRomUpgradeStatus() {
        // 已结束的线程不能再次启动，每次都新建轮询线程
        upgradeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike the download loop, this one sleeps 100 ms between requests. An interrupt
                // only cuts the sleep short, and the loop ends once the flag is false.
                while (isUpgrading) {
                    checkUpgradeStatus();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        upgradeThread.start();
    }

    /** 关闭线程状态 */
    private void closeStatusThread() {
        // The flags are cleared before the interrupts, so each thread sees false on its next check
        // and leaves its loop. A request already under way is not waited for here.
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

    /** 回退当前界面 */
    @Override
    public void finish() {
        // Stops both polling loops before the activity closes, instead of letting them keep
        // polling for a closed screen.
        closeStatusThread();
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the version chain on each resume, after super.onResume.
        initData();
    }

    /** 关闭版本检查加载动画 */
    public void dismissVersionCheckLoading() {
        checkLoading.setVisibility(View.GONE);
    }
}
