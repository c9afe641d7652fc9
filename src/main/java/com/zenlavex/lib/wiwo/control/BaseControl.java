/*
 * Sends one command packet to a gateway and turns the reply, a timeout or a "not logged in" result
 * into a single onSuccess or onFailure call for subclasses. control derives the command name from
 * the packet, init sets the retry timing and registers mReceiver for that uid and command, and a
 * worker thread then sends the packet repeatedly. The receiver and the worker share the flags, and
 * either one stops the other through finish or unregister. When a command other than qa, qg or cl
 * times out or returns result 2, the device is reconnected once and the same packet is sent again
 * through control.
 */
package com.zenlavex.lib.wiwo.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.model.Reconnect;
import com.zenlavex.lib.wiwo.net.WiwoSocket;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;
import com.zenlavex.lib.wiwo.util.ControlTools;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;

/**
 * 命令控制基类，处理请求发送，重连，收到广播回调给app
 */
public abstract class BaseControl {
    private static final String TAG = BaseControl.class.getSimpleName();
    // 当前命令已发送次数
    private int sendCount = 0;
    /**
     * Number of sends for the current command; init resets it to 3, 5 or 2 depending on the
     * command.
     */
    private int totalCount = 2;
    // 是否已过超时时间
    private boolean isTimeOut = false;
    /**
     * Wait after the last send before a timeout is reported; dTime is the gap between the earlier
     * sends.
     */
    private int timeout;
    private int dTime;
    private Thread mThread;
    protected Context mContext;
    private java.lang.String mUid;
    private byte[] mOut;
    private String mCmd;
    /**
     * Allows at most one reconnect per command. It is cleared before reconnect starts, so a second
     * failure is reported instead of looping.
     */
    private boolean isReconnect = true;
    // 重连后重发当前命令时为true，重发不再重连
    private boolean isResend = false;
    // 接收广播Receiver
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String revUid = intent.getStringExtra("uid");
            byte[] receData = intent.getByteArrayExtra("receData");// 返回二进制数据
            if (revUid != null && receData != null) {
                if (isTimeOut) {
                    LibLog.e(TAG, "onReceive()-过了超时时间");
                } else if (!"qa".equals(mCmd) && receData.length <= ("qg".equals(mCmd) ? 6 : 22)) {
                    LibLog.e(TAG, "onReceive()-数据长度不足:" + receData.length);
                } else {
                    // qa keeps listening, so every gateway that answers the search broadcast is
                    // delivered until the worker's timeout. Other commands stop the worker and the
                    // receiver on the first valid reply.
                    if (!"qa".equals(mCmd)) {
                        finish();
                    }
                    int errorCode = 0;
                    if (mCmd.equals("qa") || mCmd.equals("qg")) {
                        if (mCmd.equals("qa")) {
                            onSuccess(revUid, receData);
                            return;
                        }
                        errorCode = receData[6] & 0xFF;
                    } else {
                        errorCode = receData[22] & 0xFF;
                    }
                    LibLog.d(TAG, "onReceive()-uid:" + revUid + ",cmd:" + mCmd + ",result:" + errorCode);
                    // Result 2 means the device is not logged in. If a reconnect is still allowed,
                    // it reconnects with switchTcp true instead of reporting, and the command is
                    // resent afterwards.
                    if (isReconnect && errorCode == 2) {
                        LibLog.e(TAG, "onReceive()-设备未登录uid:" + revUid);
                        isReconnect = false;
                        reconnect(true);
                    } else {
                        callBack(errorCode, receData);
                    }
                }
            }
        }
    };


    /**
     * 发送命令控制数据
     *
     * @param context
     * @param uid
     * @param out     命令数据
     */
    public void control(final Context context, final String uid, final byte[] out) {
        if (context == null || out == null) {
            callBack(13, out);
        } else {
            mContext = context;
            mUid = uid;
            mOut = out;
            // getCmd returns null for packets under 6 bytes.
            mCmd = getCmd(out);
            // 当前为qa\qg\cl命令，不需要重连,否则需要重连
            if (mCmd.equals("qa") || mCmd.equals("qg")
                    || mCmd.equals("cl") || isResend) {
                isReconnect = false;
            } else {
                isReconnect = true;
            }
            isResend = false;
            init(mCmd);
            mThread = new Thread() {
                @Override
                public void run() {
                    // Example for a default command: totalCount is 2, dTime 1800 and timeout 1200.
                    // The worker sends, waits 1800 ms, sends again, waits 1200 ms and then
                    // reconnects or reports 10, about 3 s in all. qa sends three times 3300 ms
                    // apart, about 9.9 s.
                    for (int i = 0; i < totalCount; i++) {
                        if (mCmd.equals("qa") || mCmd.equals("qg")) {
                            WifiManager mWifi = (WifiManager) mContext
                                    .getSystemService(Context.WIFI_SERVICE);// 发送广播udp
                            WiwoSocket.mSendBroadcast(mWifi, out, uid);
                        } else {// 发送tcp指令
                            WiwoSocket.mSend(mContext, out, uid);
                        }
                        sendCount++;
                        try {
                            if (sendCount == totalCount) {// 重发时，最后一次需要等待超时
                                Thread.sleep(timeout);// 需要等待超时
                                // Unregistering before reporting means a late reply cannot also
                                // produce a callback.
                                unregister();
                                if (isReconnect && !mCmd.equals("qa") && !mCmd.equals("qg") && !mCmd.equals("cl")) {// 重连
                                    isReconnect = false;
                                    reconnect(false);
                                } else {
                                    isTimeOut = true;
                                    callBack(10, mOut);// 超时
                                }
                            } else {// 重发时，不需要等待超时
                                Thread.sleep(dTime);// 不需要等待超时
                            }
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            };
            mThread.start();
        }
    }

    /**
     * 取消控制请求
     */
    public void cancel() {
        finish();
    }

    /**
     * switchTcp is true when result 2 causes the reconnect and false after a timeout. On success
     * for the same uid the packet is resent, and when the socket model is 2 its session id is
     * refreshed first. Any other outcome passes the reconnect error code to onFailure.
     */
    private void reconnect(final boolean switchTcp) {
        new Reconnect() {
            @Override
            public void onReconnectResult(String reUid, int errorCode) {
                LibLog.i(TAG, "onReconnectResult()-重连结束.uid:" + reUid + ",result:"
                        + errorCode);
                if (mUid.equals(reUid) && errorCode == 0) {
                    int socketModel = SocketModelCahce.getModel(mContext, reUid);
                    if (socketModel == 2) {
                        mOut = ControlTools.updateSessionId(mContext, mOut);
                    }
                    isResend = true;
                    BaseControl.this.control(mContext, reUid, mOut);
                } else {
                    callBack(errorCode, mOut);
                }
            }

            ;
        }.startReconnect(mContext, mUid, switchTcp);
    }

    private void init(String cmd) {
        if (cmd == null) {
            callBack(13, mOut);
        } else {
            // Counters and the timeout flag are reset here because one instance can run several
            // commands in turn, including the resend after a reconnect.
            sendCount = 0;
            isTimeOut = false;
            if (cmd.equals("qa")) {
                totalCount = 3;
                dTime = 3300;
                timeout = dTime;
            } else if (cmd.equals("ic") || cmd.equals("ls")) {
                totalCount = 5;
                dTime = 250;
                timeout = 500;
            } else {
                totalCount = 2;
                dTime = 1800;
                timeout = 1200;
            }
            LibLog.d(TAG, "init()-mUid:" + mUid + ",cmd:" + cmd);
            registerBroadcast(cmd);
        }
    }

    /**
     * 注册当前的广播接收
     *
     * @param cmd
     */
    protected void registerBroadcast(String cmd) {
        BroadcastUtil.recBroadcast(mReceiver, mContext, BroadcastUtil.getAction(mUid, cmd));
    }

    /**
     * 注销当前的广播接收
     */
    private void unregister() {
        BroadcastUtil.unregisterBroadcast(mReceiver, mContext);
    }


    /**
     * Packets shorter than 6 bytes yield null; otherwise the name is decoded from the bytes
     * starting at offset 2.
     */
    private String getCmd(byte[] out) {
        String cmd = null;
        if (out != null && out.length >= 6) {
            cmd = StringUtil.bytesToString(out, 2, 4);
        }
        return cmd;
    }

    /**
     * 回调过程数据给用户
     *
     * @param errorCode
     * @param out
     */
    private void callBack(int errorCode, byte[] out) {
        // Error 0 goes to onSuccess with the given bytes. Any other code, such as 10 for a timeout
        // or 13 for bad input, goes to onFailure with the current mUid.
        if (errorCode == 0) {
            onSuccess(mUid, out);
        } else {
            onFailure(mUid, errorCode);
        }
    }

    /**
     * 结束当前的调用.(停止发送线程，取消广播注册)
     */
    private void finish() {
        // Interrupting the sleeping worker makes it break out of its send loop, so no resend and
        // no timeout callback follows.
        unregister();
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * 命令调用成功
     *
     * @param uid
     * @param out
     */
    public abstract void onSuccess(String uid, byte[] out);

    /**
     * 命令调用失败
     *
     * @param uid
     * @param errorCode
     */
    public abstract void onFailure(String uid, int errorCode);
}
