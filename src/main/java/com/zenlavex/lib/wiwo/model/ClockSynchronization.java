/*
 * Writes the phone's clock, and optionally a new time zone, to a device, then reports one outcome
 * to ClockSyncListener. syncCurrentPhoneTime goes straight to doCs. syncTimezone first validates
 * its input and calls RtControl.rt with 4; on success it derives mDst, sends a table-modify
 * command built from the stored Gateway, saves the new zone through GatewayDao, and finally runs
 * doCs. mUid, mDst and isCanceled are shared across these chained callbacks, so a second sync
 * started before the first finishes overwrites them. cancel only suppresses results that arrive
 * later; it does not stop commands already sent.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.control.BaseControl;
import com.zenlavex.lib.wiwo.control.RtControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.core.TableManager;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.SessionIdCache;
import com.zenlavex.lib.wiwo.util.DateUtil;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.TableUtil;

import java.io.UnsupportedEncodingException;

/**
 * 时间同步和修改一键通时区类
 */
public class ClockSynchronization {
    private static final String TAG = ClockSynchronization.class.getSimpleName();
    private String mUid;
    /**
     * DST code sent with the time zone. initDST sets it before getTmCmd reads it.
     */
    private int mDst;
    private ClockSyncListener mClockSyncListener;
    // 如果调用过cancel(),则不回调结果。
    private boolean isCanceled = false;
    private Context mContext;

    public ClockSynchronization(Context context) {
        mContext = context;
    }

    /**
     * 同步手机当前时间到设备上
     * 
     * @param uid
     */
    public void syncCurrentPhoneTime(String uid) {
        mUid = uid;
        // Each new sync clears any earlier cancel so that its own results are delivered.
        isCanceled = false;
        doCs();
    }

    /**
     * 同步时区
     * 
     * @param uid
     * @param timeZone 时区，精确到0.5
     * @param dst true：夏令时
     */
    public void syncTimezone(String uid, float timeZone, boolean dst) {
        mUid = uid;
        isCanceled = false;
        // Input errors report 51 or 52 synchronously, without contacting the device.
        if (uid == null) {
            callBack(51);
        } else if (!DateUtil.checkTimeZone(timeZone)) {
            callBack(52);
        } else {
            doRt(timeZone, dst);
        }
    }

    private void doRt(final float timeZone, final boolean dst) {
        RtControl rtControl = new RtControl() {
            @Override
            public void onRtResult(String rtUid, int result) {
                LibLog.d(TAG, "onRtResult()-rtUid:" + rtUid + ",result:"
                        + result);
                if (isCanceled) {
                    LibLog.e(TAG, "onRtResult()-canceled");
                } else {
                    if (result == 0) {
                        initDST(timeZone, dst);
                        // The cast truncates toward zero, so 8.5 becomes 8 and -5.5 becomes -5;
                        // the half hour is carried only in mDst.
                        doModifyTimezone((int) timeZone);
                    } else {
                        callBack(result);
                    }
                }
            }
        };
        rtControl.rt(mContext, mUid, 4);
    }

    private void initDST(float timeZone, boolean dst) {
        // For a normal zone value the text contains a dot, and the digits after it pick the code.
        // For example, 8.5 gives "8.5" with fraction 5, so mDst is 2 with DST or 3 without; 8.0
        // gives fraction 0, so mDst is 0 or 1. Any fraction other than 5 takes the 0/1 branch.
        String timeZoneStr = "" + timeZone;
        int dotIndex = timeZoneStr.indexOf(".");
        if (dotIndex > 0) {
            Integer integer = Integer.valueOf(timeZoneStr.substring(dotIndex + 1));
            if (integer == 5) {
                if (dst) {
                    mDst = 2;
                } else {
                    mDst = 3;
                }
            } else {
                if (dst) {
                    mDst = 0;
                } else {
                    mDst = 1;
                }
            }
        }
    }

    private void doModifyTimezone(final int timeZone) {
        byte[] tmCmd = getTmCmd(timeZone);
        // A null command means getTmCmd has already reported error 13, so nothing more is done
        // here.
        if (tmCmd != null) {
            BaseControl baseControl = new BaseControl() {
                @Override
                public void onSuccess(String uid, byte[] out) {
                    LibLog.i(TAG, "onSuccess()-uid:" + uid);
                    if (isCanceled) {
                    } else {
                        // The zone and DST are saved locally only after the device has accepted
                        // them and only if the sync was not cancelled. The clock sync then follows
                        // as the last step.
                        new GatewayDao(mContext).updTimeZoneAndDST(uid, timeZone, mDst);
                        doCs();
                    }
                }

                @Override
                public void onFailure(String uid, int errorCode) {
                    callbackError(uid, errorCode);
                }
            };
            baseControl.control(mContext, mUid, tmCmd);
        }
    }

    private void doCs() {
        byte[] csCmd = getCsCmd();
        BaseControl baseControl = new BaseControl() {
            @Override
            public void onSuccess(String uid, byte[] out) {
                LibLog.i(TAG, "onSuccess()-uid:" + uid);
                if (isCanceled) {
                } else {
                    callBack(0);
                }
            }

            @Override
            public void onFailure(String uid, int errorCode) {
                callbackError(uid, errorCode);
            }
        };
        baseControl.control(mContext, mUid, csCmd);
    }

    private byte[] getCsCmd() {
        // 设备时间以1900-01-01为起点，单位秒
        long phoneTime = System.currentTimeMillis() / 1000L + 2208988800L;
        byte[] csCmd = CmdManage.getClockSynchronizationCmd(mUid, SessionIdCache.getSessionId(mContext), phoneTime);
        return csCmd;
    }

    private byte[] getTmCmd(int timeZone) {
        byte[] cmd = null;
        // The stored gateway settings are loaded, only the zone and DST are changed, and the
        // result is encoded as a modify of table 4. A missing gateway, a null command or an
        // encoding failure each report error 13 and return null.
        Gateway gateway = new GatewayDao(mContext).queryGatewayByUid(mUid);
        if (gateway == null) {
            callBack(13);
        } else {
            gateway.setTimeZone(timeZone);
            gateway.setDST(mDst);
            try {
                cmd = new TableManager().getModifyTableCmd(1, gateway, TableUtil.getTableNameByTableNo(4));
                if (cmd == null) {
                    callBack(13);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                callBack(13);
            }
        }
        return cmd;
    }

    public void cancel() {
        // Only the flag is set; any send in progress continues, and its callbacks check the flag
        // before reporting or saving.
        isCanceled = true;
    }

    private void callbackError(String uid, int errorCode) {
        LibLog.e(TAG, "onFailure()-uid:" + uid + ",errorCode:" + errorCode);
        if (isCanceled) {
        } else {
            callBack(errorCode);
        }
    }

    private void callBack(int result) {
        if (mClockSyncListener != null) {
            if (result == 0) {
                mClockSyncListener.onSuccess(mUid);
            } else {
                mClockSyncListener.onFailure(mUid, result);
            }
        }
    }

    public void setClockSyncListener(ClockSyncListener clockSyncListener) {
        mClockSyncListener = clockSyncListener;
    }

    public interface ClockSyncListener {
        void onSuccess(String uid);

        void onFailure(String uid, int result);
    }
}
