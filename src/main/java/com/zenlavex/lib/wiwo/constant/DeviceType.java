package com.zenlavex.lib.wiwo.constant;

/**
 * 设备类型。
 */
public class DeviceType {
    /**
     * Negative, so it cannot be used as an array index. It matches ProductType.WIFI_SOCKET.
     */
    public static final int WIFI_SOCKET = -1; // WiFi插座
    public static final int DIMMING_LIGHT = 0; // 调光灯
    public static final int LIGHT = 1; // WiFi插座2.0，四路灯泡
    public static final int AIR_CONDITION = 5; // 空调
    public static final int TV = 6; // 电视
    public static final int CURTAIN = 8; // 窗帘
    /**
     * These values match the ProductType ALLONE_* constants.
     */
    public static final int ORDINARY_INFRARED = 16; // 普通红外
    public static final int SOUND = 17; // 音响
    public static final int STB = 18; // 机顶盒
    public static final int DVD = 19; // DVD
    public static final int MI = 20; // 小米盒子
    public static final int APPLE_TV = 21; // AppleTV
    /**
     * 255 is the same as Constant.PROTUCT_ALLONE.
     */
    public static final int ALLONE = 255; // 红外宝/万能遥控器
}
