/*
 * Reads one or more tables from the device identified by uid and reports the outcome through
 * onRtResult, an empty public hook meant to be overridden. rt() registers a receiver for the uid's
 * "rt" action, starts a ProgressThread with its own looper, fills devices_map with a packet map
 * per table and sends one read-table command per table. The receiver forwards accepted "rt"
 * packets to the progress thread's handler, which either reconnects on result code 2 or passes the
 * packet and the uid's table map to ReadTableManage. The main-looper mHandler drives the 4-second
 * timeout, the 1.5-second lost-packet check and the finish message, and mFinish() tears all of
 * this down.
 */
package com.zenlavex.lib.wiwo.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.lib.wiwo.bo.Version;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.core.ReadTableManage;
import com.zenlavex.lib.wiwo.dao.TimingDao;
import com.zenlavex.lib.wiwo.dao.VersionDao;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.model.Reconnect;
import com.zenlavex.lib.wiwo.net.WiwoSocket;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;
import com.zenlavex.lib.wiwo.util.TableUtil;

import java.util.HashMap;

/**
 * 读表
 */
public class RtControl {

    private static final String TAG = RtControl.class.getSimpleName();
    /**
     * 版本号的key
     */
    public static final int KEY_TABLE_VERSION = 0;
    /**
     * 包最后一个序号的key
     */
    public static final int KEY_PACKAGE_LAST_NUMBER = -1;
    /**
     * mContext, mTableNos and mUid are kept so that reconnect() can call rt() again with the same
     * arguments.
     */
    private Context mContext;
    /**
     * 要读的表
     */
    private int[] mTableNos;
    /**
     * Besides restarting, mUid filters incoming broadcasts and selects the table map handed to
     * ReadTableManage.
     */
    private String mUid;
    /**
     * key：uid
     * value: 表map
     */
    private HashMap<String, HashMap<Integer, HashMap<Integer, Integer>>> devices_map;
    /**
     * Handler of the current ProgressThread's looper; it stays null until that thread has run
     * Looper.prepare(), so packets arriving before then fail the receiver's null check and are
     * only logged.
     */
    private Handler proHandler;

