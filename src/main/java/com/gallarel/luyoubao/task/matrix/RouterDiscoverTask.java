/*
 * Decides whether the current network's gateway is a TYPE_MATRIX router by doing a reverse (PTR)
 * DNS lookup of the gateway address. It stores the result through CommonUtil. If the answer
 * contains "gateway.routervendor.example", it saves the BSSID, SSID, gateway IP and TYPE_MATRIX,
 * then fetches and decodes a TXT record. Otherwise it saves TYPE_NONE with an empty BSSID.
 * setDataMap must supply "gateway", "ssid" and "bssid" before execute(). A MainActivity context
 * gets a swipe loader before the lookup and afterRouterDiscover afterwards.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.gallarel.luyoubao.MainActivity;
import com.gallarel.luyoubao.enumeration.RouterType;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.util.dns.DnsUtil;

import java.util.Map;

/**
 * 路由器发现任务
 * 
 */
public class RouterDiscoverTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "RouterDiscoverTask";

    private Context context;

    private Map<String, String> dataMap;

    public void setDataMap(Map<String, String> dataMap) {
        this.dataMap = dataMap;
    }

    public RouterDiscoverTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (context instanceof MainActivity) {
            ((MainActivity) context).showSwipeLoading();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        LogUtil.debug(TAG, "new router discover");

        try {
            DnsUtil du = new DnsUtil();
            // The query name is CommonUtil.ipReverse of the gateway followed by in-addr.arpa, the
            // standard reverse-lookup form. The gateway address is passed as the second argument.
            String res = du.getPtrRecord(String.format("%s.in-addr.arpa", CommonUtil.ipReverse(dataMap.get("gateway"))),
                    dataMap.get("gateway"));
            LogUtil.debug(TAG, "res:" + res);

            // Both a null and an empty answer take the TYPE_NONE path, as does any answer that
            // lacks the marker substring.
            if (TextUtils.isEmpty(res) || (res != null && res.indexOf("gateway.routervendor.example") < 0)) {
                noneModouRouterSetting();
            } else {
                modouRouterSetting(du);
            }
        } catch (Exception e) {
            // Any exception, such as dataMap not having been set, skips both setting methods, so
            // the previously stored router values remain.
            e.printStackTrace();
        } finally {
            // Always requested, so the swipe loader is dismissed even when the lookup fails.
            CommonUtil.sendDismissSwipLoadingMessage(context);
        }
        return null;
    }

    private void modouRouterSetting(DnsUtil du) {
        CommonUtil.setBssid(context, dataMap.get("bssid"));
        CommonUtil.setSsid(context, dataMap.get("ssid"));
        CommonUtil.setRouterIp(context, dataMap.get("gateway"));
        CommonUtil.setRouterType(context, RouterType.TYPE_MATRIX);
        // Uses the router IP stored two lines above, so setRouterIp must come before this call.
        String dnsTxt = du.getTxtRecord(CommonUtil.getRouterIp(context), "routervendor.example");
        LogUtil.debug(TAG, "dnsTxt:" + dnsTxt);
        CommonUtil.decodeDnsTxtRecord(dnsTxt, context);
    }

    private void noneModouRouterSetting() {
        CommonUtil.setRouterType(context, RouterType.TYPE_NONE);
        CommonUtil.setBssid(context, "");
        CommonUtil.setSsid(context, dataMap.get("ssid"));
        CommonUtil.setRouterIp(context, dataMap.get("gateway"));
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground has stored the new settings, so
        // afterRouterDiscover sees them.
        if (context instanceof MainActivity) {
            ((MainActivity) context).afterRouterDiscover();
        }

        super.onPostExecute(result);
    }
}
