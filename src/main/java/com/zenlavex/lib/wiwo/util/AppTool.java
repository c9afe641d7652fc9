/*
 * Static helpers for an Android app: they read the package's version and label, find the top
 * running activity, parse hardware id strings into a product code and a version, and restart or
 * check WiwoService. exitApp ties several library parts together. It reads every stored gateway
 * from GatewayDao, builds a logout command for each through CmdManage and sends it with
 * WiwoSocket.mSend. It then sets WiwoGlobal.isExitApp, broadcasts an exit message, stops
 * WiwoService and ends the process.
 */
package com.zenlavex.lib.wiwo.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.core.WiwoService;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.model.HeartbeatTask;
import com.zenlavex.lib.wiwo.net.WiwoSocket;

import java.util.List;

/**
 * 基本工具类
 */
public class AppTool {
	private static String TAG = AppTool.class.getSimpleName();
	/** 手机屏幕宽 */
	public static int phoneWidth;
	/** 手机屏幕高 */
	public static int phoneHeight;

	/**
	 * Looks up this app's own PackageInfo and returns its versionName. getAppVersion does the same
	 * lookup but returns versionCode as a string.
	 */
	public static String getVersionName(Context context) {
		PackageManager pm = null;
		PackageInfo info = null;
		if (pm == null) {
			pm = context.getPackageManager();
		}
		if (info == null) {
			try {
				info = pm.getPackageInfo(context.getPackageName(), 1);
			} catch (NameNotFoundException localNameNotFoundException) {
				localNameNotFoundException.printStackTrace();
			}
		}
		return info.versionName;
	}

	public static String getAppVersion(Context context) {
		PackageManager pm = null;
		PackageInfo info = null;
		if (pm == null) {
			pm = context.getPackageManager();
		}
		if (info == null) {
			try {
				info = pm.getPackageInfo(context.getPackageName(), 1);
			} catch (NameNotFoundException localNameNotFoundException) {
				localNameNotFoundException.printStackTrace();
			}
		}
		return info.versionCode + "";
	}

	public static String getAppName(Context context) {
		PackageManager pm = null;
		ApplicationInfo info = null;
		if (pm == null) {
			pm = context.getPackageManager();
		}
		if (info == null) {
			try {
				info = pm.getApplicationInfo(context.getPackageName(), 0);
			} catch (NameNotFoundException localNameNotFoundException) {
				localNameNotFoundException.printStackTrace();
			}
		}
		return (String) info.loadLabel(pm);
	}

	/**
	 * 获取设备栈顶Activity
	 * 
	 * @param context
	 * @return 栈顶Activity名字
	 */
	public static String obtainTopActivity(Context context) {
		ActivityManager mAM = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first entry of getRunningTasks(1) is read, which is the task in front.
		List<RunningTaskInfo> list = mAM.getRunningTasks(1);
		ComponentName mComponentName = list.get(0).topActivity;
		String topRunningActivity = mComponentName.getClassName();
		return topRunningActivity;
	}

	/**
	 * 根据硬件型号判断产品品牌
	 * 
	 * @param hardwareid
	 * @return 品牌标识
	 */
	public static int obtainProduct(String hardwareid) {
		int product = -1;
		if (hardwareid != null && hardwareid.length() > 0) {
			hardwareid = hardwareid.trim();
			// After trimming, the id must be longer than three characters, so exactly "SOC" gives
			// -1. Otherwise the first three letters, lower-cased, choose the code: " Soc012 "
			// becomes "soc" and 0. An unknown prefix stays -1.
			if (hardwareid.length() > 3) {
				hardwareid = hardwareid.toLowerCase().substring(0, 3);
				if ("soc".equals(hardwareid)) {
					product = 0;
				} else if ("ird".equals(hardwareid)) {
					product = 1;
				} else if ("rfg".equals(hardwareid)) {
					product = 2;
				}
			}
		}
		return product;
	}

	/**
	 * 获取设备硬件版本号（型号前三位之后的数字）
	 * 
	 * @param hardwareid
	 */
	public static int getDeviceVersion(String hardwareid) {
		int version = 0;
		if (hardwareid != null) {
			hardwareid = hardwareid.trim();
			// Everything after the three-letter prefix is parsed as a decimal number, so "soc005"
			// gives 5. Ids shorter than six characters give 0, and a non-numeric tail throws
			// NumberFormatException to the caller.
			if (hardwareid.length() >= 6) {
				version = Integer.valueOf(hardwareid.substring(3));
			}
		}
		return version;
	}

	public static void reStartApp(Activity activity) {
		LibLog.d(TAG, "onConfigurationChanged()");
		Intent i = activity.getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
		// CLEAR_TOP, together with finishing the calling activity, relaunches the app's launch
		// activity in place of the current one.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
		activity.finish();
	}

	public static void reStart(Context context) {
		if (context != null) {
			Intent service = new Intent(context, WiwoService.class);
			context.startService(service);
			// A new HeartbeatTask is created and started on every call.
			HeartbeatTask hb = new HeartbeatTask(context);
			hb.start();
		}
	}

	/**
	 * WiwoService 是否正在运行
	 * 
	 * @param context
	 * @return true 服务运行中 false 未运行
	 */
	public static boolean isMinaServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			// Services are matched by class name across every running service that ActivityManager
			// reports.
			if (WiwoService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void exitApp(Context context) {
		if (context == null) {
			LibLog.e(TAG, "exitApp()-context为空，退出app失败");
		} else {
			int net = NetUtil.checkNet(context);
			// When checkNet returns -1, no logout is sent, but the exit steps below still run.
			if(net != -1){
				int sessionId = WiwoGlobal.getSessionId(context);
				GatewayDao mGatewayDao = new GatewayDao(context);
				List<Gateway> gateways = mGatewayDao.queryAllGateways();
				for (Gateway gateway : gateways) {
					byte[] out = null;
					String uid = gateway.getUid();
					// Net code 1 with a device not in model 2 gets a UDP logout addressed by uid.
					// Every other case gets a TCP logout carrying the session id. Either one goes
					// through mSend, which itself routes model 2 to its fixed address.
					if (net == 1
							&& SocketModelCahce.getModel(context, uid) != 2) {
						out = CmdManage.getUdpLogoutCmd(uid);
					} else {
						out = CmdManage.getTcpLogoutCmd(sessionId);
					}
					WiwoSocket.mSend(context, out, uid);
				}
			}
			WiwoGlobal.isExitApp = true;
			BroadcastUtil.sendBroadcast(context, 0, "exit");
			Intent service = new Intent(context, WiwoService.class);
			context.stopService(service);
			// System.exit ends the process, so the flag, the broadcast and stopService must all
			// come before it.
			System.exit(0);
		}
	}
}
