/*
 * Socket switch command values in hex: 0x00 is off, 0x01 is on.
 */
package com.zenlavex.lib.wiwo.constant;

/**
 * 插座的开关动作。
 */
public class SocketAction {
    public final static int OFF = 0x00;
    public final static int ON = 0x01;
}
