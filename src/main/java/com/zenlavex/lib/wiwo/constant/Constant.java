/*
 * Collects shared constants: limits, the port and remote host address, timings split into remote
 * (TCP) and local (UDP) variants, send counts, Handler codes, screen identifiers and broadcast
 * action names. Only isDebug and the three SmartConfig action strings are mutable; the rest are
 * compile-time constants.
 */
package com.zenlavex.lib.wiwo.constant;

public class Constant {
    /**
     * Declared long here, while WiwoError.TIMING_MAX is an int with the same value, 10.
     */
    public static final long TIMING_MAX = 10;// 添加定时最大数
    public static final int SCENE_DELAY_MAX = 200;// 情景中定时延时最大值，单位：s
    public static final int SOCKET_PORT = 10000; // SOCKET连接使用端口
    public static final String TCP_HOST = "203.0.113.10"; // MINA连接使用IP
    public static final int TABLEOPERATIONTIMEOUT_TCP = 5000; //修改表操作超时时间 - remote
    public static final int TABLEOPERATIONTIME_TCP = 3000; //修改表操作重发时间
    public static final int TABLEOPERATIONTIMEOUT_UDP = 2000; //修改表操作超时时间 - local
    public static final int TABLEOPERATIONTIME_UDP = 1000; //修改表操作重发时间
    public static final int READTABLETIMEOUT_TCP = 8000; //读取表操作超时时间 - remote
    public static final int READTABLETIMEOUT_UDP = 5000;//读取表操作超时时间 - local
    public static final int CHECKPACKETSTIME_TCP = 4000;//查询数据包的到达情况，计时器
    public static final int CHECKPACKETSTIME_UDP = 2000;//查询数据包的到达情况，计时器

    /**
     * Remote sends fewer copies (2) than local (5), while the remote table timeouts are longer,
     * 5000 against 2000.
     */
    public static final int CONTROL_COUNT_TCP = 2;//控制数据包发送次数 - remote
    public static final int CONTROL_COUNT_UDP = 5;//控制数据包发送次数 - local
    public static final int CONTROL_COUNT_QA = 3;//查询指令重发次数
    public static final int IR_LEARN_MAX_TIME = 15;//红外学习最大时间
    /**
     * 0xFF equals 255, the same value as DeviceType.ALLONE and ProductType.ALLONE. The -1 below
     * matches their WIFI_SOCKET.
     */
    public static final int PROTUCT_ALLONE = 0xFF;//ALLONE红外转发产品型号
    public static final int PROTUCT_SOCKET = -1;//SOCKET


    /*----------Constant for running------*/
    public static final long ADD_SYNC_CLOCK = 2208988800L;//调整时间戳

    /*----------handler.what----------*/
    public static final int READ_TABLES_TIMEOUT_MSG = 15;
    /**
     * These Handler codes reuse values from What (15 is CD_RESEND_WHAT, 18 is CS_TIMEOUT_WHAT, 49
     * is UL_RESEND_WHAT), so one Handler cannot tell the two sets apart by what alone.
     */
    public static final int CHECK_PACKETS_LOSE_MSG = 18;
    public static final int STOP_QUERY_COUNTDOWN = 49;

    /**
     * Not final, so a write anywhere changes it for every reader in the process.
     */
    public static boolean isDebug = true;
    public static final String DEBUG = "debug";

    /**
     * Screen identifiers run consecutively from 1 through 14.
     */
    public static final int LOADACTIVITY = 1;
    public static final int DEVICEACTIVITY = 2;
    public static final int POWERACTIVITY = 3;
    public static final int TIMMINGACTIVITY = 4;
    public static final int MOREACTIVITY = 5;
    public static final int MAINFRAGMENTACTIVITY = 6;
    public static final int SMARTCONFIGACTIVITY = 7;
    public static final int SYNCCLOCK = 8;
    public static final int MODIFYDEVICEACTIVITY = 9;
    public static final int COUNTDOWNACTIVITY = 10;
    public static final int CD_ACTION = 11;
    public static final int OFFLINE = 12;
    public static final int READTABLE = 13;
    public static final int WIFIACTIVITY = 14;//WiFi插座2.0的配置界面

    /*---------任务操作结果—BroadcastReceiver.action---------*/
    //SmartConfig配置广播类型
    public static final int CONNECTION_SUCCESS = 100;
    /**
     * Connection results 100 to 102 lie well above the screen identifier range.
     */
    public static final int CONNECTION_FAILURE = 101;
    public static final int CONNECTION_TIMEOUT = 102;
    //----mina服务端连接----
    public static final int MINASERVICE = 0xFF;
    public static final int MINA = 0xFE;
    public static final int LOGIN = 0x0100;
    public static final int RECONNECT = 0x102;
    public static final int SEARCH = 0x0101;

    //SmartConfig
    public static String search_action = "Search";
    /**
     * Not final, so any code can reassign these action names.
     */
    public static String sync_clock_action = "SyncClock";
    public static String config_action = "SmartConfigActivity";
    public static final int FINISH_RESULT_CODE = 1;

    //control
    public static final String CONTROL_ACTION = "control";
    public static final String EXIT_ACTION = "exit";
    public static final String FINISH_ACTION = "finish";
}
