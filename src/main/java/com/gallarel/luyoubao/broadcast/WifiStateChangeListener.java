/*
 * Reacts to Wi-Fi network state broadcasts by comparing the BSSID in the intent with the router's
 * 2.4G and 5G MAC addresses read through CommonUtil. onReceive passes only
 * NETWORK_STATE_CHANGED_ACTION on to networkStateChangedAction. That method returns early when the
 * global AP flag is set or the extras carry no network info. On a disconnect from the router's own
 * BSSID, it opens the system Wi-Fi settings if a router status or version management screen is on
 * top. On a connect, it either flags a Wi-Fi change and shows an alert, or clears the flag and
 * dismisses the global dialog.
 */
package com.gallarel.luyoubao.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.gallarel.luyoubao.MainActivity;
import com.gallarel.luyoubao.OPVersionManagementActivity;
import com.gallarel.luyoubao.RouterStatusActivity;
import com.gallarel.luyoubao.VersionManagementActivity;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

public class WifiStateChangeListener extends BroadcastReceiver {
    private static final String TAG = "WifiStateChangeListener";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            networkStateChangedAction(context, intent);
        }
    }

    private void networkStateChangedAction(Context context, Intent intent) {
        try {
            LogUtil.debug(TAG, "intent.action:"
                    + intent.getAction());
            // When the global AP flag is true, every network event is ignored and no flag or
            // dialog changes.
            if(CommonUtil.getGlobalAp(context))
                return;
            Bundle bundle = intent.getExtras();
            if (bundle == null || !bundle.containsKey(WifiManager.EXTRA_NETWORK_INFO)) {
                return;
            }
            NetworkInfo mNetWorkInfo = (NetworkInfo) bundle
                    .get(WifiManager.EXTRA_NETWORK_INFO);

            LogUtil.debug(TAG, "wifi state:"
                    + mNetWorkInfo.getState());
            // Despite its name, ssid holds the BSSID from the intent, and it is compared against
            // MAC addresses below.
            String ssid = (String) bundle
                    .get(WifiManager.EXTRA_BSSID);
            String bssidTmp =  CommonUtil.getBssid(context);
            String bssidTmp5 =  CommonUtil.get5gmac(context);
            // The DISCONNECTED test must come first because "DISCONNECTED" also contains
            // "CONNECTED". CONNECTING and DISCONNECTING contain neither string, so they reach
            // neither branch.
            if (mNetWorkInfo.getState().toString().indexOf("DISCONNECTED") >= 0) {
                //wifi未连接
                LogUtil.debug(TAG, "bssid:"
                        + ssid+",bssidTmp:"+bssidTmp);
                // bssidTmp must be non-null, but bssidTmp5 may be null, since
                // equalsIgnoreCase(null) simply returns false.
                if(ssid!=null &&
                        bssidTmp!=null&&
                        (ssid.equalsIgnoreCase(bssidTmp)||ssid.equalsIgnoreCase(bssidTmp5))) {
                    LogUtil.debug(TAG, "should show system wifi：" + context);
                    // The receiver context is an activity only when the receiver is registered by
                    // one. Even then, the settings screen opens only if that activity is one of
                    // these three and is the top activity by simple class name.
                    boolean should = context instanceof RouterStatusActivity ||
                            context instanceof OPVersionManagementActivity ||
                            context instanceof VersionManagementActivity;
                    if (should && CommonUtil.isTopActivity(context,context.getClass().getSimpleName()))
                        CommonUtil.showWifiSettig(context);
                }

            } else if (mNetWorkInfo.getState().toString().indexOf("CONNECTED") >= 0) {
                //wifi已连接
                LogUtil.debug(TAG, "connected ssid:"
                        + ssid+",bssidTmp:"+bssidTmp+",bssidTmp5:"+bssidTmp5);
                //连接路由器的2g或者5g地址为准
                if(!TextUtils.isEmpty(bssidTmp) && !TextUtils.isEmpty(bssidTmp5) && !ssid.equalsIgnoreCase(bssidTmp)&&!ssid.equalsIgnoreCase(bssidTmp5) && !(context instanceof MainActivity)){
                    // This branch runs only when both router MACs are known, the BSSID matches
                    // neither, and the receiver is not running in MainActivity. It marks the
                    // network as changed and warns the user.
                    CommonUtil.setIsWifiChanged(context, true);
                    CommonUtil.showWifiChangedAlert(context);

                }else {
                    // In every other connected case, such as an unknown router MAC or a matching
                    // BSSID, the change flag is cleared and any global dialog is closed.
                    CommonUtil.setIsWifiChanged(context, false);
                    CommonUtil.dismissGlobalDialog(context);
                }
            }
        } catch (Exception e) {
            // Any failure is only printed, so the broadcast ends without changing state further.
            e.printStackTrace();
        }
    }


}
