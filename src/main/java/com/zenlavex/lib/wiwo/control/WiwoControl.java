/*
 * Sends one command packet to a device and waits for the matching reply broadcast, resending on a
 * timer and reconnecting once on timeout. control() reads the two-letter command from the packet,
 * registers a receiver for uid plus command, sends once and schedules SEND_DATA. mHandler then
 * resends until the total count is reached, after which timeout() either fails with code 10 or
 * reconnects and calls control() again. The receiver reads the result byte and calls onSuccess or
 * onFailure, public hooks that end with mFinish(), which cancels messages and unregisters.
 */
package com.zenlavex.lib.wiwo.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.model.Reconnect;
import com.zenlavex.lib.wiwo.net.WiwoSocket;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;
import com.zenlavex.lib.wiwo.util.ControlTools;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;

/**
 * 万能版命令管理公共类
 */
public class WiwoControl {

    private static final String TAG = WiwoControl.class.getSimpleName();
    private Context mContext;

    private String mUid;
    private String mCmd;
    private byte[] mOut;

    /**
     * The action is the uid followed by the command name; for example, uid "abc" with command "qa"
     * gives "abcqa".
     */
    private String mBroadcastAction;

    /**
     * 发送总次数
     */
    private int mSendTotalCount;
    /**
     * 已经发送次数
     */
    private int mSendedCount;
    /**
     * Chooses whether resends go out as a WiFi broadcast or to the device socket.
     */
    private boolean isBroadcast;
    /**
     * When false, timeout() fails immediately instead of reconnecting.
     */
    private boolean isReconnect;

    /**
     * 与设备连接模式
     */
    private int mSocketModel;
    /**
     * Passed to startReconnect; the resend after a reconnect passes false.
     */
    private boolean mSwitchTcp;

    public void control(Context context, String uid, byte[] out, boolean switchTcp) {
        // Invalid arguments fail with code 13 before any state is stored.
        if (context == null || uid == null || out == null) {
            onFailure(uid, 13);
            return;
        }
        mContext = context;
        mUid = uid;
        mOut = out;
        mSwitchTcp = switchTcp;
        mCmd = getCmd();
        mBroadcastAction = uid + mCmd;

        BroadcastUtil.recBroadcast(mReceiver, context, mBroadcastAction);

        // "qa" and "qg" are sent by WiFi broadcast instead of to the device socket, and do not
        // reconnect; commands sent to the device socket get one reconnect on timeout.
        if (mCmd.equals("qa") || mCmd.equals("qg")) {
            isBroadcast = true;
            isReconnect = false;
            WifiManager mWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WiwoSocket.mSendBroadcast(mWifi, mOut, mUid);
        } else {
            isBroadcast = false;
            isReconnect = true;
            WiwoSocket.mSend(mContext, mOut, mUid);
        }
        // The send just made counts as the first of mSendTotalCount.
        mSendedCount = 1;

        mSocketModel = SocketModelCahce.getModel(context, uid);
        // 远程，除IR和IC之外，只发2包数据
        if (mSocketModel == 2 && !mCmd.equals("ic") && !mCmd.equals("ir")) {
            mSendTotalCount = 2;
            mHandler.sendEmptyMessageDelayed(SEND_DATA, 1000);
        }
        // 其他发5包数据
        else {
            mSendTotalCount = 5;
            mHandler.sendEmptyMessageDelayed(SEND_DATA, 800);
        }
    }

