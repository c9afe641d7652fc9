package com.zenlavex.lib.wiwo.constant;

/**
 * 错误码错误标志。
 */
public class WiwoError {
    /**
     * These are codes received as status, not sequential values.
     */
    public static final int OLD_PASSWORD_ERROR = 6;//老密码错误
    public static final int NOT_LOGIN = 2;  //未登录
    public static final int DEVICE_OFFLINE = 8;//设备不在线
    /**
     * 250 to 253 are the table-operation codes.
     */
    public static final int DEVICE_STORE_FULL = 253;//设备存储已满
    public static final int TIMING_EXIST = 251;//定时存在
    public static final int TIMING_NOT_EXIST = 250;//定时不存在
    //-------搜索------//
    public static final int UNFOUND_DEVICE = 14; // 未搜索到设备
    public static final int UNFOUND_INFOARED_CODE = 15; // 未搜索到指定的红外码
    //-------配置------//
    public static final int CONFIG_FAIL = 17;//WiFi插座2.0配置失败
    public static final int NOT_WIFI = 18;//WiFi插座2.0配置时提示连接wifi
    /**
     * Equal to TIMEOUT (10), so the meaning depends on context.
     */
    public static final int TIMING_MAX = 10;//定时最大数量

    //------登录-----//
    public static final int USERNAME_PASSWORD_ERROR = 12;//密码或用户名错误

    //-------控制------//
    public static final int TIMEZONE_WRONG = 52;//时区错误
    public static final int ARGUMENT_WRONG = 51;//参数不合法
    public static final int INFRARED_MATCH_FAIL = 16; // 红外匹配失败
    //-------共同------//
    public static final int NAME_IS_EMPTY = 101;//名称为空

    //服务器状态码
    public static final int SYSTEM_ERROR = 13;//系统错误，需重新连接
    public static final int NET_NOT_CONNECT = 11;//网络未连接
    /**
     * Same value as TIMING_MAX.
     */
    public static final int TIMEOUT = 10;//超时
}
