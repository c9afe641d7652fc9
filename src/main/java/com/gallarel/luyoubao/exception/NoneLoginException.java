/*
 * Checked exception marking a missing login. Printing its stack trace or reading its message first
 * writes a debug log line, then behaves as a normal Throwable.
 */
package com.gallarel.luyoubao.exception;

import com.gallarel.luyoubao.util.LogUtil;

public class NoneLoginException extends Exception {

	private static final String TAG = "NoneLoginException";
	private static final long serialVersionUID = 1L;

	@Override
	public void printStackTrace() {
		LogUtil.debug(TAG, "none login exception");
		super.printStackTrace();
	}

	@Override
	public String getMessage() {
		LogUtil.debug(TAG, "none login exception");
		return super.getMessage();
	}
}
