/*
 * Checked exception for a Wi-Fi error. printStackTrace and getMessage each log a fixed debug line
 * before returning the standard Throwable result, so every message read is logged.
 */
package com.gallarel.luyoubao.exception;

import com.gallarel.luyoubao.util.LogUtil;

public class NoneWifiErrorException extends Exception {

    private static final String TAG = "NoneWifiErrorException";
    private static final long serialVersionUID = 1L;

    @Override
    public void printStackTrace() {
        LogUtil.debug(TAG, "none wifi error exception");
        super.printStackTrace();
    }

    @Override
    public String getMessage() {
        LogUtil.debug(TAG, "none wifi error exception");
        return super.getMessage();
    }
}
