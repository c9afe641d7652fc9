/*
 * Turns screen on/off and connectivity broadcasts into calls on two optional listeners. Screen
 * actions call the screen listener directly inside onReceive. Connectivity reports that have a
 * network are posted to mHandler, which checks the network again and then notifies the net
 * listener. The isFirstReceive flag drops the first posted report. A delayed marker message merges
 * reports that arrive within 2.5 seconds into one.
 */
package com.zenlavex.lib.wiwo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.lib.wiwo.constant.NetStatus;
import com.zenlavex.lib.wiwo.constant.What;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.NetUtil;

/**
 * 接收手机变化的监听实体类。
 * 网络状态变化
 * 亮屏、灭屏
 */
public class WiwoReceiver extends BroadcastReceiver {
    public static final String TAG = "WiwoReceiver";
    /**
     * Marker message that handleMessage never acts on. While it is queued, for 2.5 s after a
     * forwarded report, further connectivity reports are ignored.
     */
    private static final int RECONNECT_WHAT = 2;
    private Context context;
    /**
     * True until the first network message is handled, or until a report without network arrives.
     * Registering for connectivity broadcasts
     * delivers the current state once, and that first report is dropped.
     */
    private boolean isFirstReceive;
    private NetChangedListener netChangedListener;
    private ScreenChangedListener screenChangedListener;

    /**
     * Bound to the looper of the thread that creates the receiver, so network callbacks run on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message is discarded while the flag is set, and the first one handled clears it.
            if (isFirstReceive) {
                LibLog.d(TAG, "handleMessage()-注册监听网络变化广播后会发送一次网络状态广播，这个广播可以不用处理");
                isFirstReceive = false;
            } else if (msg.what == What.NET_CHANGED_WHAT) {//网络变化
                if (netChangedListener != null) {
                    netChangedListener.onNetworkChanged(NetUtil.checkNet(context));
                }
            }
        }
    };

    public WiwoReceiver(Context context) {
        this.context = context;
        isFirstReceive = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored so the posted message checks the network with the latest context.
        this.context = context;
        String action = intent.getAction();
        LibLog.d(TAG, "onReceive()action:" + action);

        if (action != null) {
            if (action.equals(Intent.ACTION_SCREEN_ON)) {// 屏幕打开
                if (screenChangedListener != null) {
                    screenChangedListener.onScreenOpen();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {// 屏幕关闭
                if (screenChangedListener != null) {
                    screenChangedListener.onScreenClose();
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {// 网络变化
                // RECONNECT_WHAT 在2.5秒内屏蔽重复的网络变化广播
                if (NetUtil.checkNet(context) != NetStatus.NO_NET) {
                    // Example: reports at 0 ms and 1000 ms give one callback. A report at 3000 ms,
                    // after the marker has left the queue, gives a second callback.
                    if (mHandler != null && !mHandler.hasMessages(RECONNECT_WHAT)) {
                        mHandler.sendEmptyMessage(What.NET_CHANGED_WHAT);
                        mHandler.sendEmptyMessageDelayed(RECONNECT_WHAT, 2500);
                    }
                } else {
                    // A no-network report is never forwarded, but it ends the first-report
                    // suppression, so the next report with a network is delivered.
                    isFirstReceive = false;
                }
            }
        }
    }

    public void setOnNetChangedListener(NetChangedListener netChangedListener) {
        this.netChangedListener = netChangedListener;
    }

    public void setOnScreenChangedListener(ScreenChangedListener screenChangedListener) {
        this.screenChangedListener = screenChangedListener;
    }

    public interface NetChangedListener {
        void onNetworkChanged(int netStatus);
    }

    public interface ScreenChangedListener {
        void onScreenOpen();

        void onScreenClose();
    }
}
