/*
 * Sends remote-control commands to a device identified by uid and deviceIndex, and reports each
 * outcome to one registered AlloneControlResult. Infrared commands use either a raw code or a code
 * looked up through InfraredDao, and CmdManage.getIrCtrlCmd wraps them. The light and curtain
 * methods go through rfControl, which reads the device's RF key and id from DeviceDao and builds
 * the command with CmdManage.getRfCtrlCmd. Each send uses a one-off BaseControl whose onSuccess
 * and onFailure both lead into callBack, where 0 means success and any other value is passed on as
 * the failure code. RF sends are kept in mControls under a "uid-deviceIndex" key so that cancel
 * can stop them.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Infrared;
import com.zenlavex.lib.wiwo.control.BaseControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.dao.DeviceDao;
import com.zenlavex.lib.wiwo.dao.InfraredDao;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.i.AlloneControlResult;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备控制类
 */
public class AlloneControl {
    private static final String TAG = SocketControl.class.getSimpleName();

    private Map<String, Integer> mResults = new HashMap<String, Integer>();
    /**
     * Active RF sends keyed by setMapKey; control adds entries, and finishControl or cancel
     * removes them.
     */
    private Map<String, BaseControl> mControls = new HashMap<String, BaseControl>();
    private Context mContext;
    private DeviceDao mDeviceDao;
    private AlloneControlResult mAlloneControlResult;

    public AlloneControl(Context context) {
        mContext = context;
        mDeviceDao = new DeviceDao(context);
    }

    /**
     * 直接发送红外码遥控。<br>
     * 按已保存的红外码遥控请调用
     * {@link #infraredControl(String, int, String)}
     * 
     * @param uid
     * @param ir
     */
    public void infraredControl(final String uid, final byte[] ir) {
        // If either argument is null, nothing is sent and error 51 is reported at once. This path
        // neither registers the send in mControls nor updates any saved status.
        if (uid != null && ir != null) {
            BaseControl baseControl = new BaseControl() {
                @Override
                public void onSuccess(String uid, byte[] out) {
                    callBack(uid, 0);
                }

                @Override
                public void onFailure(String uid, int errorCode) {
                    callBack(uid, errorCode);
                }
            };
            byte[] ctrCmd = CmdManage.getIrCtrlCmd(mContext, uid, ir);
            baseControl.control(mContext, uid, ctrCmd);

        } else {
            callBack(uid, 51);
        }
    }

    /**
     * 普通红外遥控
     * 
     * @param uid
     * @param deviceIndex
     * @param command
     */
    public void infraredControl(final String uid, final int deviceIndex,
            final String command) {
        LibLog.d(TAG, "infraredControl()-uid[" + uid + "],deviceIndex["
                + deviceIndex + "],command[" + command + "]");
        // The saved code is read from the database in the background, and onPostExecute then hands
        // it to irControl. A missing code therefore reaches irControl as null and is reported as
        // 15.
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                Infrared infrared = new InfraredDao(mContext).queryInfrared(
                        uid, deviceIndex, command);
                byte[] ir = infrared != null ? infrared.getIr() : null;
                return ir;
            }

