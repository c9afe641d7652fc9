/*
 * Checks stored devices for a wrong time zone, DST setting or clock, and sends each mismatched one
 * a clock sync command. timeSync checks the network and the zone, sets mTimeZone and mDst, runs
 * getTimeSyncDevices on a worker thread and posts the list to mHandler on the main looper. The
 * handler reports the list and starts doTimeSync, which gives each device its own
 * ClockSynchronization and reports each per-device result. mCountMap holds the uids still waiting,
 * and onTimeSyncFinish(0) fires once it empties.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.core.WiwoService;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.util.DateUtil;
import com.zenlavex.lib.wiwo.util.DeviceTool;
import com.zenlavex.lib.wiwo.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件描述：对时集合（时差和时间）
 */

public class TimeSynchronization {
    private static final int WHAT_SEARCH_DEVICES = 0;
    /**
     * 同步前检查结果，通知调用者需要同步的设备
     */
    private TimeSynchronizationListener mTimeSynchronizationListener;
    /**
     * 需要对时的设备集合
     */
    private Map<String, Integer> mCountMap = new HashMap<String, Integer>();
    /**
     * 时差不对的设备集合
     */
    private Map<String, Integer> mTimeZoneMap = new HashMap<String, Integer>();
    /**
     * 时间偏差大的设备集合
     */
    private Map<String, Integer> mTimeMap = new HashMap<String, Integer>();
    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SEARCH_DEVICES:
                    if (mTimeSynchronizationListener != null) {
                        List<Device> devices = (List<Device>) msg.obj;
                        // A null list (no stored gateways) and an empty list (nothing to fix) are
                        // treated the same: null devices are reported and the run finishes with 0.
                        if (devices != null && devices.size() > 0) {
                            mTimeSynchronizationListener.onTimeSyncDevices(devices);
                            doTimeSync(devices);
                        } else {//没有设备需要对时
                            mTimeSynchronizationListener.onTimeSyncDevices(null);
                            callBack(0);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Value set by initDST: 2 or 3 for a half-hour zone, 0 or 1 otherwise, with the even value
     * when DST is on. It stays 0 until initDST sets it.
     */
    private int mDst;
    /**
     * 当前时区时差
     */
    private float mTimeZone = 8;

    public TimeSynchronization(Context context) {
        mContext = context;
    }

    /**
     * 对所有设备对时，已在局域网且和手机同时区且本地时间和设备时间相差不超过5分钟的设备不对时。
     *
     * @param timeZone                     当前时区时差
     * @param isDST                        是否支持夏令时
     * @param timeSynchronizationListener 结果
     */
    public void timeSync(float timeZone, boolean isDST, TimeSynchronizationListener timeSynchronizationListener) {
        mTimeSynchronizationListener = timeSynchronizationListener;
        // Any network status other than 0 ends with 18, and an invalid zone ends with 52. In both
        // cases mTimeZone and mDst keep their earlier values.
        if (NetUtil.checkNet(mContext) != 0) {
            callBack(18);
        } else if (!DateUtil.checkTimeZone(timeZone)) {
            callBack(52);
        } else {
            mTimeZone = timeZone;
            initDST(timeZone, isDST);
            new Thread() {
                @Override
                public void run() {
                    List<Device> devices = getTimeSyncDevices();
                    Message msg = mHandler.obtainMessage();
                    msg.obj = devices;
                    msg.what = WHAT_SEARCH_DEVICES;
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * 查询时差或者时间不对的设备
     */
    public List<Device> getTimeSyncDevices() {
        // Queries the database, so timeSync calls it on a worker thread. The three maps are
        // rebuilt on each call.
        mCountMap.clear();
        mTimeZoneMap.clear();
        mTimeMap.clear();
        GatewayDao gatewayDao = new GatewayDao(mContext);
        List<Gateway> gateways = gatewayDao.queryAllGateways();
        if (gateways != null && gateways.size() > 0) {
            List<Device> devices = new ArrayList<Device>();
            //当前时区
            int tz = (int) mTimeZone;
            //手机时间转换秒
            long currentTime = System.currentTimeMillis() / 1000;
            Map<String, Integer> statusMap = WiwoService.DEVICE_STATUS_MAP;
            for (Gateway gateway : gateways) {
                String uid = gateway.getUid();
                // Only devices cached with socket mode 1 and with status 3 or at least 5 are
                // checked. The zone is compared as an int, so 5.5 becomes 5 and the half hour is
                // carried only by mDst.
                if (SocketModelCahce.getModel(mContext, uid) == 1
                        && statusMap.containsKey(uid)
                        && (statusMap.get(uid) == 3 || statusMap.get(uid) >= 5)) {
                    //在局域网且已登录的设备
                    long time = gateway.getTime() - 2208988800l;
                    //查询时差不对的设备
                    if (gateway.getTimeZone() != tz || gateway.getDST() != mDst) {
                        devices.add(DeviceTool.gateway2Device(gateway));
                        mTimeZoneMap.put(uid, 0);
                        mCountMap.put(uid, 0);
                    } else if (Math.abs(time - currentTime) > 300) {//查询时间误差较大的设备（超过5分钟）
                        devices.add(DeviceTool.gateway2Device(gateway));
                        mTimeMap.put(uid, 0);
                        mCountMap.put(uid, 0);
                    }
                }
            }
            return devices;
        }
        return null;
    }

    private void initDST(float timeZone, boolean isDST) {
        // Reads the fraction from the zone's decimal text. 5.5 gives "5.5" with fraction "5", so
        // mDst becomes 2 with DST or 3 without. 8.0 gives fraction "0", so mDst becomes 0 or 1.
        String tz = timeZone + "";
        int index = tz.indexOf(".");
        if (index > 0) {
            if (Integer.valueOf(tz.substring(index + 1)) == 5) {//半个时区
                if (isDST) {//打开夏令时
                    mDst = 2;
                } else {
                    mDst = 3;
                }
            } else {
                if (isDST) {
                    mDst = 0;
                } else {
                    mDst = 1;
                }
            }
        }
    }

    /**
     * 执行对时指令
     *
     * @param devices
     */
    private void doTimeSync(List<Device> devices) {
        for (Device device : devices) {
            // Each device gets its own ClockSynchronization, and its listener is attached before
            // the command is sent.
            ClockSynchronization clockSynchronization = new ClockSynchronization(mContext);
            clockSynchronization.setClockSyncListener(new ClockSynchronization.ClockSyncListener() {
                @Override
                public void onSuccess(String uid) {
                    callBack(uid, 0);
                    // Each result, success or failure, removes its uid from mCountMap. The final
                    // code is 0 whatever the per-device codes were.
                    if (isFinish(uid)) {
                        callBack(0);
                    }
                }

                @Override
                public void onFailure(String uid, int errorCode) {
                    callBack(uid, errorCode);
                    if (isFinish(uid)) {
                        callBack(0);
                    }
                }
            });
            String uid = device.getUid();
            if (mTimeZoneMap.containsKey(uid)) {//对齐时区和时间
                // The DST flag is true for mDst 0 or 2, the values initDST sets when isDST is
                // true.
                clockSynchronization.syncTimezone(uid, mTimeZone, mDst == 0 || mDst == 2);
            } else if (mTimeMap.containsKey(uid)) {//对齐时间
                clockSynchronization.syncCurrentPhoneTime(uid);
            }
        }
    }

    /**
     * 判断本次是否执行完
     *
     * @return
     */
    private boolean isFinish(String uid) {
        // Example: with two uids waiting, the first result leaves one and returns false; the
        // second empties the map and returns true.
        mCountMap.remove(uid);
        return mCountMap.size() <= 0;
    }

    /**
     * 回调数据
     *
     * @param uid       设备uid
     * @param errorCode 错误码
     */
    private void callBack(String uid, int errorCode) {
        if (mTimeSynchronizationListener != null) {
            mTimeSynchronizationListener.onTimeSync(uid, errorCode);
        }
    }

    /**
     * 回调数据
     *
     * @param errorCode 错误码
     */
    private void callBack(int errorCode) {
        if (mTimeSynchronizationListener != null) {
            mTimeSynchronizationListener.onTimeSyncFinish(errorCode);
        }
    }

    /**
     * 用户调用者的监听器
     */
    public interface TimeSynchronizationListener {
        /**
         * 返回时需要同步的设备
         *
         * @param gateways 需要同步的设备
         */
        void onTimeSyncDevices(List<Device> gateways);

        /**
         * 结果返回
         *
         * @param errorCode 错误码
         */
        void onTimeSyncFinish(int errorCode);

        /**
         * 某一个设备对时结果
         *
         * @param uid       uid
         * @param errorCode 错误码
         */
        void onTimeSync(String uid, int errorCode);
    }
}
