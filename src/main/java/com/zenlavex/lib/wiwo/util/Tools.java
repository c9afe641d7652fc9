package com.zenlavex.lib.wiwo.util;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Random;

/**
 * Number and text packing for the wiwo frames, and the free indexes the library hands out.
 */
public class Tools {

    private static final Random RANDOM = new Random();

    /** v as len bytes, big-endian (the frame length in the header). */
    public static byte[] itob(int v, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            // The last byte gets the lowest 8 bits, so (258, 2) gives 0x01 0x02. Bits beyond len
            // bytes are dropped.
            b[len - 1 - i] = (byte) (v >> 8 * i);
        }
        return b;
    }

    /** v as len bytes, little-endian (every number in the frame body, and the session id). */
    public static byte[] itoReverseb(int v, int len) {
        byte[] b = new byte[len];
        // v is widened to long with its sign, so -1 over 4 bytes gives FF FF FF FF.
        StringUtil.longTobyte(b, v, len, 0);
        return b;
    }

    /** s in UTF-8, cut or padded with 0 to exactly len bytes. */
    public static byte[] StringToBytes(String s, int len) throws UnsupportedEncodingException {
        byte[] b = new byte[len];
        if (s != null) {
            // The cut is made in bytes, so a multi-byte character can be split at len.
            byte[] src = s.getBytes("UTF-8");
            System.arraycopy(src, 0, b, 0, Math.min(len, src.length));
        }
        return b;
    }

    /** A 0-padded text field, read up to its first 0 byte. */
    public static String bytesToString(byte[] b) {
        int len = 0;
        // With no 0 byte, the whole array is read as text.
        while (len < b.length && b[len] != 0) {
            len++;
        }
        return new String(b, 0, len, StringUtil.CHARSET);
    }

    /** The lowest number from 1 up that is not in used (a new timingNo). */
    public static int getAvailableIndex(List<Integer> used) {
        int index = 1;
        // Null gives 1. Gaps are filled first, so [1, 2, 4] gives 3.
        while (used != null && used.contains(index)) {
            index++;
        }
        return index;
    }

    /** The lowest free RF key (one byte: 1..255, or 0..255 with fromZero), -1 when all are taken. */
    public static int getAvailableIndexForRf(List<Integer> used, boolean fromZero) {
        for (int key = fromZero ? 0 : 1; key <= 0xFF; key++) {
            if (used == null || !used.contains(key)) {
                return key;
            }
        }
        return -1;
    }

    /** A base for new IR indexes: the time in seconds, as the DAOs number their rows. */
    public static int getIndex() {
        // Two calls within the same second return the same value.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** A random positive rfid; GatewayDao retries while it is taken. */
    public static int obtainRfid() {
        // nextInt gives 0 to MAX_VALUE-2, so the result is 1 to MAX_VALUE-1: never 0 or negative.
        return RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1;
    }
}
