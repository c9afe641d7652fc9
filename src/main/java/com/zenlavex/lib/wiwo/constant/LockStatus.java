/*
 * Lock codes: 0 means locked and 1 means unlocked.
 */
package com.zenlavex.lib.wiwo.constant;

/**
 * 锁状态
 */
public class LockStatus {
    public static final int LOCK = 0;// 已上锁
    public static final int UNLOCK = 1;// 未上锁
}
