/*
 * Re-logs a device in by uid and reports one result code through onReconnectResult. startReconnect
 * marks the uid as reconnecting in ReconnectCache. On wifi it then runs a qg check whose callback
 * starts a cl login; on other networks it goes straight to cl with socket mode 2. If the same uid
 * is already reconnecting and no tcp switch is asked, it waits for that run's finish broadcast
 * instead. callBack is the shared exit, and mContext, mUid and mSwitchTcp hold the current request
 * for the callbacks.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlavex.lib.wiwo.constant.NetStatus;
import com.zenlavex.lib.wiwo.control.ClControl;
import com.zenlavex.lib.wiwo.control.QgControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.data.ReconnectCache;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.NetUtil;

/**
 * 文件描述：重连类,重新登录设备
 */

public class Reconnect {
    private static final String TAG = Reconnect.class.getSimpleName();
    private Context mContext;
    private String mUid;
    private QgControl qgControl = new QgControl() {
        @Override
        public void onQgResult(String uid, int result) {
            LibLog.d(TAG, "onQgResult()-uid:" + uid + ",result:" + result);
            // Only a result of 0 for the uid being reconnected goes on to cl. Any other outcome
            // falls back to tcp (mode 2) when a switch was asked, or else ends the run with the qg
            // result code.
            if (mUid.equals(uid) && result == 0) {
                clControl.cl(mContext, uid);
            } else {//验证失败，需要切换时用tcp方式重连并缓存为tcp
                if (mSwitchTcp) {
                    SocketModelCahce.saveModel(mContext, uid, 2);
                    clControl.cl(mContext, uid);
                } else {
                    callBack(result);
                }
            }
        }
    };
    private ClControl clControl = new ClControl() {
        @Override
        public void onClResult(String clUid, int result) {
            LibLog.d(TAG, "onClResult()-clUid:" + clUid + ",result:" + result);
            // The result is reported before the timeout handling, so the listener sees code 10
            // before the saved socket mode is written back.
            callBack(result);
            if (result == 10) {//超时
                int curSocketMode = SocketModelCahce.getModel(mContext, clUid);
                // On timeout the mode recorded at the start is restored if this run changed it;
                // e.g. a wifi run that wrote 1 over a stored 2 writes 2 back.
                if (curSocketMode != mOldSocketMode) {//socketMode被改变
                    SocketModelCahce.saveModel(mContext, clUid, mOldSocketMode);
                    LibLog.e(TAG, "onClResult()-clUid:" + clUid + ",timeout");
                }
            }
        }
    };
    private int mOldSocketMode;
    private boolean mSwitchTcp;
    /**
     * 本次操作完成通知
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only a broadcast for the uid this instance waits on. It unregisters itself
            // and passes the other run's result, or -1 if the extra is missing, through callBack.
            String finishUid = intent.getStringExtra("uid");
            if (finishUid != null && finishUid.equals(mUid)) {
                BroadcastUtil.unregisterBroadcast(finishReceiver, context);
                int result = intent.getIntExtra("result", -1);
                LibLog.i(TAG, "onReceive()-finishUid[" + finishUid + "],result[" + result + "]");
                if (finishUid != null && finishUid.equals(mUid)) {
                    callBack(result);
                }
            }
        }
    };

    /**
     * 开始重连。
     *
     * @param context   上下文
     * @param uid       设备UID
     * @param switchTcp 是否切换到tcp方式重连
     */
    public void startReconnect(Context context, String uid, boolean switchTcp) {
        // Code 13 here and code 11 below go straight to onReconnectResult, bypassing callBack, so
        // the cache status is left as it was.
        if (context == null || uid == null) {
            onReconnectResult(uid, 13);
            return;
        }
        mContext = context;
        mUid = uid;
        mSwitchTcp = switchTcp;
        int netStatus = NetUtil.checkNet(context);
        if (netStatus == NetStatus.NO_NET) {//没有网络
            onReconnectResult(uid, 11);
        } else if (switchTcp || !ReconnectCache.isReconnecting(context, uid)) {//切换到tcp,一定会去尝试重连，否则判断该设备（uid）是否正在重连
            // The status is TCP for a TCP switch and UDP otherwise. callBack resets it to FREE.
            ReconnectCache.setReconnectStatus(context, uid,
                    switchTcp ? ReconnectCache.RECONNECTING_TCP : ReconnectCache.RECONNECTING_UDP);
            mOldSocketMode = SocketModelCahce.getModel(context, uid);//原来用的socketMode
            if (netStatus == NetStatus.WIFI) {//wifi网络，先qg验证，再cl登陆
                SocketModelCahce.getModel(context, uid);
                SocketModelCahce.saveModel(context, uid, 1);
                byte[] qgCmd = CmdManage.getQgCmd(uid);
                qgControl.qg(context, uid, qgCmd);
            } else {//手机网络，直接用tcp重连
                SocketModelCahce.saveModel(context, uid, 2);
                clControl.cl(context, uid);
            }
        } else {
            LibLog.e(TAG, "startReconnect()-uid[" + uid + "]正在重连");
            // Waits on the action "finish" followed by the uid; the result then arrives through
            // finishReceiver.
            BroadcastUtil.recBroadcast(finishReceiver, context, "finish" + uid);
        }
    }

    /**
     * Exit for every path that started or joined a reconnect: resets the uid to FREE, drops
     * finishReceiver and hands the code on.
     */
    private void callBack(int result) {
        ReconnectCache.setReconnectStatus(mContext, mUid, ReconnectCache.FREE);
        BroadcastUtil.unregisterBroadcast(finishReceiver, mContext);
        onReconnectResult(mUid, result);
    }

    /**
     * 重连结果
     *
     * @param errorCode error code
     */
    public void onReconnectResult(String uid, int errorCode) {
    }
}
