package com.zenlavex.lib.wiwo.util;

import java.nio.charset.Charset;

/**
 * Byte, hex and text conversions of the wiwo frames. The 2-byte total length in the frame header
 * is big-endian (written by {@link Tools#itob}); every number in the body, the session id
 * included, is little-endian (written by {@link Tools#itoReverseb}).
 */
public class StringUtil {

    /**
     * Every text field is UTF-8, whatever the platform default is.
     */
    static final Charset CHARSET = Charset.forName("UTF-8");

    /** len bytes from offset as text, e.g. (buf, 2, 4) is the command of a frame. */
    public static String bytesToString(byte[] b, int len, int offset) {
        // A range past the array end throws. Malformed UTF-8 becomes replacement characters.
        return new String(b, offset, len, CHARSET);
    }

    public static String bytesToHexString(byte[] b) {
        return b == null ? null : bytesToHexString(b, 0, b.length);
    }

    /** len bytes from offset as lower-case hex, e.g. (buf, 6, 12) is the uid of a frame. */
    public static String bytesToHexString(byte[] b, int offset, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = offset; i < offset + len; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            // Every byte gives two digits, so 0x0a gives "0a", not "a".
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static String bytes2HexString(byte[] b) {
        return bytesToHexString(b);
    }

    /**
     * Null gives an empty array. An odd length drops the last digit, so "abc" gives one byte,
     * 0xab.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        return hexStringToBytes(hex, hex.length() / 2);
    }

    /** Exactly len bytes: a shorter string is padded with 0, a longer one cut; a non-hex digit reads as 0. */
    public static byte[] hexStringToBytes(String hex, int len) {
        byte[] b = new byte[len];
        if (hex != null) {
            // Stops at len or when no full digit pair is left, so the remaining bytes stay 0.
            for (int i = 0; i < len && 2 * i + 1 < hex.length(); i++) {
                // Character.digit returns -1 for a non-hex character, and max turns that into 0.
                int hi = Math.max(Character.digit(hex.charAt(2 * i), 16), 0);
                int lo = Math.max(Character.digit(hex.charAt(2 * i + 1), 16), 0);
                b[i] = (byte) (hi << 4 | lo);
            }
        }
        return b;
    }

    /** The big-endian 2-byte frame length at off. */
    public static int byte2Int(byte[] b, int off) {
        // For example, bytes 0x01 0x02 give 258.
        return (b[off] & 0xFF) << 8 | (b[off + 1] & 0xFF);
    }

    /** A little-endian 2-byte body field at off. */
    public static int byte2Int2(byte[] b, int off) {
        // For example, bytes 0x01 0x02 give 513.
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    /** A little-endian 4-byte body field at off. */
    public static int bytes2Int2(byte[] b, int off) {
        // The cast keeps the low 32 bits, so FF FF FF FF reads as -1.
        return (int) bytes2Long(b, off);
    }

    /** A little-endian 4-byte body field at off, unsigned. */
    public static long bytes2Long(byte[] b, int off) {
        long v = 0;
        // Starts at the last byte so that it ends up highest, e.g. 01 00 00 00 gives 1.
        for (int i = 3; i >= 0; i--) {
            v = v << 8 | (b[off + i] & 0xFF);
        }
        return v;
    }

    /** Writes the len low bytes of v into dst at off, little-endian. */
    public static void longTobyte(byte[] dst, long v, int len, int off) {
        for (int i = 0; i < len; i++) {
            // Byte i takes bits 8i to 8i+7, so v 258 with len 2 writes 0x02 0x01.
            dst[off + i] = (byte) (v >> 8 * i);
        }
    }

    public static int binaryToDecimal(String binary) {
        // Throws NumberFormatException for empty or non-binary text, or a value beyond int range.
        return Integer.parseInt(binary, 2);
    }

    /** The 8 bits of b, highest first. */
    public static String byte2BinaryString(byte b) {
        // & 0xFF keeps a negative byte to 8 bits, and the missing leading zeros are added back,
        // e.g. 5 gives "00000101".
        String s = Integer.toBinaryString(b & 0xFF);
        return "00000000".substring(s.length()) + s;
    }
}
