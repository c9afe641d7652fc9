/*
 * Countdown kinds: value 2 is unassigned between AFTER_ON and AFTER_CREATE.
 */
package com.zenlavex.lib.wiwo.constant;

/**
 * 倒计时类型。
 */
public class CountdownType {
    public static final int AFTER_ON = 1;
    public static final int AFTER_CREATE = 3;
}
