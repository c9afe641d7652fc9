/*
 * Logs in to one gateway. It loads the gateway record off the main thread, builds a UDP or TCP
 * login packet from the cached socket model and the matching password, and sends it through
 * BaseControl. Success and failure both end in onClResult; on success, a TCP reply first updates
 * the stored device status.
 */
package com.zenlavex.lib.wiwo.control;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.dao.DeviceDao;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.LibLog;

/**
 * 「cl」控制,包括udp/tcp登录
 */
public abstract class ClControl extends BaseControl {
    private static final String TAG = ClControl.class.getSimpleName();


    /**
     * 验证登录
     *
     * @param uid
     */
    public void cl(final Context context, final String uid) {
        new AsyncTask<Void, Void, Gateway>() {

            @Override
            protected Gateway doInBackground(Void... params) {
                GatewayDao gatewayDao = new GatewayDao(context);
                Gateway gateway = gatewayDao.queryGatewayByUid(uid);
                return gateway;
            }

            protected void onPostExecute(Gateway gateway) {
                if (gateway == null) {
                    LibLog.e(TAG, "login()-获取不到网关对象[" + uid + "]");
                    onClResult(uid, 13);
                } else {
                    // Models other than 1 and 2 leave the packet null, which control reports
                    // through onFailure as error 13.
                    byte[] losCmd = null;
                    int model = SocketModelCahce.getModel(context, uid);
                    if (model == 1) {
                        losCmd = CmdManage.getUdpLoginCmd(uid, gateway.getLocalPassword());
                    } else if (model == 2) {
                        losCmd = CmdManage.getTcpLoginCmd(uid, gateway.getRemotePassword());
                    }
                    // cl commands never trigger BaseControl's reconnect, so a failed login is
                    // reported directly.
                    control(context, uid, losCmd);
                }
            }
        }.execute();
    }

    /**
     * cl结果回调
     *
     * @param uid
     * @param errorCode
     */
    public abstract void onClResult(String uid, int errorCode);

    @Override
    public void onSuccess(final String uid, final byte[] out) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Replies in UDP mode (model 1) are not parsed; only TCP replies are read for the
                // status byte below.
                int model = SocketModelCahce.getModel(mContext, uid);
                if (model == 2) {// tcp模式需要更新返回的设备状态
                    GatewayDao gatewayDao = new GatewayDao(mContext);
                    Gateway gateway = gatewayDao.queryGatewayByUid(uid);
                    if (gateway != null) {
                        int product = AppTool.obtainProduct(gateway.getModel());
                        // Status is read only for product type 0 and for replies of at least 24
                        // bytes, since it sits at index 23. It is written to both the device and
                        // the gateway tables.
                        if (product == 0 && out != null && out.length > 23) {
                            int status = out[23] & 0xFF;// 设备状态
                            DeviceDao deviceDao = new DeviceDao(mContext);
                            deviceDao.updDeviceStatus(uid, status);
                            gatewayDao.updStatus(uid, status);
                        }
                    }
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                // Runs on the main thread after the database work, so onClResult reports 0 even
                // when no status was stored.
                onClResult(uid, 0);
            }

            ;
        }.execute();
    }

    @Override
    public void onFailure(String uid, int errorCode) {
        onClResult(uid, errorCode);
    }
}
