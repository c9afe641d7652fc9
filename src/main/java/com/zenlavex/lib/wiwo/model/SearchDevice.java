/*
 * Finds devices with a qa query, logs each one in with cl, reads its state with rt, and reports
 * the whole search once every found uid has an outcome. Each cl or rt outcome lands in
 * mSuccessUids or mFailUids and sets a code in WiwoService.DEVICE_STATUS_MAP; isFinish compares
 * their combined size with uidCount. The final callBack deletes failed uids from the database and
 * loads stored gateways on a background thread, then hands them to the listener on the main
 * thread. cancel sets a flag that stops the qa callback and suppresses the final report.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.control.ClControl;
import com.zenlavex.lib.wiwo.control.QaControl;
import com.zenlavex.lib.wiwo.control.RtControl;
import com.zenlavex.lib.wiwo.core.WiwoService;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.util.DeviceTool;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @Description 搜索设备
 */
public class SearchDevice {
    private static final String TAG = SearchDevice.class.getSimpleName();
    private Context mContext;
    /**
     * Keyed by uid. Each value is the result code of the step that finished that uid, so success
     * entries hold the 0 from rt.
     */
    private Map<String, Integer> mSuccessUids = new HashMap<>();
    private Map<String, Integer> mFailUids = new HashMap<>();
    /**
     * Number of gateways the qa step returned; the search is finished when success and failure
     * entries together reach it.
     */
    private int uidCount;
    private SearchDeviceListener mSearchDeviceListener;
    private QaControl qaControl;
    private boolean isCancel = false;

    /**
     * Clears the flag and both result maps so counts from an earlier search do not carry into this
     * one.
     */
    public void search(Context context, final boolean receiveExistDevices) {
        mContext = context;
        isCancel = false;
        mSuccessUids.clear();
        mFailUids.clear();
        int netStatus = NetUtil.checkNet(context);
        // Any status other than 0 ends the search before qa: -1 reports error 11, and any other
        // non-zero value reports 18.
        if (netStatus != 0) {
            if (mSearchDeviceListener != null) {
                int error = netStatus == -1 ? 11 : 18;
                mSearchDeviceListener.onSearchError(error);
            }
        } else {
            qaControl = new QaControl() {
                @Override
                public void onQaResult(int result, List<Gateway> gateways) {
                    LibLog.d(TAG, "onQaResult()-result:" + result + ",gateways:" + gateways);
                    if (isCancel) {
                        return;
                    }
                    // A failed qa or an empty gateway list reports error 10 without reaching the
                    // final callBack, so onSearchFinish is not called on this path.
                    if (result == 0 && gateways != null && gateways.size() != 0) {
                        uidCount = gateways.size();
                        LibLog.e(TAG, "onQaResult()-count:" + gateways.size());
                        //逐个登陆设备，登录完成后获取设备状态
                        for (Gateway gateway : gateways) {
                            ClControl clControl = new ClControl() {
                                @Override
                                public void onClResult(String clUid, int result) {
                                    LibLog.d(TAG, "onClResult()-clUid:" + clUid + ",result:" + result);
                                    // A failed login counts as done for that uid right away and no
                                    // rt is issued. If it was the last one outstanding, the search
                                    // finishes.
                                    if (result != 0) {//登陆失败
                                        WiwoService.DEVICE_STATUS_MAP.put(clUid, 4);
                                        mFailUids.put(clUid, result);
                                        if (isFinish()) {
                                            callBack();
                                        }
                                        return;
                                    } else {
                                        // Status 3 marks a logged-in device while its rt is
                                        // pending; rt then sets 5 on success or 6 on failure.
                                        WiwoService.DEVICE_STATUS_MAP.put(clUid, 3);
                                    }
                                    //获取设备状态
                                    new RtControl() {
                                        @Override
                                        public void onRtResult(String rtUid, int result) {
                                            LibLog.d(TAG, "onRtResult()-rtUid:" + rtUid + ",result:" + result);
                                            if (result != 0) {
                                                mFailUids.put(rtUid, result);
                                                WiwoService.DEVICE_STATUS_MAP.put(rtUid, 6);
                                            } else {
                                                mSuccessUids.put(rtUid, result);
                                                WiwoService.DEVICE_STATUS_MAP.put(rtUid, 5);
                                            }
                                            LibLog.d(TAG, "onRtResult()-successCount:" + mSuccessUids.size() + ",failCount:" + mFailUids.size() + ",uidCount:" + uidCount);
                                            // Example: with three gateways, two rt successes and
                                            // one cl failure give 2 + 1 = 3. Whichever callback
                                            // brings the total to uidCount triggers callBack.
                                            if (isFinish()) {
                                                callBack();
                                            }
                                        }
                                    }.rt(mContext, clUid, 1);
                                }
                            };
                            clControl.cl(mContext, gateway.getUid());
                        }
                    } else {
                        if (mSearchDeviceListener != null) {
                            mSearchDeviceListener.onSearchError(10);
                        }
                    }
                }

                @Override
                public void onQaReturn(String uid) {
                    // Passes each uid to the listener's onSearch as soon as qa finds it, before
                    // any login. callback (lower case) is this per-device path; callBack is the
                    // final report.
                    callback(uid);
                }
            };
            qaControl.qa(context, receiveExistDevices);
        }
    }

