/*
 * Setup outcome codes saved during configuration. Each step has a success code followed by its
 * failure code (1/2, 3/4, 5/6), with 0 as the default.
 */
package com.zenlavex.lib.wiwo.constant;

/**
 * 设备运行状态。
 * 配置时保存的状态，用于设备点击后的操作。
 */
public class DeviceRunStatus {
    public static final int DEFAULT = 0; //默认的状态id
    public static final int SEARCH_SUCCESS = 1;   //设备欧自动搜索上线
    public static final int SEARCH_FAIL = 2;  //设备自动搜索未上线，需要手动添加
    public static final int CL_SUCCESS = 3;  //添加wifi插座成功，连接路由器成功
    public static final int CL_FAIL = 4;   //连接路由器失败
    public static final int RT_SUCCESS = 5;  //重置wifi插座成功，有多个数据回来
    public static final int RT_FAIL = 6;   //重置wifi插座失败,一个数据都没有
}
