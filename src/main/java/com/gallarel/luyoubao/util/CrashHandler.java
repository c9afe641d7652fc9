package com.gallarel.luyoubao.util;

import android.content.Context;

import com.gallarel.luyoubao.background.MatrixEventUploadTask;
import com.gallarel.luyoubao.enumeration.EventType;

import java.util.concurrent.TimeUnit;

/**
 * 崩溃处理: reports an uncaught exception as an APP_CRASH event (MatrixEventUploadTask), waits
 * up to UPLOAD_WAIT_SECONDS for the upload, then hands the exception to the handler that was
 * installed before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final int UPLOAD_WAIT_SECONDS = 3;

	private static CrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// The singleton keeps the application context, never a shorter-lived one.
		this.context = context.getApplicationContext();
		// Skipping a repeat init keeps this handler from saving itself as defaultHandler, which
		// would make uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			MatrixEventUploadTask task = new MatrixEventUploadTask(context);
			task.setEventType(EventType.APP_CRASH);
			task.setMessage(String.format("thread %s: %s", thread.getName(), CommonUtil.wholeExceptionInfo(ex)));
			task.execute();
			// The wait is capped at UPLOAD_WAIT_SECONDS; a timeout or failure is only logged, so
			// the earlier handler still runs.
			task.get(UPLOAD_WAIT_SECONDS, TimeUnit.SECONDS);
		} catch (Exception e) {
			LogUtil.debug(TAG, "crash upload failed: " + e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
