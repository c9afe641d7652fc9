/*
 * Thin static wrappers that pass a tag and a message straight to android.util.Log at the debug,
 * error, info and warning levels.
 */
package com.zenlavex.lib.wiwo.util;

import android.util.Log;

/**
 * The wiwo library's logger.
 */
public class LibLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
