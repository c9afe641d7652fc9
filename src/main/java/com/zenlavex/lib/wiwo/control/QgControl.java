/*
 * Fetches one gateway's information with the qg command and stores it. The packet goes out through
 * BaseControl as a UDP broadcast with no reconnect. A valid reply is parsed off the main thread
 * into the gateway record and the device status before onQgResult reports 0.
 */
package com.zenlavex.lib.wiwo.control;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.dao.DeviceDao;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.StringUtil;

/**
 * 获取网关信息「qg」控制
 */
public abstract class QgControl extends BaseControl {

    /**
     * 获取网关信息
     *
     * @param context
     * @param uid     网关UID
     * @param out     qg命令数据
     */
    public void qg(Context context, String uid, byte[] out) {
        super.control(context, uid, out);
    }

    /**
     * 回调网关的qg数据
     *
     * @param uid       网关uid
     * @param errorCode 错误码
     */
    public abstract void onQgResult(String uid, int errorCode);

    @Override
    public void onSuccess(String uid, byte[] out) {
        // BaseControl accepts qg replies over 6 bytes, but parsing needs at least 41, so shorter
        // ones are reported as error 13.
        if (uid == null || out == null || out.length < 41) {
            onQgResult(uid, 13);
        } else {
            proQg(uid, out);
        }
    }

    @Override
    public void onFailure(String uid, int errorCode) {
        onQgResult(uid, errorCode);
    }

    /**
     * 处理qg返回数据，并更新网关信息
     *
     * @param uid 网关UID
     * @param out qg返回数据
     */
    private void proQg(final String uid, final byte[] out) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                /** 此命令是在局域网通过udp发送的，所以，保存进数据库的密码为udp密码*/
                String localPassword = StringUtil.bytesToHexString(out, 19, 12);
                String model = StringUtil.bytesToString(out, 6, 31);
                long time = StringUtil.bytes2Long(out, 37);
                new GatewayDao(mContext).updGateway(uid, localPassword, model, time);
                int product = AppTool.obtainProduct(model);
                int status = 0;// 设备状态
                // A 41-byte reply has no status at index 41. The exception skips the device
                // update, and the gateway status below stays 0.
                if (product == 0) {
                    try {
                        status = out[41] & 0xFF;// 状态
                        new DeviceDao(mContext).updDeviceStatus(uid, status);
                    } catch (Exception e) {
                    }
                }
                // Runs for every valid reply, so gateways of other product types get status 0.
                new GatewayDao(mContext).updStatus(uid, status);
                return null;
            }

            protected void onPostExecute(Void result) {
                onQgResult(uid, 0);
            }

            ;
        }.execute();
    }
}
