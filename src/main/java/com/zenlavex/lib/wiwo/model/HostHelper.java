/*
 * Performs management operations on the one gateway whose uid is given at construction: renaming
 * it, changing its remote password, locking or unlocking it, and deleting its local record. Rename
 * and lock follow the same two-stage sequence. First an RtControl request is made for the uid.
 * Only when that request answers 0 for the same uid is the stored Gateway changed in memory, built
 * into a modify-table command for table number 4 and sent through a BaseControl, whose callbacks
 * persist the change through GatewayDao and report to the caller. Password change sends its
 * command directly, and delete touches only local storage and the WiwoGlobal caches.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.control.BaseControl;
import com.zenlavex.lib.wiwo.control.RtControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.core.TableManager;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.util.TableUtil;

import java.io.UnsupportedEncodingException;

/**
 * 主机辅助类<br/>
 */

public class HostHelper implements DeviceHelper {
    /**
     * The uid addresses every request and keys every DAO row this helper reads or writes.
     */
    private String mUid;
    private Context mContext;

    /**
     * One DAO is created per helper and is shared by the callbacks of every operation.
     */
    private GatewayDao mGatewayDao;

    public HostHelper(Context context, String uid) {
        this.mContext = context;
        this.mUid = uid;

        mGatewayDao = new GatewayDao(context);
    }

    @Override
    public void modifyName(final String newName, final ModifyNameResult modifyNameResult) {
        RtControl rtControl = new RtControl() {
            @Override
            public void onRtResult(String rtUid, int result) {
                // Results for any other uid are ignored, so such a response produces no callback
                // at all.
                if (mUid.equals(rtUid)) {
                    // Only an rt result of 0 leads to sending the rename; any other value is
                    // passed straight to the caller by the else branch.
                    if (result == 0) {

                        BaseControl baseControl = new BaseControl() {

                            @Override
                            public void onSuccess(String uid, byte[] out) {
                                // The name is stored locally only after the device confirms, so a
                                // failed send leaves the stored name unchanged.
                                mGatewayDao.updGatewayName(uid, newName);
                                if (modifyNameResult != null) {
                                    modifyNameResult.onModifyNameResult(uid, 0, newName);
                                }
                            }

                            @Override
                            public void onFailure(String uid, int errorCode) {
                                if (modifyNameResult != null) {
                                    // A failure reports the requested name, not the previous one,
                                    // together with the error code.
                                    modifyNameResult.onModifyNameResult(uid, errorCode, newName);
                                }
                            }
                        };
                        byte[] out = null;
                        // The stored gateway is read so that the modify command carries all of its
                        // current fields with only the name replaced.
                        Gateway gateway = mGatewayDao.queryGatewayByUid(mUid);
                        if (gateway != null) {
                            try {
                                gateway.setName(newName);
                                // If encoding throws UnsupportedEncodingException, out stays null
                                // and the check below reports 13.
                                out = new TableManager().getModifyTableCmd(1, gateway,
                                        TableUtil.getTableNameByTableNo(4));
                                if (out != null) {
                                    baseControl.control(mContext, mUid, out);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // out is still null when no gateway row exists for the uid, when encoding
                        // threw, or when the builder returned null; each case is reported as 13
                        // with rtUid.
                        if (out == null) {
                            if (modifyNameResult != null) {
                                modifyNameResult.onModifyNameResult(rtUid, 13, newName);
                            }
                        }
                    } else {
                        if (modifyNameResult != null) {
                            modifyNameResult.onModifyNameResult(rtUid, result, newName);
                        }
                    }
                }
            }
        };
        // This starts the flow; no rename command is sent until this rt request answers.
        rtControl.rt(mContext, mUid, 4);
    }

    @Override
    public void modifyPassword(final String oldPassword, final String newPassword, final ModifyPasswordResult modifyPasswordResult) {
        // Unlike rename, no rt step precedes the password command.
        BaseControl baseControl = new BaseControl() {
            @Override
            public void onFailure(String uid, int errorCode) {
                if (modifyPasswordResult != null) {
                    modifyPasswordResult.onModifyPasswordResult(uid, errorCode);
                }
            }

            @Override
            public void onSuccess(String uid, byte[] out) {
                // The DAO write runs off the calling thread, and the caller is told only in
                // onPostExecute, after the write has finished.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        mGatewayDao.updPassword(mUid, newPassword);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (modifyPasswordResult != null) {
                            // Reports mUid rather than the uid passed to onSuccess.
                            modifyPasswordResult.onModifyPasswordResult(mUid, 0);
                        }
                    }
                }.execute();
            }
        };
        // The command carries the old and new passwords together with the current session id from
        // WiwoGlobal.
        byte[] mp = CmdManage.getModifyRemotePasswordCmd(mUid, oldPassword, newPassword, WiwoGlobal.getSessionId(mContext));
        baseControl.control(mContext, mUid, mp);
    }

