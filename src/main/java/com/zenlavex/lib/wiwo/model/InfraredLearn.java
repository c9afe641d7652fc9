/*
 * Drives infrared learning for one device index on a gateway: it sends the learn command, reads
 * the device's responses through BaseControl and stores a learned code under the command name last
 * passed to learn. Byte 23 of a response selects the state. 0 means learning is in progress and
 * starts a 15-second countdown thread, 1 means learning ended, and any other value means a code
 * arrived, which is parsed from the payload, written to InfraredDao and reported. CountDownTask
 * posts a timeout message to a main-looper Handler unless it is interrupted first. The listener
 * must be set before responses arrive, because the success path does nothing while it is null.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.bo.Infrared;
import com.zenlavex.lib.wiwo.control.BaseControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.dao.InfraredDao;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;

/**
 * 红外材点学习.
 * <p>
 * 进入学习后15秒内未接收到学习的红外码，就会回调超时错误
 */

public class InfraredLearn {
    private static final String TAG = InfraredLearn.class.getSimpleName();
    /**
     * 15000 ms, the 15-second learning window.
     */
    private static final int LEARN_TIME = 15000;
    private static final int WHAT_TIMEOUT = 0;
    /**
     * Created on the first learn call and reused afterwards; a later learn call cancels its
     * pending request first.
     */
    private BaseControl mBaseControl;
    private String mUid;
    private Context mContext;
    private InfraredDao mInfraredDao;
    private InfraredLearnResult mInfraredLearnResult;
    private int mDeviceIndex;
    private CountDownTask mCountDownTask;
    /**
     * Updated on each learn call, so a code that arrives after a second call is saved under the
     * newer name.
     */
    private String mCommand;


    /**
     * Instantiates a new Infrared learn.
     * 初始化一个红外材点学习
     *
     * @param context     the context
     * @param uid         the uid
     * @param deviceIndex the device index
     */
    public InfraredLearn(Context context, String uid, int deviceIndex) {
        this.mContext = context;
        this.mUid = uid;
        this.mDeviceIndex = deviceIndex;
        mInfraredDao = new InfraredDao(context);
        mCountDownTask = new CountDownTask();
    }

    /**
     * Learn.
     * 进入学习
     *
     * @param command the command
     */
    public void learn(final String command) {
        this.mCommand = command;
        if (mBaseControl == null) {
            mBaseControl = new BaseControl() {
                @Override
                public void onSuccess(final String uid, final byte[] out) {
                    // A response shorter than 24 bytes cannot hold the action byte at index 23, so
                    // it is reported as 13.
                    if (out == null || out.length < 23 + 1) {
                        callBack(13);
                        return;
                    }
                    // Masking turns the signed byte into the range 0 to 255.
                    final int action = out[23] & 0xFF;
                    LibLog.d(TAG, "onSuccess()-action:" + action);
                    if (mInfraredLearnResult != null) {
                        // Any response cancels the running countdown; action 0 then starts a fresh
                        // one, so each learning notice restarts the 15-second window.
                        stopCountdownTask();
                        if (action == 0) {//学习状态中
                            registerBroadcast("ls");
                            mInfraredLearnResult.onLearning();
                            mCountDownTask = new CountDownTask();
                            mCountDownTask.start();
                        } else if (action == 1) {//退出学习
                            stopCountdownTask();
                            mInfraredLearnResult.onExitLearn();
                        } else {//收到红外码,开始保存
                            new AsyncTask<Void, Void, byte[]>() {

                                @Override
                                protected byte[] doInBackground(Void... param) {
                                    // 红外码长度占2字节，其后是红外码
                                    int index = 24;
                                    // Two length bytes are needed, at indexes 24 and 25.
                                    if (out.length < index + 2) {
                                        return null;
                                    }
                                    // The length is read as two bytes by StringUtil.byte2Int2,
                                    // which defines their order. For a 40-byte response the index
                                    // then becomes 26, so irLen may be at most 14.
                                    int irLen = StringUtil.byte2Int2(out, index);
                                    index += 2;
                                    // A negative or overrunning length is rejected, so the copy
                                    // loop never reads past the end of out.
                                    if (irLen < 0 || irLen > out.length - index) {
                                        return null;
                                    }
                                    byte[] ir = new byte[irLen];
                                    try {
                                        for (int i = 0; i < irLen; i++) {
                                            ir[i] = (byte) (out[index++] & 0xFF);
                                        }
                                        GatewayDao gatewayDao = new GatewayDao(mContext);
                                        Gateway gateway = gatewayDao.queryGatewayByUid(mUid);
                                        // Without a gateway row or a command, the code is not
                                        // stored but is still returned and reported as success.
                                        if (gateway != null && mCommand != null) {
                                            // The old entry for the same uid, device index and
                                            // command is deleted first, so each command keeps a
                                            // single code.
                                            mInfraredDao.delInfrared(mUid, mDeviceIndex, mCommand);
                                            Infrared infrared = new Infrared();
                                            infrared.setIr(ir);
                                            // The new row's index is taken from the DAO.
                                            infrared.setIrIndex(mInfraredDao.obtainIndex());
                                            infrared.setUid(mUid);
                                            infrared.setLength(irLen);
                                            infrared.setDeviceIndex(mDeviceIndex);
                                            infrared.setRfid(gateway.getRfid());
                                            infrared.setCommand(mCommand);
                                            mInfraredDao.insInfrared(infrared);
                                        }
                                        return ir;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return null;
                                    }
                                }

                                @Override
                                protected void onPostExecute(byte[] ir) {
                                    // onPostExecute runs on the main thread; a null or empty code
                                    // is reported as 13.
                                    stopCountdownTask();
                                    if (ir == null || ir.length == 0) {
                                        callBack(13);
                                    } else {
                                        mInfraredLearnResult.onSuccess(mCommand, ir);
                                    }
                                }
                            }.execute();
                        }
                    }
                }

                @Override
                public void onFailure(String uid, int errorCode) {
                    // A transport failure also stops the countdown, so no timeout follows the
                    // failure callback.
                    stopCountdownTask();
                    callBack(errorCode);
                }
            };
        } else {
            // Cancels the previous request before the same BaseControl is reused.
            mBaseControl.cancel();
        }
        // The learn command is built with argument 0 for this uid.
        byte[] out = CmdManage.getIrLearnCmd(mContext, mUid, 0);
        mBaseControl.control(mContext, mUid, out);
    }

