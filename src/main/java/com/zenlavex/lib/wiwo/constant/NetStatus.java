package com.zenlavex.lib.wiwo.constant;

/**
 * 手机连接的网络类型。
 */
public class NetStatus {
    /**
     * Only NO_NET is negative. Connected types are 0 and above, as WiwoReceiver relies on.
     */
    public static final int NO_NET = -1;// 没有网络
    public static final int WIFI = 0;// Wifi网络
    public static final int NET_2G = 1;// 2G 网络
    public static final int NET_3G = 2;// 3G 网络
    public static final int NET_4G = 3;// 4G 网络
}