    @Override
    public void lock(LockResult lockResult) {
        // lock passes 0 and unLock passes 1 to the same doLock flow, which writes the value into
        // the gateway's discover mode.
        doLock(0, lockResult);
    }

    @Override
    public void unLock(LockResult lockResult) {
        doLock(1, lockResult);
    }

    @Override
    public void delete(final DeleteResult deleteResult) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Deletion is local only and sends nothing to the device. The row is removed
                // first, then the uid's ipsMap and timeMap entries are dropped.
                mGatewayDao.delGatewayByUid(mUid);
                //清除缓存
                WiwoGlobal.ipsMap.remove(mUid);
                WiwoGlobal.timeMap.remove(mUid);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (deleteResult != null) {
                    // The result is always 0, because doInBackground has no failure path.
                    deleteResult.onDeleteResult(mUid, 0);
                }
            }
        }.execute();

    }

    /**
     * 执行锁定/解锁
     *
     * @param lockStatus 锁定状态
     * @param lockResult 锁定回调
     */
    private void doLock(final int lockStatus, final LockResult lockResult) {
        // Same two-stage sequence as modifyName, but it sets the discover mode and persists it
        // with updLock.
        RtControl rtControl = new RtControl() {

            @Override
            public void onRtResult(String rtUid, int result) {
                if (mUid.equals(rtUid)) {
                    if (result == 0) {
                        BaseControl baseControl = new BaseControl() {
                            @Override
                            public void onSuccess(String uid, byte[] out) {
                                // The lock status is stored locally only after the device reports
                                // success.
                                mGatewayDao.updLock(uid, lockStatus);
                                if (lockResult != null) {
                                    lockResult.onLockResult(uid, 0, lockStatus);
                                }
                            }

                            @Override
                            public void onFailure(String uid, int errorCode) {
                                if (lockResult != null) {
                                    lockResult.onLockResult(uid, errorCode, lockStatus);
                                }
                            }
                        };
                        // A null out after the lookup covers a missing gateway, an encoding error
                        // or a null builder result, and each is reported as 13.
                        byte[] out = null;
                        Gateway gateway = mGatewayDao.queryGatewayByUid(mUid);
                        if (gateway != null) {
                            try {
                                gateway.setDiscoverMode(lockStatus);
                                out = new TableManager().getModifyTableCmd(1, gateway,
                                        TableUtil.getTableNameByTableNo(4));
                                if (out != null) {
                                    baseControl.control(mContext, mUid, out);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out == null) {
                            if (lockResult != null) {
                                lockResult.onLockResult(rtUid, 13, lockStatus);
                            }
                        }
                    } else {
                        // A non-zero rt result is reported here as 13 rather than passed through
                        // as modifyName does.
                        if (lockResult != null) {
                            lockResult.onLockResult(rtUid, 13, lockStatus);
                        }
                    }
                }
            }
        };
        rtControl.rt(mContext, mUid, 4);
    }

    /**
     * In these callbacks 0 means success; other values are error codes from the control layer, or
     * 13 from the local checks above.
     */
    public interface ModifyNameResult {
        void onModifyNameResult(String uid, int result, String name);
    }

    public interface ModifyPasswordResult {
        void onModifyPasswordResult(String uid, int result);
    }

    public interface LockResult {
        void onLockResult(String uid, int result, int lockStatus);
    }

    public interface DeleteResult {
        void onDeleteResult(String uid, int result);
    }
}
