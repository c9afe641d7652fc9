/*
 * Failure callback for a device command, reporting the command and an error code.
 */
package com.zenlavex.lib.wiwo.i;

/**
 * <li>设备控制结果监听{@link #onFailure(String, int)}
 */
public interface ControlResult {
    void onFailure(String command, int errorCode);
}