    /**
     * 退出学习
     */
    public void exitLearn() {
        // Sends only after learn has created mBaseControl, and its responses reach the same
        // callback that learn set up.
        if (mBaseControl != null) {
            byte[] out = CmdManage.getIrLearnCmd(mContext, mUid, 0);
            mBaseControl.control(mContext, mUid, out);
        }
    }

    /**
     * 停止倒计时
     */
    private void stopCountdownTask() {
        if (mCountDownTask != null) {
            // Interrupting makes sleep throw InterruptedException, so the timeout message is not
            // sent.
            mCountDownTask.interrupt();
        }
    }

    private class CountDownTask extends Thread {
        @Override
        public void run() {
            try {
                sleep(LEARN_TIME);
                mHandler.sendEmptyMessage(WHAT_TIMEOUT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The main looper makes timeout callbacks run on the UI thread, whichever thread started the
     * countdown.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_TIMEOUT:
                    if (mInfraredLearnResult != null) {
                        // A timeout reports onExitLearn and then onFailure with code 10.
                        mInfraredLearnResult.onExitLearn();
                        mInfraredLearnResult.onFailure(10);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    private void callBack(int result) {
        // Code 0 is filtered out, so only non-zero codes reach onFailure.
        if (mInfraredLearnResult != null && result != 0) {
            mInfraredLearnResult.onFailure(result);
        }
    }

    /**
     * Sets on infrared learn result.
     * 设置红外材点回调
     *
     * @param infraredLearnResult the infrared learn result
     */
    public void setOnInfraredLearnResult(InfraredLearnResult infraredLearnResult) {
        this.mInfraredLearnResult = infraredLearnResult;
    }

    /**
     * The interface Infrared learn result.
     * 红外材点回调
     */
    public interface InfraredLearnResult {
        /**
         * On success.
         * 学习成功，返回学到的红外码
         *
         * @param command the command
         * @param ir      the ir
         */
        void onSuccess(String command, byte[] ir);

        /**
         * On failure.
         * 失败
         *
         * @param errorCode the error code
         */
        void onFailure(int errorCode);

        /**
         * On learning.
         * 正在学习中
         */
        void onLearning();

        /**
         * On exit learn.
         * 退出学习
         */
        void onExitLearn();
    }

}
