/*
 * Sends on or off commands to sockets by uid and reports each outcome once through
 * WifiSocketControlResult. control records the uid as pending in mUids, the wanted state in
 * mOnOffs and the BaseControl in mControls, then sends a command built with the session id. A
 * success writes the state to the database on a background thread. Both success and failure go to
 * callBack, which reports only while the uid is still pending, so uids removed by cancel are not
 * reported.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.control.BaseControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.i.WifiSocketControlResult;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件描述：插座的开关控制
 */

public class SocketControl {
    private static final String TAG = SocketControl.class.getSimpleName();
    private static final int DEFAULT_VALUE = -2;
    /**
     * Uids awaiting a result. The value is always DEFAULT_VALUE; only whether the key is present
     * matters.
     */
    private Map<String, Integer> mUids = new HashMap<String, Integer>();
    private Map<String, BaseControl> mControls = new HashMap<String, BaseControl>();
    /**
     * Last requested state per uid, 1 for on and 0 for off. It is read when the result arrives and
     * is not cleared by cancel.
     */
    private Map<String, Integer> mOnOffs = new HashMap<String, Integer>();
    private WifiSocketControlResult mControlResult;
    private Context mContext;
    /**
     * Shared by all uids and overwritten on every on/off call. Results use the per-uid value kept
     * in mOnOffs instead.
     */
    private int onOff = -1;
    /**
     * 不能放在主线程
     */
    private GatewayDao mGatewayDao;

    public SocketControl(Context context) {
        mContext = context;
    }

    /**
     * 开
     *
     * @param uid
     */
    public void on(String uid) {
        control(uid, true);
    }

    /**
     * 关
     *
     * @param uid
     */
    public void off(String uid) {
        control(uid, false);
    }

    /**
     * 取消cmd
     *
     * @param uid
     */
    public void cancel(String uid) {
        if (uid == null) {//取消全部
            mUids.clear();
            for (Map.Entry<String, BaseControl> entry : mControls.entrySet()) {
                finishControl(entry.getValue());
            }
            mControls.clear();
        } else {
            finishControl(mControls.remove(uid));
            mUids.remove(uid);
        }
    }

    private void finishControl(BaseControl control) {
        if (control != null) {
            control.cancel();
        }
    }

    private void control(final String uid, boolean on) {
        mUids.put(uid, DEFAULT_VALUE);
        onOff = on ? 1 : 0;
        mOnOffs.put(uid, onOff);
        byte[] out = CmdManage.getSocketCtrlCmd(uid, onOff, WiwoGlobal.getSessionId(mContext));
        // An existing control for the uid is taken out and reused, so a repeated on/off for one
        // uid goes through the same object.
        BaseControl control = mControls.remove(uid);
        if (control == null) {
            control = new BaseControl() {
                @Override
                public void onSuccess(final String uid, byte[] out) {
                    LibLog.i(TAG, "onSuccess()-uid:" + uid);
                    // Reads the state stored at result time, not at send time; a later on/off call
                    // for the same uid would already have replaced it.
                    final int status = mOnOffs.get(uid);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // The DAO is created on the first background write and kept for later
                            // ones.
                            if (mGatewayDao == null) {
                                mGatewayDao = new GatewayDao(mContext);
                            }
                            mGatewayDao.updStatus(uid, status);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                        }
                    }.execute();
                    callBack(uid, 0);
                }

                @Override
                public void onFailure(String uid, int errorCode) {
                    LibLog.e(TAG, "onFailure()-uid:" + uid + ",errorCode:" + errorCode);
                    callBack(uid, errorCode);
                }
            };
        }
        control.control(mContext, uid, out);
        mControls.put(uid, control);
    }

    private void callBack(String uid, int errorCode) {
        // mUids.remove doubles as the pending check: a cancelled or already reported uid yields
        // null and the result is dropped. With no listener set, nothing is removed.
        if (mControlResult != null && mUids.remove(uid) != null) {
            mControls.remove(uid);
            if (errorCode == 0) {
                mControlResult.onSuccess(uid, mOnOffs.get(uid));
            } else {
                mControlResult.onFailure(uid, errorCode);
            }
        }
    }

    public void setOnControlResultListener(WifiSocketControlResult controlResult) {
        mControlResult = controlResult;
    }
}
