/*
 * Three task kinds. Their ordinals follow declaration order, so WIFI_SOCKET is 0.
 */
package com.zenlavex.lib.wiwo.constant;

/**
 * 任务种类。
 */
public enum TaskType {
    WIFI_SOCKET, ALLONE_IR, ALLONE_RF
}
