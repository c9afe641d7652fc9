/*
 * Integer Message.what codes, mostly a resend code paired with a timeout code for each request
 * kind. Codes 1 to 51 cover individual requests. 150 and 151 are generic resend and timeout codes.
 * The 256 to 260 block carries messages between the control panel and the user interface.
 * WiwoReceiver posts NET_CHANGED_WHAT for connectivity changes.
 */
package com.zenlavex.lib.wiwo.constant;

/**
 * 消息动作符。
 */
public class What {
    /**
     * In most pairs the resend code is odd and the timeout code is the next even number.
     */
    public static final int QA_RESEND_WHAT = 1; // 查询定时表
    public static final int QA_TIMEOUT_WHAT = 2; // 查询定时表超时
    public static final int QG_RESEND_WHAT = 3; // 查询倒计时
    public static final int QG_TIMEOUT_WHAT = 4; // 查询倒计时超时
    public static final int CL_RESEND_WHAT = 5; // 查询当前网关
    public static final int CL_TIMEOUT_WHAT = 6; // 查询当前网关超时
    public static final int READ_VERSION_RESEND_WHAT = 7; // 查询版本信息
    public static final int READ_VERSION_TIMEOUT_WHAT = 8; // 查询版本信息超时
    public static final int CHECK_PACKETS_LOSE_WHAT = 9; // 查询数据包
    public static final int RT_RESEND_WHAT = 10; // 重置
    /**
     * No code in this class uses 11 to 13.
     */
    public static final int ALL_OUTLETS_RETURN_VERION_WHAT = 14;
    public static final int CD_RESEND_WHAT = 15; //设备控制重发
    public static final int CD_TIMEOUT_WHAT = 16; //设备控制超时
    public static final int CS_RESEND_WHAT = 17; //ClockSynchronizationService
    public static final int CS_TIMEOUT_WHAT = 18; //ClockSynchronizationService
    public static final int QUERY_COUNTDOWN_REQUERY_WHAT = 19; //查询倒计时重复
    public static final int QUERY_COUNTDOWN_TIMEOUT_WHAT = 20; //查询倒计时超时
    public static final int TM_RESEND_WHAT = 21; // 倒计时
    public static final int TM_TIMEOUT_WHAT = 22; // 倒计时超时
    public static final int DC_RESEND_WHAT = 23; //删除倒计时
    public static final int DC_TIMEOUT_WHAT = 24; //删除倒计时
    public static final int CLOCK_SYNCHRONIZATION_WHAT = 25; //时间校正
    public static final int REFRESH = 26; //刷新
    public static final int MP_RESEND_WHAT = 27;//modify plug
    public static final int MP_TIMEOUT_WHAT = 28;//modify plug
    /**
     * Same name as Constant.RECONNECT, but that one is 0x102 (258).
     */
    public static final int RECONNECT = 29;//reconnect
    public static final int SHOW_COUNTDOWN = 30;//显示倒计时
    public static final int IC_RESEND_WHAT = 31;//查询扫码情况
    public static final int IC_TIMEOUT_WHAT = 32;//查询扫码情况
    public static final int HB_RESEND_WHAT = 33;//心跳重发
    public static final int HB_TIMEOUT_WHAT = 34;//心跳超时
    public static final int LS_WHAT = 35;//lock status刷新锁状态
    public static final int CS_DO_WHAT = 36;
    public static final int CS_NOT_DO_WHAT = 37;
    public static final int CS_FINISH_WHAT = 38;
    public static final int CS_CANCLE_WHAT = 39;//取消
    public static final int DISMISS_DIALOG_WHAT = 40;
    public static final int LS_RESEND_WHAT = 41;
    public static final int LS_TIMEOUT_WHAT = 42;
    public static final int DC_RF_RESEND_WHAT = 43;
    public static final int DC_RF_TIMEOUT_WHAT = 44;
    public static final int IC_WHAT = 45;
    /**
     * The pattern breaks from here: IR resend is even (46), and the UL and UR pairs put timeout
     * before resend.
     */
    public static final int IR_RESEND_WHAT = 46;
    public static final int IR_TIMEOUT_WHAT = 47;
    public static final int UL_TIMEOUT_WHAT = 48;
    public static final int UL_RESEND_WHAT = 49;
    public static final int UR_TIMEOUT_WHAT = 50;
    public static final int UR_RESEND_WHAT = 51;
    //防止消息冲突
    public static final int WHAT_RESEND = 150;
    public static final int WHAT_TIMEOUT = 151;
    /**
     * 控制面板send于用户界面之间的消息
     */
    public static final int ENTER_APP = 0X100;
    public static final int FINISH = 0x102;
    public static final int FINISH_START_AIRCONDITION = 259;
    public static final int EXIT = 0x104;
    public static final int NET_NOT_CONNECTED = 0x0101;//网络未连接
    /**
     * The only code that makes WiwoReceiver's handler call its net listener. It sits just below
     * READ_FINISH_WHAT (255).
     */
    public static final int NET_CHANGED_WHAT = 252;//网络变化
    public static final int READ_FINISH_WHAT = 255;//读表结束
}
