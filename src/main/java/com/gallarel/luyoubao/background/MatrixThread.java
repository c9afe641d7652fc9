/*
 * Base class for the background threads, sharing the context and the start and end timestamps that
 * subclasses use to log run time.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;

/**
 * 自定义线程父类
 */
public class MatrixThread extends Thread implements Runnable {
	protected Context context;
	/* 用于统计各线程的运行时间 */
	protected long start;
	protected long end;
}