    /**
     * 读表
     */
    public void rt(final Context context, final String uid, final int... tableNos) {
        mContext = context;
        mTableNos = tableNos;
        mUid = uid;
        // The receiver is registered again on every call, with an action built from the uid and
        // "rt".
        BroadcastUtil.recBroadcast(mReceiver, context, BroadcastUtil.getAction(uid, "rt"));
        new Thread() {
            @Override
            public void run() {
                // Quits the looper of a previous call's progress thread before a new one is
                // started, so repeated calls, such as the one made after a reconnect, do not keep
                // an old thread waiting.
                if (proHandler != null) {
                    proHandler.getLooper().quit();
                    proHandler = null;
                }
                new ProgressThread().start();

                HashMap<Integer, HashMap<Integer, Integer>> tables_map = new HashMap<>();
                if (devices_map != null) {
                    devices_map.clear();
                } else {
                    devices_map = new HashMap<>();
                }
                // The same session id goes into every read command sent by this call.
                int sessionId = WiwoGlobal.getSessionId(context);
                // 要读的表个数
                int tableCount = tableNos.length;
                // Reading table 1 alone skips the version lookup: its packet map is seeded with
                // version 0, so rt(ctx, uid, 1) sends one command and stores {0=0}.
                if (tableCount == 1 && tableNos[0] == 1) {
                    // 只读1号表
                    HashMap<Integer, Integer> packets_map = new HashMap<>();
                    packets_map.put(0, 0);
                    tables_map.put(tableNos[0], packets_map);
                    devices_map.put(uid, tables_map);
                    byte[] cmd0 = CmdManage.getReadTableCmd(uid, sessionId, tableNos[0], 0, 0, 0);
                    WiwoSocket.mSend(context, cmd0, uid);
                    mHandler.sendEmptyMessageDelayed(READ_TABLE_TIMEOUT, 4000);

                } else {
                    VersionDao versionDao = new VersionDao(context);
                    // 先把读表map填充好
                    LibLog.d(TAG, "rt()-共有[" + tableCount + "]个表要读取");
                    for (int i = 0; i < tableCount; i++) {
                        int tableNo = tableNos[i];
                        LibLog.d(TAG, "rt()-tableNo:" + tableNo);

                        Version version = versionDao.queryVersion(uid, tableNo);
                        HashMap<Integer, Integer> packets_map = new HashMap<>();
                        /**
                         * key=0, 版本号
                         * key=-1,最后一个包的序号
                         * key表示包序号，在进度结束（表判断为读取完毕）可以在这个map中删除该包序号，所以这个map的size就表示还有多少个包没接收到
                         * value:包序号对应的版本号
                         */
                        packets_map.put(KEY_TABLE_VERSION, version.getTableVersion());
                        tables_map.put(tableNo, packets_map);
                    }
                    devices_map.put(uid, tables_map);
                    // The timeout is armed before the send loop, so replies that arrive while
                    // later tables are still being sent already pass the receiver's
                    // hasMessages(READ_TABLE_TIMEOUT) check.
                    mHandler.sendEmptyMessageDelayed(READ_TABLE_TIMEOUT, 4000);

                    // 遍历要读的表
                    for (int i = 0; i < tableCount; i++) {
                        int tableNo = tableNos[i];

                        String tName = TableUtil.getTableNameByTableNo(tableNo);
                        LibLog.i(TAG, "rt()-发送读取[" + tableNo + "]-[" + tName + "]表请求成功");

                        if (tableNo == 3) {
                            // 定时要删除数据库所有数据并读表
                            TimingDao timingDao = new TimingDao(context);
                            timingDao.delAllTimingsByUid(uid);
                        }
                        byte[] rtCmd = CmdManage.getReadTableCmd(uid, sessionId, tableNo, 0, 0, 0);
                        WiwoSocket.mSend(context, rtCmd, uid);
                    }
                }
                // Drops a lost-packet check left over from an earlier call before scheduling a new
                // one 1.5 seconds later; it only acts if the timeout is still pending then.
                mHandler.removeMessages(CHECK_PACKAGE);
                mHandler.sendEmptyMessageDelayed(CHECK_PACKAGE, 1500);
                LibLog.d(TAG, "rt()-tables_map=" + tables_map);
            }
        }.start();

    }

    /**
     * On result 0 the whole read restarts with the stored tables; any other code finishes and
     * reports that code, and results for other uids are ignored.
     */
    private void reconnect() {
        new Reconnect() {
            @Override
            public void onReconnectResult(String uid, int errorCode) {
                LibLog.d(TAG, "onReconnectResult()-uid[" + uid + "],result[" + errorCode + "]");
                if (uid != null && uid.equals(mUid)) {
                    if (errorCode == 0) {
                        rt(mContext, uid, mTableNos);
                    } else {
                        mFinish();
                        onRtResult(uid, errorCode);
                    }
                }
            }
        }.startReconnect(mContext, mUid, true);
    }

