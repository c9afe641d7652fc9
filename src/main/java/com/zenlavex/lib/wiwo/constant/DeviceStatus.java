package com.zenlavex.lib.wiwo.constant;

/**
 * 设备的各种状态。
 */
public class DeviceStatus {
    /**
     * OFFLINE equals OFF and ONLINE equals ON, so the meaning depends on the field being read.
     */
    public static final int OFFLINE = 0;//设备下线状态
    public static final int ONLINE = 1;//设备上线状态
    public static final int OFF = 0;//设备关闭状态
    public static final int ON = 1;//设备打开状态
    public static final int STOP_CURTAIN = 6;//已暂停的窗帘
}
