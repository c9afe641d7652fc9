package com.gallarel.luyoubao.enumeration;

/**
 * Categories of advanced Wi-Fi settings.
 */
public enum WifiAdvanceSettingType {
    TYPE_SECURITY_METHOD,//加密方式
    TYPE_SECURITY_AGRITOURISM,//安全策略
    TYPE_TRANSMISSION_POWER,//传输功率
    TYPE_NETWORK_METHOD,//网络制式
    TYPE_NETWORK_CHANNEL,//信道
    TYPE_CHANNEL_BANDWIDTH//频道带宽
}
