/*
 * Works out whether the current gateway is a matrix router and records the result in app settings.
 * run does a reverse DNS lookup on the gateway. A name containing the vendor's gateway host
 * selects the matrix setup, which also fetches and decodes a TXT record; any other answer stores
 * plain-router settings. It then posts message 2007 with the context and this thread, and in every
 * case message 2055 carrying the context.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.gallarel.luyoubao.enumeration.RouterType;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.util.dns.DnsUtil;

import java.util.HashMap;
import java.util.Map;

public class RouterDiscoverThread extends MatrixThread {

    private static final String TAG = "RouterDiscoverThread";
    /**
     * Needs gateway and ssid keys, plus bssid for a matrix router; a null map throws inside the
     * try, and only the 2055 message is sent.
     */
    private Map<String, String> dataMap;

    public void setDataMap(Map<String, String> dataMap) {
        this.dataMap = dataMap;
    }

    public RouterDiscoverThread(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void run() {
        LogUtil.debug(TAG, "new router discover");
        try {
            DnsUtil du = new DnsUtil();
            start = System.currentTimeMillis();
            String res = du.getPtrRecord(String.format("%s.in-addr.arpa", CommonUtil.ipReverse(dataMap.get("gateway"))),
                    dataMap.get("gateway"));
            end = System.currentTimeMillis();
            LogUtil.debug(TAG, "thread time:" + (end - start));
            LogUtil.debug(TAG, "res:" + res);
            // An empty or null answer, or one without the vendor host, takes the plain-router
            // branch.
            if (!TextUtils.isEmpty(res) && (res == null || res.indexOf("gateway.router-vendor.example") >= 0)) {
                modouRouterSetting(du);
            } else {
                noneModouRouterSetting();
            }
            Message msg = MessageCenter.getInstance().obtainMessage();
            msg.what = 2007;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("context", context);
            params.put("thread", this);
            msg.obj = params;
            MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both messages go to the front of the queue, so if the handler has not yet run, this
            // later one is handled before 2007.
            dismissRouterSearchLoading();
        }
    }

    private void dismissRouterSearchLoading() {
        Message msg = MessageCenter.getInstance().obtainMessage();
        msg.what = 2055;
        msg.obj = context;
        MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
    }

    /**
     * matrix路由器配置
     * 
     * @param du
     */
    private void modouRouterSetting(DnsUtil du) {
        CommonUtil.setBssid(context, dataMap.get("bssid"));
        CommonUtil.setSsid(context, dataMap.get("ssid"));
        CommonUtil.setRouterIp(context, dataMap.get("gateway"));
        CommonUtil.setRouterType(context, RouterType.TYPE_MATRIX);
        // Must follow setRouterIp, because the TXT query reads the IP just stored.
        String dnsTxt = du.getTxtRecord(CommonUtil.getRouterIp(context), "router-vendor.example");
        LogUtil.debug(TAG, "dnsTxt:" + dnsTxt);
        CommonUtil.decodeDnsTxtRecord(dnsTxt, context);
    }

    /**
     * 一般路由器配置
     */
    private void noneModouRouterSetting() {
        CommonUtil.setRouterType(context, RouterType.TYPE_NONE);
        // A plain router stores an empty BSSID, replacing any value left from an earlier matrix
        // match.
        CommonUtil.setBssid(context, "");
        CommonUtil.setSsid(context, dataMap.get("ssid"));
        CommonUtil.setRouterIp(context, dataMap.get("gateway"));
    }
}