    /**
     * The cl and rt callbacks do not check isCancel, so they still update the status map and
     * result maps. Only the qa result handling and the final report are suppressed.
     */
    public void cancel() {
        isCancel = true;
        if (qaControl != null) {
            qaControl.cancel();
        }
    }

    /**
     * 是否已完成
     */
    private boolean isFinish() {
        return uidCount == mSuccessUids.size() + mFailUids.size();
    }

    private void callback(String uid) {
        if (mSearchDeviceListener != null) {
            mSearchDeviceListener.onSearch(uid);
        }
    }

    /**
     * Runs only when a listener is set. The counts are taken here, on the calling thread, before
     * the background work starts.
     */
    private void callBack() {
        if (mSearchDeviceListener != null) {
            final int successCount = mSuccessUids.size();
            final int failCount = mFailUids.size();
            new AsyncTask<Void, Void, List<Device>>() {
                @Override
                protected List<Device> doInBackground(Void... params) {
                    GatewayDao gatewayDao = new GatewayDao(mContext);
                    // Failed uids are deleted before queryAllNewGateways reads the table.
                    if (failCount > 0) {
                        List<String> faiList = new ArrayList<String>();
                        for (String failUid : mFailUids.keySet()) {//删除查询到但登录或者数据同步失败的设备
                            faiList.add(failUid);
                        }
                        gatewayDao.delGateways(faiList);
                        LibLog.w(TAG, "callBack()-删除查询到但登录或者数据同步失败的设备faiList:" + faiList);
                    }
                    List<Gateway> gateways = gatewayDao.queryAllNewGateways(1);
                    List<Device> devices = new LinkedList<Device>();
                    for (Gateway gateway : gateways) {
                        devices.add(DeviceTool.gateway2Device(gateway));
                    }
                    return devices;
                }

                @Override
                protected void onPostExecute(List<Device> devices) {
                    if (!isCancel) {
                        LibLog.i(TAG, "------------------search finish----------------");
                        // With no success at all, the listener gets error 10 and then
                        // onSearchFinish(null), in that order.
                        if (successCount > 0) {
                            mSearchDeviceListener.onSearchFinish(devices);
                        } else {
                            mSearchDeviceListener.onSearchError(10);
                            mSearchDeviceListener.onSearchFinish(null);
                        }
                    }
                }

            }.execute();
        }
    }

    public void setOnSearchDeviceListener(SearchDeviceListener searchDeviceListener) {
        mSearchDeviceListener = searchDeviceListener;
    }

    public interface SearchDeviceListener {
        /**
         * 返回搜索到的某一个设备uid
         */
        void onSearch(String successUid);

        /**
         * 搜索完成
         *
         * @param gateways 搜到并同步成功的设备
         */
        void onSearchFinish(List<Device> gateways);

        /**
         * 搜索异常
         *
         * @param error error
         */
        void onSearchError(int error);
    }
}
