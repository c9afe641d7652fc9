/*
 * Works as a watchdog on the system's once-a-minute time tick. It scans the running services for a
 * class whose name ends in ".WifiChangeListenerService" and asks CommonUtil.startService to launch
 * it when no match is found. The receiver keeps no state, so every tick repeats the full check.
 */
package com.gallarel.luyoubao.broadcast;

import java.util.List;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

public class SsidChangeCheckReceiver extends BroadcastReceiver {
    private final static String TAG = "SsidChangeCheckReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only TIME_TICK runs the check; other actions are ignored.
        if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
            LogUtil.debug(TAG, "tiem tick action");
            wifiChangeListenerServiceCheck(context);
        }
    }

    private void wifiChangeListenerServiceCheck(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE requests every running service, and the loop stops at the first match.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
        boolean isServiceRunning = false;
        for (ActivityManager.RunningServiceInfo service : serviceList) {
            // getClassName() returns the fully qualified class name
            if (service.service.getClassName().endsWith(".WifiChangeListenerService")) {
                isServiceRunning = true;
                break;
            }
        }
        LogUtil.debug(TAG, "isServiceRunning:" + isServiceRunning);
        if (!isServiceRunning) {
            CommonUtil.startService(context);
        }
    }
}
