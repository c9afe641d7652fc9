/*
 * Uses a reverse DNS lookup to check whether the gateway is this kind of router. If it is, the
 * thread stores the network identifiers and decodes the router's TXT record into settings.
 * setDataMap must supply "gateway", "bssid" and "ssid" before start. Any exception is caught and
 * only printed, so a failed lookup leaves the settings unchanged.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.text.TextUtils;

import com.gallarel.luyoubao.enumeration.RouterType;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.util.dns.DnsUtil;

import java.util.Map;

public class MatrixTxtRecordThread extends MatrixThread {
	private static final String TAG = "RouterDiscoverThread";

	private Map<String, String> dataMap;

	public void setDataMap(Map<String, String> dataMap) {
		this.dataMap = dataMap;
	}

	public MatrixTxtRecordThread(Context context) {
		this.context = context;
	}

	/**
	 * 设备发现内容均在此方法中实现
	 */
	@Override
	public void run() {
		LogUtil.debug(TAG, "new router discover");
		try {
			DnsUtil du = new DnsUtil();
			start = System.currentTimeMillis();
			// The PTR name is the reversed gateway address plus ".in-addr.arpa", and the gateway
			// itself is passed as the second argument.
			String res = du.getPtrRecord(
					String.format("%s.in-addr.arpa",
							CommonUtil.ipReverse(dataMap.get("gateway"))),
					dataMap.get("gateway"));
			end = System.currentTimeMillis();
			LogUtil.debug(TAG, "thread time:" + (end - start));
			LogUtil.debug(TAG, "res:" + res);

			if (!TextUtils.isEmpty(res)) {
				// 匹配到PTR记录
				if (res.indexOf("matrix.vendor-router.example") >= 0) {
					modouRouterSetting(du);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 路由器基本数据设定
	 */
	private void modouRouterSetting(DnsUtil du) {
		CommonUtil.setBssid(context, dataMap.get("bssid"));
		CommonUtil.setSsid(context, dataMap.get("ssid"));
		// Stored before the TXT lookup, because that lookup reads the router IP back from
		// settings.
		CommonUtil.setRouterIp(context, dataMap.get("gateway"));
		CommonUtil.setRouterType(context, RouterType.TYPE_MATRIX);
		String dnsTxt = du.getTxtRecord(CommonUtil.getRouterIp(context),
				"vendor-router-net.example");
		LogUtil.debug(TAG, "dnsTxt:" + dnsTxt);

		// Both an empty and a non-empty TXT answer are passed on for decoding.
		CommonUtil.decodeDnsTxtRecord(dnsTxt, context);
	}
}
