/*
 * Downloads an update APK from the URL in the starting intent and hands it to the package
 * installer. onStartCommand resolves the target file, builds a progress notification and starts
 * UpdateRunnable on a new thread; that thread reads the fields onStartCommand set, so they must be
 * assigned before it starts. downloadUpdateFile streams the response to disk and refreshes the
 * notification, ending in downloadSuccess or, on any exception, downloadFailure. CommonUtil's
 * updating flag is set during a download and cleared on success, failure or destruction.
 */
package com.gallarel.luyoubao.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("NewApi")
public class UpdateService extends Service {

    /**
     * Serves both as the log tag and as the notification channel id.
     */
    private static final String TAG = "UpdateService";

    private File updateDir = null;

    private File updateFile = null;

    private String downloadUrl = null;

    NotificationManager mNotifyManager;

    Notification mNotification;

    Notification.Builder mBuilder;

    /**
     * Format for the APK name; getFilename fills in the package name, so package p yields
     * p_update.apk.
     */
    private static final String APP_NAME = "%s_update.apk";

    /**
     * 自动安装app
     */
    private void doAutoInstall() {
        // FLAG_ACTIVITY_NEW_TASK is required because a service, not an activity, starts the
        // installer screen.
        Uri uri = Uri.fromFile(updateFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        getApplicationContext().startActivity(intent);
    }

    public UpdateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!CommonUtil.checkSdcardStatus()) {
            CommonUtil.showCustomToast(getBaseContext(), false, "sdcard没有挂载或者存储空间不足");
            return super.onStartCommand(intent, flags, startId);
        }

        // A restarted service can receive a null intent, which carries no URL, so no download
        // starts.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        downloadUrl = intent.getStringExtra("downloadUrl");

        updateDir = new File(String.format("%s/luyoubao/version", Environment.getExternalStorageDirectory().getPath()));
        updateFile = new File(updateDir.getPath(), getFilename());

        mNotifyManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(this);
        // On Android 8.0 and later a notification is shown only on a channel, so a low-importance
        // one is created and attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotifyManager.createNotificationChannel(new NotificationChannel(TAG, "路由宝版本更新", NotificationManager.IMPORTANCE_LOW));
            mBuilder.setChannelId(TAG);
        }
        mBuilder.setContentTitle("路由宝版本更新")
                .setContentText("下载进度")
                .setSmallIcon(R.drawable.app_icon);

        // The download runs off the main thread because Android refuses network access on the main
        // thread.
        new Thread(new UpdateRunnable()).start();
        CommonUtil.setUpadating(getApplicationContext(), true);
        return super.onStartCommand(intent, flags, startId);
    }

    private String getFilename() {
        return String.format(APP_NAME, getPackageName());
    }

    class UpdateRunnable implements Runnable {
        @Override
        public void run() {
            try {
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }

                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                } else {
                    updateFile.delete();
                    updateFile.createNewFile();
                }

                downloadUpdateFile(downloadUrl, updateDir.getPath());
            } catch (Exception e) {
                // Every failure, including a missing URL extra or a 404 response, ends here and is
                // shown in the notification.
                e.printStackTrace();
                downloadFailure();
            }
        }
    }

    /**
     * Streams down_url into file/getFilename(), the same path as updateFile; file is a directory
     * path and is created if missing.
     */
    public void downloadUpdateFile(String down_url, String file) throws Exception {
        int downloadCount = 0;

        URL url = new URL(down_url);
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setConnectTimeout(300000);
        httpConnection.setReadTimeout(300000);

        int totalSize = httpConnection.getContentLength();

        // Only a 404 is checked here; the thrown exception reaches UpdateRunnable's catch and thus
        // downloadFailure.
        if (httpConnection.getResponseCode() == 404) {
            throw new Exception("fail!");
        }

        InputStream is = httpConnection.getInputStream();
        File folder = new File(file);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        OutputStream os = new FileOutputStream(folder + "/" + getFilename(), false);
        byte buffer[] = new byte[5120];
        int readsize = 0;

        while ((readsize = is.read(buffer)) != -1) {
            LogUtil.debug(TAG, "readsize:" + readsize);

            os.write(buffer, 0, readsize);
            downloadCount += readsize;

            // Percentage of bytes received so far; with totalSize 51200, after 10240 bytes
            // progress is 20.
            int progress = (int)((downloadCount * 1.0) / totalSize * 100);
            // Only reads that leave progress on a multiple of ten refresh the notification, which
            // limits updates; an unknown length shows no progress.
            if (totalSize > 0 && progress%10 == 0) {
                mBuilder.setProgress(100, progress, false);
                mBuilder.setContentText(String.format("下载进度：%d", progress) + "%");
                // Id 0 is reused, so progress, success and failure replace one notification.
                mNotifyManager.notify(0, mNotification == null ? mBuilder.build() : mNotification);
            }

            // Reaching 100 means the whole declared length has arrived, so success is reported and
            // reading stops.
            if (progress == 100) {
                downloadSuccess();
                break;
            }
        }

        // getContentLength gives -1 when no length is sent; then the loop ran to end of stream, so
        // success is reported here instead.
        if (totalSize <= 0) {
            downloadSuccess();
        }

        if (httpConnection != null) {
            httpConnection.disconnect();
        }
        is.close();
        os.close();
    }

    /**
     * Clears the updating flag, marks the notification complete and removes its progress bar,
     * makes tapping it open the installer, then starts installation at once.
     */
    private void downloadSuccess() {
        CommonUtil.setUpadating(getApplicationContext(), false);

        mBuilder.setContentText("下载完成");
        mBuilder.setProgress(0, 0, false);
        Uri uri = Uri.fromFile(updateFile);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent updatePenInt = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(updatePenInt);
        mNotifyManager.notify(0, mNotification == null ? mBuilder.build() : mNotification);

        doAutoInstall();
    }

    /**
     * Clears the updating flag and shows the failure on the same notification.
     */
    private void downloadFailure() {
        CommonUtil.setUpadating(getApplicationContext(), false);

        mBuilder.setContentText("下载失败");
        mBuilder.setProgress(0, 0, false);
        mNotifyManager.notify(0, mNotification == null ? mBuilder.build() : mNotification);
    }

    @Override
    public void onDestroy() {
        // Clears the flag even if the service stops mid-download.
        CommonUtil.setUpadating(getApplicationContext(), false);
        super.onDestroy();
    }
}
