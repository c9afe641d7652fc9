package com.zenlavex.lib.wiwo.constant;

/**
 * 产品的型号类型。
 */
public class ProductType {
    /**
     * Values 0 to 21 mirror DeviceType.
     */
    public static final int ALLONE_TGD = 0; // 调光灯 TGD0000
    public static final int ALLONE_LIGHT = 1; // 四路灯泡 TW00A
    public static final int ALLONE_AIR = 5; // 空调
    public static final int ALLONE_TV = 6; // 电视
    public static final int ALLONE_CURTAIN = 8; // 窗帘
    public static final int ALLONE_IF = 16; // 普通红外
    public static final int ALLONE_AUDIO = 17; // 音响
    public static final int ALLONE_STB = 18; // 机顶盒
    public static final int ALLONE_DVD = 19; // DVD
    public static final int ALLONE_MI = 20; // 小米盒子
    public static final int ALLONE_APPLE = 21; // AppleTV
    /**
     * 22 and 26 have no DeviceType counterpart.
     */
    public static final int ALLONE_SWITCH = 22; //普通红外开关
    public static final int ALLONE = 255; // 红外宝/万能遥控器
    public static final int KEPLER = 26; //Kepler带RF的万能遥控
    /**
     * -1 is shared with DeviceType.WIFI_SOCKET.
     */
    public static final int WIFI_SOCKET = -1; // WiFi插座
}