            @Override
            protected void onPostExecute(byte[] ir) {
                irControl(uid, deviceIndex, command, ir);
            }
        }.execute();
    }

    /**
     * 普通红外遥控，使用传入的红外码。
     * 
     * @param uid
     * @param deviceIndex
     * @param command
     * @param ir
     */
    public void infraredTest(String uid, int deviceIndex, String command,
            byte[] ir) {
        irControl(uid, deviceIndex, command, ir);
    }

    private void irControl(final String uid, final int deviceIndex,
            final String command, byte[] ir) {
        // A null code, whether from infraredTest or from a failed lookup, ends with error 15 and
        // no send.
        if (ir == null) {
            callBack(uid, 15);
        } else {
            byte[] out = CmdManage.getIrCtrlCmd(mContext, uid, ir);
            BaseControl baseControl = new BaseControl() {
                @Override
                public void onSuccess(String uid, byte[] out) {
                    // Only a successful send records this command as the device's previous status;
                    // a failure leaves the stored status unchanged.
                    new InfraredDao(mContext).updPrevioudsStatus(uid,
                            deviceIndex, command);
                    callBack(uid, 0);
                    finishControl(uid, deviceIndex);
                }

                @Override
                public void onFailure(String uid, int errorCode) {
                    callBack(uid, errorCode);
                    finishControl(uid, deviceIndex);
                }
            };
            baseControl.control(mContext, uid, out);
        }
    }

    /**
     * onLight and openCurtain both send action 1, and offLight and closeCurtain both send action
     * 0. The resulting commands differ only through the device's stored RF key and id.
     */
    public void onLight(final String uid, final int deviceIndex) {
        rfControl(uid, deviceIndex, 1);
    }

    public void offLight(final String uid, final int deviceIndex) {
        rfControl(uid, deviceIndex, 0);
    }

    public void openCurtain(final String uid, final int deviceIndex) {
        rfControl(uid, deviceIndex, 1);

    }

    public void closeCurtain(final String uid, final int deviceIndex) {
        rfControl(uid, deviceIndex, 0);
    }

    public void stopCurtain(final String uid, final int deviceIndex) {
        rfControl(uid, deviceIndex, 6);
    }

    private void rfControl(final String uid, final int deviceIndex,
            final int action) {
        // The lookup runs on a new plain Thread. A missing device (error 14) therefore calls the
        // listener from that thread rather than the main thread, and control is also started from
        // it.
        new Thread() {
            @Override
            public void run() {
                Device device = mDeviceDao.queryDevice(uid, deviceIndex);
                if (device == null) {
                    callBack(uid, 14);
                } else {
                    byte[] out = CmdManage.getRfCtrlCmd(uid,
                            WiwoGlobal.getSessionId(mContext), action,
                            device.getRfKey(), device.getRfid());
                    control(uid, deviceIndex, out);
                }
            }
        }.start();
    }

    /**
     * Cancels the RF send registered under this uid and device index, if there is one. This method
     * reports nothing to the listener for the cancelled send.
     */
    public void cancel(String uid, int deviceIndex) {
        String key = setMapKey(uid, deviceIndex);
        BaseControl baseControl = mControls.remove(key);
        if (baseControl != null) {
            baseControl.cancel();
        }
        mResults.remove(key);
    }

    private void control(final String uid, final int deviceIndex, byte[] out) {
        BaseControl baseControl = new BaseControl() {
            @Override
            public void onSuccess(String uid, byte[] out) {
                callBack(uid, 0);
                finishControl(uid, deviceIndex);
            }

            @Override
            public void onFailure(String uid, int errorCode) {
                callBack(uid, errorCode);
                finishControl(uid, deviceIndex);
            }
        };
        baseControl.control(mContext, uid, out);
        mControls.put(setMapKey(uid, deviceIndex), baseControl);
    }

    private String setMapKey(String uid, int deviceIndex) {
        // String.valueOf keeps a null uid from throwing. For example, uid "abc" with index 3 gives
        // "abc-3", and a null uid with index 3 gives "null-3".
        return new StringBuilder(String.valueOf(uid)).append("-").append(deviceIndex)
                .toString();
    }

    private void callBack(String uid, int result) {
        if (mAlloneControlResult != null) {
            // Zero is the only success value; every other number, including the local codes 14, 15
            // and 51, goes to onFailure unchanged.
            if (result == 0) {
                mAlloneControlResult.onSuccess(uid);
            } else {
                mAlloneControlResult.onFailure(uid, result);
            }
        }
    }

    private void finishControl(String uid, int deviceIndex) {
        String key = setMapKey(uid, deviceIndex);
        mResults.remove(key);
        mControls.remove(key);
    }

    public void setOnAlloneControlResult(
            AlloneControlResult alloneControlResult) {
        // A null argument leaves the current listener in place, so this method cannot clear it.
        if (alloneControlResult != null) {
            mAlloneControlResult = alloneControlResult;
        }
    }
}
