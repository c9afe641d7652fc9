/*
 * Application subclass that, at process start, clears the updating and dialog-shown flags, creates
 * the MessageCenter singleton that activities post UI work to, and registers the global crash
 * handler. It also holds a list of activities, exposed through a getter and setter.
 */
package com.gallarel.luyoubao;

import android.app.Activity;
import android.app.Application;

import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.CrashHandler;
import com.gallarel.luyoubao.util.MessageCenter;

import java.util.ArrayList;
import java.util.List;

public class LuyoubaoApplication extends Application {
	private static final String TAG = "LuyoubaoApplication";

	private List<Activity> actList = new ArrayList<Activity>();

	public List<Activity> getActList() {
		return actList;
	}

	public void setActList(List<Activity> actList) {
		this.actList = actList;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 特殊情况下的数据重置
		specialDataReset();
		// 初始化线程消息中心，用于发送消息
		MessageCenter.initInstance();
		// 开启全局异常捕获
		startCrashHandler();
	}

	private void specialDataReset() {
		try {
			// Failures are only printed, so MessageCenter and crash-handler setup still run
			// afterwards.
			CommonUtil.setUpadating(getApplicationContext(), false);
			CommonUtil.setDialogShow(getApplicationContext(), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startCrashHandler() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
	}

}
