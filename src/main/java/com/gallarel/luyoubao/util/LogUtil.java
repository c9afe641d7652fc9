/*
 * Writes debug messages to Log.d, tagged "com.gallarel.luyoubao:" plus sign, only when
 * CommonConsts.SHOULD_SHOW_DEBUG_INFO is true.
 */
package com.gallarel.luyoubao.util;

import android.util.Log;

/**
 * 打印调试信息
 */
public class LogUtil {
    public static void debug(String sign, String msg) {
        if (CommonConsts.SHOULD_SHOW_DEBUG_INFO) {
            Log.d("com.gallarel.luyoubao:" + sign, msg);
        }
    }
}