    private static final int SEND_DATA = 150;
    private static final int CONTROL_TIME_OUT = 151;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_DATA:
                    // With 5 sends in local mode, sends go out at 0, 800, 1600, 2400 and 3400 ms,
                    // and the timeout runs at 4200 ms; with 2 sends in remote mode, they go out at
                    // 0 and 1000 ms, and the timeout runs at 2000 ms.
                    if (mSendedCount >= mSendTotalCount) {
                        timeout();
                        return;
                    }
                    mSendedCount++;
                    if (isBroadcast) {
                        WifiManager mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                        WiwoSocket.mSendBroadcast(mWifi, mOut, mUid);
                    } else {
                        WiwoSocket.mSend(mContext, mOut, mUid);
                    }
                    // The wait after the second-to-last send is longer than the others: 1500
                    // instead of 1000 ms remotely, and 1000 instead of 800 ms otherwise.
                    if (mSocketModel == 2) {
                        mHandler.sendEmptyMessageDelayed(SEND_DATA, mSendedCount == mSendTotalCount - 1 ? 1500 : 1000);
                    } else {
                        mHandler.sendEmptyMessageDelayed(SEND_DATA, mSendedCount == mSendTotalCount - 1 ? 1000 : 800);
                    }
                    break;

                case CONTROL_TIME_OUT:
                    timeout();
                    break;
            }
        }
    };

    /**
     * 超时重连
     */
    private void timeout() {
        // Broadcast commands, "cl", and a resend that has already reconnected fail with code 10
        // instead of reconnecting.
        if (!isReconnect || mCmd == null || mCmd.equals("qa") || mCmd.equals("qg") || mCmd.equals("cl")) {
            onFailure(mUid, 10);
            return;
        }
        reconnect();
    }

    private void reconnect() {
        new Reconnect() {
            @Override
            public void onReconnectResult(String uid, int errorCode) {
                // A failed reconnect reports its own error code.
                if (errorCode != 0 || mOut == null) {
                    onFailure(uid, errorCode);
                    return;
                }
                // Clears the old timers and the receiver before control() registers and schedules
                // them again.
                mFinish();
                //重连后sessionId重新生成
                if (SocketModelCahce.getModel(mContext, uid) == 2) {// 只有远程模式才更新sessionId
                    mOut = ControlTools.updateSessionId(mContext, mOut);
                }
                //重连成功后信息重新开始发送
                control(mContext, mUid, mOut, false);

                // This is set after control() so the resend cannot trigger another reconnect.
                isReconnect = false;
            }
        }.startReconnect(mContext, mUid, mSwitchTcp);
    }

    /**
     * Relies on mOut being set first, which control() does before calling it.
     */
    private String getCmd() {
        // The command name is the two bytes at offset 4 of the outgoing packet, after "hd" and
        // the length.
        return StringUtil.bytesToString(mOut, 2, 4);
    }

    @SuppressWarnings("unchecked")
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LibLog.i(TAG, "onReceive()-action:" + action);
            if (action == null || !action.equals(mBroadcastAction)) {
                return;
            }
            String uid = intent.getStringExtra("uid");
            byte[] buffer = intent.getByteArrayExtra("receData");
            if (uid == null || !uid.equals(mUid) || buffer == null) {
                return;
            }
            // Stops resends and unregisters before dispatching, so later replies or timers cannot
            // report a second result.
            mFinish();
            int errorCode;
            if (mCmd.equals("qa") || mCmd.equals("qg")) {
                // Broadcast replies carry the result at offset 6, socket replies at offset 22; 0
                // means success.
                errorCode = buffer[6] & 0xFF;
            } else {
                errorCode = buffer[22] & 0xFF;
            }
            LibLog.d(TAG, "onReceive()-uid:" + uid + ",result:" + errorCode);
            if (errorCode == 0) {
                onSuccess(uid, buffer);
            } else {
                onFailure(uid, errorCode);
            }

        }
    };


    /**
     * 控制成功回调.
     *
     * @param uid      the uid
     * @param receData received data
     */
    public void onSuccess(String uid, byte[] receData) {
        mFinish();
    }

    /**
     * Codes reaching here include 13 for invalid arguments, 10 for a timeout, reconnect error
     * codes and non-zero device result bytes.
     */
    public void onFailure(String uid, int errorCode) {
        mFinish();
    }

    private void mFinish() {
        mHandler.removeCallbacksAndMessages(null);
        BroadcastUtil.unregisterBroadcast(mReceiver, mContext);
    }

}
