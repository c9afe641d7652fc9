/*
 * Host run state codes: 0 for normal running, 1 for restart.
 */
package com.zenlavex.lib.wiwo.constant;

/**
 * 主机的运行状态。
 */
public class AppStatus {
    public static final int RUN_NORMAL = 0;
    public static final int RUN_RESTART = 1;
}
