package com.zenlavex.lib.wiwo.infrared;

import com.zenlavex.lib.wiwo.constant.DeviceType;

/**
 * 小米盒子的内置按键码表: the commands "360000" to "360008" that DeviceManage creates for a
 * 小米盒子 device. A key's code is the device type and the key number, which the IR hub sends.
 */
public class MiRemoteCode {

    private static final String PREFIX = "36000";
    private static final int KEY_COUNT = 9;

    /** The code of a key command, null for a command that is not one of this remote's keys. */
    public static byte[] getCode(String command) {
        // Exactly six characters: the prefix and one more. For example, "360003" is key 3.
        if (command == null || command.length() != PREFIX.length() + 1 || !command.startsWith(PREFIX)) {
            return null;
        }
        int key = command.charAt(PREFIX.length()) - '0';
        // Only digits 0 to 8 are keys; "360009" and "36000a" return null.
        return key >= 0 && key < KEY_COUNT ? new byte[]{(byte) DeviceType.MI, (byte) key} : null;
    }
}