    /**
     * Unregisters the receiver, quits the progress looper and removes every pending mHandler
     * message, so no timeout, check or finish fires afterwards; devices_map and mTableNos end up
     * null.
     */
    public void mFinish() {
        BroadcastUtil.unregisterBroadcast(mReceiver, mContext);
        if (proHandler != null) {
            Looper looper = proHandler.getLooper();
            if (looper != null) {
                looper.quit();
            }
            proHandler.removeCallbacksAndMessages(null);
            proHandler = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (devices_map != null) {
            devices_map.clear();
            devices_map = null;
        }
        mTableNos = null;
    }

    public void onRtResult(String rtUid, int result) {

    }

    /**
     * Runs a looper so that packets are processed off the main thread, one at a time and in
     * arrival order.
     */
    private class ProgressThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            proHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Messages still queued after mFinish() has set proHandler to null are dropped
                    // here.
                    if (proHandler == null) {
                        LibLog.e(TAG, "handleMessage()-proHandler为空");
                        return;
                    }
                    byte[] buffer = (byte[]) msg.obj;
                    // 结果
                    int errorCode = buffer[22] & 0xFF;
                    if (errorCode == 2) {
                        mHandler.removeCallbacksAndMessages(null);
                        LibLog.w(TAG, "receive()-uid[" + mUid + "]未登录，重连");
                        reconnect();
                    } else {
                        LibLog.d(TAG, "handleMessage()-接收到rt数据devices_map[" + String.valueOf(devices_map) + "],uid[" + mUid + "]");
                        // mHandler is passed along so that ReadTableManage can post its messages
                        // to the main-looper handler.
                        ReadTableManage.progressRTData(mContext, mHandler, buffer, devices_map.get(mUid));
                    }
                }
            };
            // Blocks until this looper is quit by rt() or mFinish(). By then proHandler may already
            // be the next ProgressThread's handler, whose looper must keep running.
            Looper.loop();
        }
    }

    @SuppressWarnings("unchecked")
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] buf = intent.getByteArrayExtra("receData");
            String reUid = intent.getStringExtra("uid");
            if (reUid == null || !reUid.equals(mUid)) return;
            // The command name is taken from the two bytes at offset 2 of the received packet.
            String CMD = StringUtil.bytesToString(buf, 2, 4);
            // A packet is accepted only while the read timeout is still pending and a progress
            // handler exists; otherwise it is logged and discarded.
            if ("rt".equals(CMD) && mHandler.hasMessages(READ_TABLE_TIMEOUT) && proHandler != null) {
                LibLog.d(TAG, "onReceive()-接收到读表数据uid[" + mUid + "]");
                Message msg = proHandler.obtainMessage();
                msg.obj = buf;
                proHandler.sendMessage(msg);
            } else {
                LibLog.e(TAG, "onReceive()-CMD=" + CMD + "uid[" + mUid + "]是否处于rt超时时间内：" + mHandler.hasMessages(READ_TABLE_TIMEOUT));
            }
        }
    };

    /**
     * A pending READ_TABLE_TIMEOUT message also marks that the read is still within its time
     * window, which both the receiver and CHECK_PACKAGE test for.
     */
    private static final int READ_TABLE_TIMEOUT = 151;
    private static final int CHECK_PACKAGE = 9;
    private static final int RT_FINISH = 255;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mHandler == null) {
                return;
            }
            switch (msg.what) {
                case RT_FINISH:
                    LibLog.d(TAG, "handleMessage()-数据同步完成");
                    mFinish();
                    onRtResult(mUid, 0);
                    break;

                case READ_TABLE_TIMEOUT:
                    //读表超时失败
                    LibLog.e(TAG, "handleMessage()-读表超时");
                    mFinish();
                    // Result code 10 reports a timeout.
                    onRtResult(mUid, 10);
                    break;
                case CHECK_PACKAGE:
                    LibLog.e(TAG, "handleMessage()-检查包丢失tables_map[" + String.valueOf(devices_map) + "],uid[" + mUid + "]");
                    if (mHandler.hasMessages(READ_TABLE_TIMEOUT)) {
                        if (devices_map != null && devices_map.get(mUid) != null) {
                            // checkLosePackets runs on a fresh thread so the main looper is not
                            // blocked; it receives mHandler so it can post back to it.
                            new Thread() {
                                @Override
                                public void run() {
                                    ReadTableManage.checkLosePackets(mContext, devices_map.get(mUid), mHandler, mUid);
                                }
                            }.start();

                        } else {
                            LibLog.e(TAG, "handleMessage()-检查包丢失tables_map[" + String.valueOf(devices_map) + "]空,uid[" + mUid + "]");
                        }
                    } else {
                        LibLog.e(TAG, "handleMessage()-检查包丢失，但过了rt超时时间");
                    }
                    break;
            }
        }
    };
}
