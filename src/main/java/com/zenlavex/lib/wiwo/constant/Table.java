package com.zenlavex.lib.wiwo.constant;

/**
 * 操作的表
 */
public class Table {
    /**
     * Table numbers 1 to 7. Keep them distinct, since they identify tables.
     */
    public static final int VERSION = 1;// 版本信息
    public static final int POWER = 2;// 电源
    public static final int TIMING = 3;// 定时
    public static final int GATEWAY = 4;// 网关
    public static final int COUNTDOWN = 5;// 倒计时
    public static final int DEVICE = 6;// 设备
    public static final int IRLEARN = 7;// 红外码库
}
