package com.gallarel.luyoubao;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.gallarel.luyoubao.broadcast.WifiStateChangeListener;

/**
 * Base of the app's screens: gives subclasses the screen itself as {@code context}, and while a
 * screen is in front it watches the Wi-Fi (WifiStateChangeListener) for a change of network.
 */
public class BasicActivity extends Activity {

    protected Context context = this;

    private final WifiStateChangeListener wifiState = new WifiStateChangeListener();

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so the receiver is held only while
        // the screen is in front; the two calls must stay paired or unregisterReceiver throws.
        registerReceiver(wifiState, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(wifiState);
        super.onPause();
    }
}
