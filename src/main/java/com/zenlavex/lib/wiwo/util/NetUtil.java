/*
 * Reports the phone's connection in two ways. A static check maps the active network to a
 * NetStatus code. An instance bound to a Context reads the SSID of the current Wi-Fi. The two
 * share no state, and checkNet needs nothing but the Context passed to each call.
 */
package com.zenlavex.lib.wiwo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.zenlavex.lib.wiwo.constant.NetStatus;

/**
 * The phone's network: its type (constant/NetStatus) and the Wi-Fi it is on.
 */
public class NetUtil {

    private final Context mContext;

    public NetUtil(Context context) {
        mContext = context;
    }

    /** NetStatus.NO_NET, WIFI, or NET_2G/3G/4G for a mobile network. */
    public static int checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled like having no active network, so the method
        // returns NO_NET instead of failing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetStatus.NO_NET;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetStatus.WIFI;
        }
        // Only a connected non-Wi-Fi network gets here. The listed 2G subtypes and LTE/NR are
        // matched by name; any other subtype, e.g. UMTS, HSPA or an unknown one, falls to default
        // and counts as 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetStatus.NET_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetStatus.NET_4G;
            default:
                return NetStatus.NET_3G;
        }
    }

    /** The SSID of the Wi-Fi the phone is on, without quotes; null when there is none. */
    public String getCurrentSSID() {
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // The platform reports UNKNOWN_SSID when the name can't be read, and that case gives null,
        // the same as having no connection.
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        // A readable SSID comes wrapped in double quotes, e.g. "Home" becomes Home; every quote
        // character is removed, including any inside the name.
        return ssid.replace("\"", "");
    }
}
