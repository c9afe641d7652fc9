/*
 * Sends TCP heartbeat packets to every stored gateway and reconnects the ones that do not answer.
 * start resets the per-uid state and sends one heartbeat per uid, and each send posts a check to
 * mHandler 800 ms later. HeartbeatReceiver records each gateway's result. A check that finds no
 * result either resends or, once the allowed resends are used, starts a reconnect. cancelHeartbeat
 * only makes the receiver and the handler ignore further events.
 */
package com.zenlavex.lib.wiwo.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.model.Reconnect;
import com.zenlavex.lib.wiwo.net.WiwoSocket;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * tcp心跳包控制类
 */
public class HbsControl {
    private static final String TAG = HbsControl.class.getSimpleName();
    private static final int WHAT_HB = 0;
    private Context mContext;
    // key 为uid ，value为 网关返回数据的结果(-1表示还未收到结果)
    private Map<String, java.lang.Integer> hbMap = new HashMap<>();
    // 心跳包发送总次数
    private static final int SEND_COUNT = 2;
    //key为uid ，value 为心跳包已发送次数
    private Map<String, java.lang.Integer> countMap = new HashMap<>();
    private boolean isCancel = false;

    public HbsControl(Context context) {
        mContext = context;
        isCancel = false;
    }

    /**
     * 心跳包控制
     */
    public void start() {

        new Thread() {
            public void run() {
                GatewayDao gatewayDao = new GatewayDao(mContext);
                List<String> uids = gatewayDao.queryUids();
                for (String uid : uids) {
                    hbMap.put(uid, -1);
                    countMap.put(uid, 0);
                }
                // The whole first round of heartbeats uses this one session id; resends read it
                // again at send time.
                int prot = WiwoGlobal.getSessionId(mContext);
                for (String uid : uids) {
                    hbSend(uid, prot);
                }
            }

            ;
        }.start();


    }

    /**
     * 发送心跳包
     *
     * @param uid
     * @param prot 会话id
     */
    private void hbSend(final String uid, final int prot) {
        byte[] hbCmd = CmdManage.getHeartBeetCmd(uid, prot);
        WiwoSocket.mSend(mContext, hbCmd, uid);// 发送
        // msg.obj carries the uid, so each gateway gets its own timeout check.
        Message msg = mHandler.obtainMessage();
        msg.what = WHAT_HB;
        msg.obj = uid;
        mHandler.sendMessageDelayed(msg, 800L);//超时检测
    }

    ;

    // 网关数据返回receiver
    public class HeartbeatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LibLog.d(TAG, "onReceive()");
            if (isCancel) {
                LibLog.w(TAG, "onReceive()-已取消心跳包");
            } else {
                String uid = intent.getStringExtra("uid");
                // A missing result extra is stored as 0, which the check treats as an answer.
                int result = intent.getIntExtra("result", 0);
                hbMap.put(uid, result);
                LibLog.i(TAG, "onReceive()-uid:" + uid + " 返回心跳包结果");
                if (uid != null) mHandler.removeMessages(0, uid);// 结果返回移除对应的超时检测
            }
        }
    }

    ;

    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * HbsControl.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (isCancel) {
                LibLog.w(TAG, "handleMessage()-已取消心跳包");
            } else {
                switch (msg.what) {
                    case WHAT_HB:
                        String uid = (String) msg.obj;
                        if (!hbMap.containsKey(uid) || hbMap.get(uid) == -1) {// 还未收到心跳包结果
                            int count = (int) countMap.get(uid);
                            // Example: the first check finds count 0, resends and stores 1. The
                            // second check resends and stores 2. The third check finds 2 and
                            // reconnects, so three heartbeats go unanswered before a reconnect.
                            if (count < SEND_COUNT) {
                                final String ouid = uid;
                                // The send runs on a new thread, so the handler's thread does no
                                // socket work.
                                new Thread() {
                                    public void run() {
                                        hbSend(ouid, WiwoGlobal.getSessionId(mContext));
                                    }
                                }.start();
                                count++;
                                countMap.put(ouid, count);
                            } else {// 心跳包发送了2次没有返回数据，需要进行重连
                                LibLog.d(TAG, "handleMessage()-uid:" + uid + "心跳包超时，重连...");
                                // Reconnects without switching to TCP; countMap is not reset here.
                                new Reconnect().startReconnect(mContext, uid, false);
                            }
                        }
                        break;
                }
            }
        }

        ;
    };

    public void cancelHeartbeat() {
        isCancel = true;
    }


}
