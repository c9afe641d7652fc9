/*
 * Success callback that adds a command string to the inherited failure callback.
 */
package com.zenlavex.lib.wiwo.i;

/**
 * 复合结果监听{@link ControlResult}和{@link #onSuccess(String)}.
 */
public interface AlloneControlResult extends ControlResult {
    void onSuccess(String command);
}
