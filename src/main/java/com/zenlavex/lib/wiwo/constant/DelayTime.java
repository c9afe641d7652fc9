package com.zenlavex.lib.wiwo.constant;

/**
 * 各种延时时间。
 */
public class DelayTime {
    /**
     * The remote total of 1500 ms leaves room for one resend at the 1000 ms interval.
     */
    public static final int TIMEOUT_TCP = 1500;//请求超时总时间 - remote
    public static final int TIME_INTERVAL_RESEND_TCP = 1000;//重发时间间隔 - remote
    /**
     * The local total of 1000 ms and 800 ms interval also allow one resend.
     */
    public static final int TIMEOUT_UDP = 1000;//请求超时总时间 - local
    public static final int TIME_INTERVAL_RESEND_UDP = 800;//重发时间间隔
    public static final int CHECK_PACKAGE_LOSE = 1500;//查询数据包丢包时间

    public static final int IRD_RESEND_TIME_TCP = 500;//ird重发时间间隔 - remote
    public static final int IRD_RESEND_TIME_UDP = 200;//ird重发时间间隔 - local
    /**
     * Lock status refresh period, in ms.
     */
    public static final int LS_TIME = 15000;
    public static final int TIMEOUT_RT = 4000;//读取表操作超时时间
}
