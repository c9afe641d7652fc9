/*
 * Searches the local network for gateways with the qa broadcast and saves what it finds. qa resets
 * the lists on a worker thread, loads the uids already in the database and sends the search
 * through BaseControl, which passes every reply to onSuccess until its timeout. proQa parses each
 * reply and sorts it: new gateways are reported one by one through onQaReturn, and known ones are
 * kept for an update. The timeout, error 10, ends the search: the results are cached as UDP,
 * written to the database and returned through onQaResult.
 */
package com.zenlavex.lib.wiwo.control;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索设备控制
 */
public abstract class QaControl extends BaseControl {
    private static final String TAG = QaControl.class.getSimpleName();
    /**
     * When true, gateways already stored are reported as new too, though each uid is still added
     * only once per search.
     */
    private boolean mReceiveExistDevices;
    private List<Gateway> mGateways;
    /**
     * Known gateways that answered, keyed by uid; a later reply from the same uid replaces the
     * earlier one.
     */
    private Map<String, Gateway> mUpdGateways = new HashMap<>();
    private GatewayDao mGatewayDao;
    private Map<String, String> mOldUidsMap;
    private Map<String, String> mFoundUidsMap;//搜索到的设备uid,key:uid;value:model

    /**
     * 搜索设备入口
     *
     * @param receiveExistDevices 是否接收数据库已经存在的设备
     * @param context
     */
    public void qa(final Context context, boolean receiveExistDevices) {
        mReceiveExistDevices = receiveExistDevices;
        mContext = context;
        new Thread() {
            @Override
            public void run() {
                // init runs database queries, so it runs on this thread before the broadcast is
                // sent; control gets a null uid for the search.
                init();
                byte[] out = CmdManage.getQaCmd();
                control(context, null, out);
            }
        }.start();
    }

    /**
     * 搜索到新增的设备uid时回调
     *
     * @param uid
     */
    public abstract void onQaReturn(String uid);

    /**
     * 搜索结束后回调,网关信息回调给APP
     *
     * @param errorCode 错误码
     * @param gateways  网关信息集合
     */
    public abstract void onQaResult(int errorCode, List<Gateway> gateways);

    @Override
    public void cancel() {
        // Stops the worker and the receiver first, then drops the search state.
        super.cancel();
        if (mOldUidsMap != null) {
            mOldUidsMap.clear();
            mOldUidsMap = null;
        }
        if (mFoundUidsMap != null) {
            mFoundUidsMap.clear();
            mFoundUidsMap = null;
        }
        if (mGateways != null) {
            mGateways.clear();
            mGateways = null;
        }
        mGatewayDao = null;
    }

    /**
     * 初始化数据
     */
    private void init() {
        if (mGateways != null) {
            mGateways.clear();
        } else {
            mGateways = new ArrayList<>();
        }

        if (mUpdGateways != null) {
            mUpdGateways.clear();
        } else {
            mUpdGateways = new HashMap<>();
        }
        if (mOldUidsMap != null) {
            mOldUidsMap.clear();
            mOldUidsMap = null;
        }
        if (mFoundUidsMap != null) {
            mFoundUidsMap.clear();
        } else {
            mFoundUidsMap = new HashMap<>();
        }
        // mOldUidsMap holds every uid stored before this search and decides below which replies
        // count as new.
        mGatewayDao = new GatewayDao(mContext);
        mOldUidsMap = mGatewayDao.queryAllUids();
    }

    @Override
    public void onSuccess(String uid, final byte[] out) {
        // Replies under 41 bytes are ignored. Each valid one is parsed on its own thread, and
        // proQa is synchronized so the shared maps change one reply at a time.
        if (out != null && out.length >= 41) {
            new Thread() {
                public void run() {
                    proQa(out);
                }

                ;
            }.start();
        }
    }

    /**
     * 处理搜索到的设备
     *
     * @param receData
     */
    private synchronized void proQa(byte[] receData) {
        // Every reply marks its uid as using UDP, whether or not the gateway is new.
        String uid = StringUtil.bytesToHexString(receData, 7, 12).trim();
        //保存该设备的设备连接模式为udp
        SocketModelCahce.saveModel(mContext,uid,1);

        String lpwd = StringUtil.bytesToHexString(receData, 19, 12).trim();
        String model = StringUtil.bytesToString(receData, 6, 31).trim();
        long time = StringUtil.bytes2Long(receData, 37);
        int status = 0;
        int product = AppTool.obtainProduct(model);
        // Only product type 0 carries a status at index 41. A 41-byte reply has no such index, so
        // the exception is caught and status stays 0.
        if (product == 0) {
            // 设备状态
            try {
                status = receData[41] & 0xFF;
            } catch (Exception e) {
            }
        }
        LibLog.d(TAG, "proQa(搜索到设备)-uid[" + uid + "],localPassword[" + lpwd + "],model[" + model + "],time[" + time+"],status["+status+"]");
        Gateway gateway = new Gateway();
        gateway.setUid(uid);
        gateway.setLocalPassword(lpwd);
        gateway.setModel(model);
        gateway.setTime(time);
        gateway.setStatus(status);
        // The UDP address comes from WiwoGlobal.ipsMap; the port is fixed at 10000.
        gateway.setUdpIp(WiwoGlobal.ipsMap.get(uid));
        gateway.setUdpPort(10000);
        // Example: with receiveExistDevices false, an unknown uid that replies twice is added and
        // reported on the first reply. On the second reply it is only refreshed in mFoundUidsMap.
        // A stored uid goes to mUpdGateways instead.
        if (mReceiveExistDevices ||
                !(mOldUidsMap.containsKey(uid) || mFoundUidsMap.containsKey(uid))) {
            LibLog.i(TAG, "proQa()-搜索到新设备uid[" + uid + "]");
            if (!mFoundUidsMap.containsKey(uid)) {
                mGateways.add(gateway);
                onQaReturn(uid);
            }
            mFoundUidsMap.put(uid, model);
        } else {
            mUpdGateways.put(uid, gateway);
        }
    }

    @Override
    public void onFailure(String uid, int errorCode) {
        // The search ends with the timeout error 10, and results are saved only if at least one
        // gateway was reported as new. Otherwise, including when only known gateways replied,
        // onQaResult gets the error code and null, and mUpdGateways is not written.
        if (errorCode == 10 && mFoundUidsMap.size() > 0) {// 超时表示搜索结束
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Locking this instance stops proQa threads that are still running from
                    // changing the lists while they are saved.
                    synchronized (QaControl.this) {
                    /** 将新设备的连接模式保存到内存中 */
                    SocketModelCahce.saveModels(mContext, mGateways, 1);
                    List<Gateway> gateways = new ArrayList<Gateway>();
                    for (Map.Entry<String, Gateway> entry : mUpdGateways.entrySet()) {
                        gateways.add(entry.getValue());
                    }

                    /** 同上，将需更新的网关保存到内存中*/
                    SocketModelCahce.saveModels(mContext, gateways, 1);
                    // Updated and new gateways are written together by updGateways, while initData
                    // receives only the new ones.
                    gateways.addAll(mGateways);
                    mGatewayDao.updGateways(gateways);
                    mGatewayDao.initData(mContext, mGateways);
                    }
                    return null;
                }

                ;

                protected void onPostExecute(Void result) {
                    LibLog.i(TAG, "------------------qa finish----------------");
                    // mGateways is passed directly, not copied; a later cancel or qa clears it.
                    onQaResult(0, mGateways);
                }

                ;
            }.execute();
        } else {
            onQaResult(errorCode, null);
        }
    }
}
