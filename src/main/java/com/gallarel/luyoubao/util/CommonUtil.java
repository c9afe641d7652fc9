/*
 * Static helpers shared across the app. They read and write one private SharedPreferences file,
 * read the phone's current Wi-Fi, format numbers, sizes and times, keep session records in the
 * LitePal and MogubaoDb tables, and build the app's dialogs. Worker code reaches the handler
 * thread by posting Message objects to MessageCenter through send; the what codes are handled
 * outside this class. Three static Dialog fields and currentActionsPage are process-wide state, so
 * these dialogs must be shown and closed on the main thread. The task entry points only configure
 * and start a task or thread, and results arrive through those classes.
 */
package com.gallarel.luyoubao.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gallarel.luyoubao.JkModeNoneOpenActivity_;
import com.gallarel.luyoubao.NoneModouRouterActivity_;
import com.gallarel.luyoubao.PluginMainActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.RouterStatusActivity;
import com.gallarel.luyoubao.SecurityServiceActivity;
import com.gallarel.luyoubao.ServiceMoreActivity;
import com.gallarel.luyoubao.SettingActivity;
import com.gallarel.luyoubao.SmartDeivcesActivity;
import com.gallarel.luyoubao.SmartDeviceDetailActivity;
import com.gallarel.luyoubao.StateServiceActivity;
import com.gallarel.luyoubao.background.MatrixApConnectThread;
import com.gallarel.luyoubao.background.MatrixConnectRouterTask;
import com.gallarel.luyoubao.background.MatrixEventUploadTask;
import com.gallarel.luyoubao.background.MatrixThread;
import com.gallarel.luyoubao.background.MatrixUninstallAppThread;
import com.gallarel.luyoubao.background.PluginCommandExecuteTask;
import com.gallarel.luyoubao.db.ModouRouterServiceTable;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.db.ModouServiceMessageTable;
import com.gallarel.luyoubao.db.ModouServiceTable;
import com.gallarel.luyoubao.db.MogubaoDb;
import com.gallarel.luyoubao.db.RouterInfoTable;
import com.gallarel.luyoubao.db.RouterServiceTable;
import com.gallarel.luyoubao.db.ServiceMessageTable;
import com.gallarel.luyoubao.db.ServiceTable;
import com.gallarel.luyoubao.enumeration.EventType;
import com.gallarel.luyoubao.enumeration.RouterType;
import com.gallarel.luyoubao.enumeration.WifiAdvanceSettingType;
import com.gallarel.luyoubao.enumeration.WifiType;
import com.gallarel.luyoubao.fragment.RouterFragment;
import com.gallarel.luyoubao.model.APSurvyItemInfo;
import com.gallarel.luyoubao.model.AppInfo;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.model.ModouRouterService;
import com.gallarel.luyoubao.model.ModouService;
import com.gallarel.luyoubao.model.ModouServiceMessage;
import com.gallarel.luyoubao.model.PlugInInfo;
import com.gallarel.luyoubao.model.PluginActionItem;
import com.gallarel.luyoubao.model.QosSpeedlimitConfigInfo;
import com.gallarel.luyoubao.model.QosVipConfigInfo;
import com.gallarel.luyoubao.model.RouterInfo;
import com.gallarel.luyoubao.model.RouterService;
import com.gallarel.luyoubao.model.Service;
import com.gallarel.luyoubao.model.ServiceMessage;
import com.gallarel.luyoubao.service.UpdateService;
import com.gallarel.luyoubao.widget.ApConnectDialog;
import com.gallarel.luyoubao.widget.BottomActionPopDialog;
import com.gallarel.luyoubao.widget.CircleLoadingDialog;
import com.gallarel.luyoubao.widget.CustomDialog;
import com.gallarel.luyoubao.widget.CustomLoadingDialog;
import com.gallarel.luyoubao.widget.CustomPopDialog;
import com.gallarel.luyoubao.widget.CustomQrCodeDialog;
import com.gallarel.luyoubao.widget.CustomToastDialog;
import com.gallarel.luyoubao.widget.EditSmartDeviceNameDialog;
import com.gallarel.luyoubao.widget.ShareDialog;
import com.gallarel.luyoubao.widget.SoftwareReleaseNoteDialog;
import com.gallarel.luyoubao.widget.SpeedlimitSetDialog;
import com.gallarel.luyoubao.widget.WifiAdvanceSettingItemsPopDialog;
import com.zenlavex.lib.wiwo.bo.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共方法: the app's cached state (SharedPreferences file CommonConsts.CACHE_LUYOUBAO under the
 * CACHE_* keys), text formatting, the app's dialogs and toasts, and the entry points that start
 * the login, plugin, relay, uninstall and event-upload tasks.
 */
public class CommonUtil {

	private static final String TAG = "CommonUtil";

	/** Dialog shown by showTopDialog/showAlertDialog, closed by dismissTopDialog. */
	private static Dialog topDialog;
	/** The app-wide "Wi-Fi changed" and "no Wi-Fi" alerts, kept so that one shows at a time. */
	private static Dialog globalDialog;
	/**
	 * Stays assigned after it is dismissed; it is the isShowing check in showNoWifiAlert, not a
	 * null test, that decides whether a new alert is built.
	 */
	private static Dialog noWifiDialog;

	/* ---------------- cached state ---------------- */

	private static SharedPreferences cache(Context context) {
		// Goes through the application context, so the same private preferences file is used
		// whichever Activity or Service is passed in.
		return context.getApplicationContext().getSharedPreferences(CommonConsts.CACHE_LUYOUBAO, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key) {
		// A missing key reads as the empty string, never null, which is why callers test the
		// result with TextUtils.isEmpty.
		return cache(context).getString(key, "");
	}

	private static void putString(Context context, String key, String value) {
		// Null is stored as "", so a later read cannot tell a stored null from an unset key.
		// commit writes synchronously before returning, so an immediate read sees the new value.
		cache(context).edit().putString(key, value == null ? "" : value).commit();
	}

	private static boolean getBoolean(Context context, String key) {
		// A missing key reads as false.
		return cache(context).getBoolean(key, false);
	}

	private static void putBoolean(Context context, String key, boolean value) {
		cache(context).edit().putBoolean(key, value).commit();
	}

	public static String getRouterIp(Context context) {
		return getString(context, CommonConsts.CACHE_ROUTER_IP);
	}

	public static void setRouterIp(Context context, String routerIp) {
		putString(context, CommonConsts.CACHE_ROUTER_IP, routerIp);
	}

	public static String getCookie(Context context) {
		return getString(context, CommonConsts.CACHE_COOKIE);
	}

	/** Written by InternetUtil.doMatrixLogin from the router's Set-Cookie. */
	static void setCookie(Context context, String cookie) {
		putString(context, CommonConsts.CACHE_COOKIE, cookie);
	}

	public static String getSsid(Context context) {
		return getString(context, CommonConsts.CACHE_SSID);
	}

	public static void setSsid(Context context, String ssid) {
		putString(context, CommonConsts.CACHE_SSID, ssid);
	}

	public static String getBssid(Context context) {
		return getString(context, CommonConsts.CACHE_BSSID);
	}

	public static void setBssid(Context context, String bssid) {
		putString(context, CommonConsts.CACHE_BSSID, bssid);
	}

	public static RouterType getRouterType(Context context) {
		String type = getString(context, CommonConsts.CACHE_ROUTER_TYPE);
		try {
			// Stored values are read back with valueOf and must therefore be enum constant names.
			// Any other text, and the empty default, fall back to TYPE_NONE instead of throwing.
			return TextUtils.isEmpty(type) ? RouterType.TYPE_NONE : RouterType.valueOf(type);
		} catch (IllegalArgumentException e) {
			return RouterType.TYPE_NONE;
		}
	}

	public static void setRouterType(Context context, RouterType type) {
		// type must not be null; its toString is the text that getRouterType later parses.
		putString(context, CommonConsts.CACHE_ROUTER_TYPE, type.toString());
	}

	public static String getChannel(Context context) {
		return getString(context, CommonConsts.CACHE_CHANEL);
	}

	public static String get2gmac(Context context) {
		return getString(context, CommonConsts.CACHE_2GMAC);
	}

	public static String get5gmac(Context context) {
		return getString(context, CommonConsts.CACHE_5GMAC);
	}

	public static String getSwver(Context context) {
		return getString(context, CommonConsts.CACHE_SWVER);
	}

	public static String getHwver(Context context) {
		return getString(context, CommonConsts.CACHE_HWVER);
	}

	public static boolean getIsFirstAdded(Context context) {
		return getBoolean(context, CommonConsts.CACHE_IS_FIRST_ADDED);
	}

	/**
	 * Takes the flag before the context, unlike the other setters here.
	 */
	public static void setIsFirstAdded(boolean isFirstAdded, Context context) {
		putBoolean(context, CommonConsts.CACHE_IS_FIRST_ADDED, isFirstAdded);
	}

	public static void setIsWifiChanged(Context context, boolean changed) {
		putBoolean(context, CommonConsts.CACHE_IS_WIFI_CHANGED, changed);
	}

	public static boolean getRomDownloading(Context context) {
		return getBoolean(context, CommonConsts.CACHE_ROM_DOWNLOADING);
	}

	public static void setRomDownloading(Context context, boolean downloading) {
		putBoolean(context, CommonConsts.CACHE_ROM_DOWNLOADING, downloading);
	}

	public static boolean getRomUpgrading(Context context) {
		return getBoolean(context, CommonConsts.CACHE_ROM_UPDATING);
	}

	public static void setRomUpgrading(Context context, boolean upgrading) {
		putBoolean(context, CommonConsts.CACHE_ROM_UPDATING, upgrading);
	}

	public static void setUpadating(Context context, boolean updating) {
		putBoolean(context, CommonConsts.CACHE_UPDATING, updating);
	}

	public static void setWifiRecFlag(Context context, boolean flag) {
		putBoolean(context, CommonConsts.CACHE_WIFI_REC_FLAG, flag);
	}

	/** Set while the router relays to an AP: the phone's Wi-Fi may drop, which is then not reported. */
	private static final String CACHE_GLOBAL_AP = "globalAp";

	public static boolean getGlobalAp(Context context) {
		return getBoolean(context, CACHE_GLOBAL_AP);
	}

	/**
	 * doApConnect sets this to true before starting the relay thread; this class never sets it
	 * back to false.
	 */
	public static void setGlobalAp(Context context, boolean connecting) {
		putBoolean(context, CACHE_GLOBAL_AP, connecting);
	}

	/**
	 * The router's DNS TXT record: "key=value" pairs separated by spaces, ';', ',' or '&', with
	 * the keys channel, 2gmac, 5gmac, swver and hwver; each is stored under the same cache key.
	 * Macs are kept upper-case, the form the phone's BSSID is matched in.
	 */
	public static void decodeDnsTxtRecord(String txt, Context context) {
		// Null or empty input writes nothing, so values from an earlier record stay cached.
		if (TextUtils.isEmpty(txt)) {
			return;
		}
		String[] keys = {CommonConsts.CACHE_CHANEL, CommonConsts.CACHE_2GMAC, CommonConsts.CACHE_5GMAC,
				CommonConsts.CACHE_SWVER, CommonConsts.CACHE_HWVER};
		// Quotes become spaces before splitting on runs of separators. For example, "\"2gmac=aa:bb
		// swver=1.0\"" gives the tokens "", "2gmac=aa:bb" and "swver=1.0".
		for (String pair : txt.replace("\"", " ").split("[\\s;,&]+")) {
			int eq = pair.indexOf('=');
			// Covers both -1 (no '=') and 0 (empty key, as in "=x"). A pair with an empty value is
			// still stored and overwrites the older value with "".
			if (eq <= 0) {
				continue;
			}
			String key = pair.substring(0, eq).trim();
			String value = pair.substring(eq + 1).trim();
			// Keys are matched, ignoring case, against the cache key names themselves, so those
			// constants double as the TXT keys. Unmatched keys are ignored, and a repeated key
			// keeps its last value.
			for (String k : keys) {
				if (k.equalsIgnoreCase(key)) {
					// Upper-casing uses Locale.US so the result does not depend on the phone's
					// language. The endsWith test is made on the constant's name, not on the key
					// found in the record.
					putString(context, k, k.endsWith("mac") ? value.toUpperCase(Locale.US) : value);
				}
			}
		}
	}

	/** "track" of the app store URLs: the router's ROM channel, or the client type without one. */
	public static String getAppStoreType(Context context) {
		String channel = getChannel(context);
		return TextUtils.isEmpty(channel) ? CommonConsts.CLIENT_TYPE : channel;
	}

	public static String getRomType(Context context, String channel) {
		if (TextUtils.isEmpty(channel)) {
			return "";
		}
		// Looks up the display name in ROUTER_CHANNELS; a channel that is not listed is returned
		// unchanged.
		String name = CommonConsts.ROUTER_CHANNELS.get(channel);
		return TextUtils.isEmpty(name) ? channel : name;
	}

	public static boolean supportCheck(Context context) {
		// Only TYPE_MATRIX counts as supported; TYPE_NONE, the fallback for an unset or unknown
		// type, does not.
		return RouterType.TYPE_MATRIX.equals(getRouterType(context));
	}

	/** True when the phone is on the Wi-Fi of the router saved by discovery. */
	public static boolean ssidCheck(Context context) {
		Map<String, String> info = getCurrentSystemWifiInfo(context);
		// An empty current ssid never matches, even when the cached ssid is empty too. The
		// comparison is case-sensitive.
		return !TextUtils.isEmpty(info.get("ssid")) && info.get("ssid").equals(getSsid(context));
	}

	/* ---------------- phone and Wi-Fi ---------------- */

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager and a missing Wi-Fi NetworkInfo both count as not connected.
		NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/** ssid (without quotes), bssid, gateway and ip of the Wi-Fi the phone is on. */
	public static Map<String, String> getCurrentSystemWifiInfo(Context context) {
		Map<String, String> info = new HashMap<String, String>();
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// When getConnectionInfo returns null, the ssid, bssid and ip keys are absent rather than
		// empty, so callers' get calls return null.
		WifiInfo wi = wm.getConnectionInfo();
		if (wi != null) {
			String ssid = wi.getSSID();
			// The system reports a named network wrapped in double quotes, so "\"Home\"" becomes
			// Home. The length > 1 test leaves a lone quote character alone.
			if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
				ssid = ssid.substring(1, ssid.length() - 1);
			}
			// The platform reports <unknown ssid> when the SSID is not available; it is mapped to
			// "" so ssidCheck treats it as no network.
			info.put("ssid", "<unknown ssid>".equals(ssid) ? "" : ssid);
			info.put("bssid", wi.getBSSID());
			info.put("ip", intToIp(wi.getIpAddress()));
		}
		if (wm.getDhcpInfo() != null) {
			// gateway is added only when DHCP info exists.
			info.put("gateway", intToIp(wm.getDhcpInfo().gateway));
		}
		return info;
	}

	private static String intToIp(int ip) {
		return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
	}

	/** "a.b.c.d" → "d.c.b.a", the name part of a PTR query. */
	public static String ipReverse(String ip) {
		String[] parts = ip.split("\\.");
		StringBuilder sb = new StringBuilder();
		for (int i = parts.length - 1; i >= 0; i--) {
			sb.append(parts[i]);
			if (i > 0) {
				sb.append('.');
			}
		}
		return sb.toString();
	}

	public static boolean checkIp(String ip) {
		return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}

	/** Mac of this phone's Wi-Fi, kept in the cache once the system reports a real one. */
	public static String getCurrentMac(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		String mac = wi == null ? null : wi.getMacAddress();
		// Empty macs and the two fixed values the code rejects never overwrite an earlier cached
		// mac. The cached copy is returned either way, and it stays "" until one accepted mac has
		// been seen.
		if (!TextUtils.isEmpty(mac) && !"02:00:00:00:00:00".equals(mac) && !CommonConsts.INVALIDATE_MAC.equals(mac)) {
			putString(context, CommonConsts.CACHE_CURRENT_MAC, mac.toUpperCase(Locale.US));
		}
		return getString(context, CommonConsts.CACHE_CURRENT_MAC);
	}

	public static List<DeviceInfo> makeCurrentDeviceTop(Context context, List<DeviceInfo> list) {
		String mac = getCurrentMac(context);
		// Moves the first entry whose mac equals this phone's, ignoring case, to index 0; for
		// example [A, B, Me, C] becomes [Me, A, B, C]. The list must be modifiable, because it is
		// changed in place and also returned.
		for (int i = 0; i < list.size(); i++) {
			if (mac.equalsIgnoreCase(list.get(i).getDeviceMac())) {
				// remove(i) shifts the later entries left and add(0) shifts every entry right, so
				// the others keep their relative order; break stops after the first match.
				list.add(0, list.remove(i));
				break;
			}
		}
		return list;
	}

	public static List<QosSpeedlimitConfigInfo> makeCurrentDeviceTopForQosSpeedlimitConifig(Context context, List<QosSpeedlimitConfigInfo> list) {
		String mac = getCurrentMac(context);
		// Same move to the front as makeCurrentDeviceTop, matched on the speed-limit entries'
		// getMac.
		for (int i = 0; i < list.size(); i++) {
			if (mac.equalsIgnoreCase(list.get(i).getMac())) {
				list.add(0, list.remove(i));
				break;
			}
		}
		return list;
	}

	public static List<QosVipConfigInfo> makeCurrentDeviceTopForQosVipConifig(Context context, List<QosVipConfigInfo> list) {
		String mac = getCurrentMac(context);
		// Same move to the front as makeCurrentDeviceTop, matched on the VIP entries' getMac.
		for (int i = 0; i < list.size(); i++) {
			if (mac.equalsIgnoreCase(list.get(i).getMac())) {
				list.add(0, list.remove(i));
				break;
			}
		}
		return list;
	}

	public static boolean isTopActivity(Context context, String activityName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// Only the front task's top activity is checked, matched on its class name's last segment.
		// "MainActivity" matches a.b.MainActivity but not a.b.OtherMainActivity, because the match
		// includes the leading dot.
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& tasks.get(0).topActivity.getClassName().endsWith("." + activityName);
	}

	public static PackageInfo getVersionInfo(Context context) throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException if the app's own package cannot be looked up.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static boolean checkSdcardStatus() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/* ---------------- formatting ---------------- */

	/** Dotted version compare: "1.1.9" is smaller than "1.1.26"; missing parts count as 0. */
	public static boolean versionSmallerThanComparedVersion(String version, String comparedVersion) {
		// A null or blank version splits into one empty part worth 0, so null compares like "0".
		String[] a = (version == null ? "" : version.trim()).split("\\.");
		String[] b = (comparedVersion == null ? "" : comparedVersion.trim()).split("\\.");
		// Walks to the longer length and pads the shorter side with 0. 2.0 against 1.9.9 stops at
		// the first part (2 > 1) and returns false, and equal versions run to the end and also
		// return false.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length ? versionPart(a[i]) : 0;
			long y = i < b.length ? versionPart(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	private static long versionPart(String part) {
		// Non-digits are dropped rather than treated as separators: "3b" gives 3 and "1rc2" gives
		// 12. A part with no digits counts as 0.
		String digits = part.replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	/** True when the store's copy is newer than the installed plugin. */
	public static boolean appNeedUpgrade(AppInfo installed, AppInfo store) {
		// A null info on either side, or an empty store version, means no upgrade. An empty
		// installed version compares as 0, so any store version with a nonzero part wins.
		return installed != null && store != null && !TextUtils.isEmpty(store.getVersion())
				&& versionSmallerThanComparedVersion(installed.getVersion(), store.getVersion());
	}

	/** A size given in KB: "512KB", "1.50MB", "2.00GB". */
	public static String formatSizeUnit(int kb) {
		// 1536 KB gives 1536 / 1024.0 = 1.5, printed 1.50MB. The integer thresholds pick the unit
		// before rounding, so 1048575 KB prints as 1024.00MB.
		if (kb < 1024) {
			return kb + "KB";
		} else if (kb < 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", kb / 1024.0);
		}
		return String.format(Locale.US, "%.2fGB", kb / (1024.0 * 1024));
	}

	/** A speed limit given in Kb (small b: bits): "512Kb", "1.5Mb". */
	public static String formatSizeUnitSmallBForSpeedlimit(Integer kb) {
		// kb is unboxed here, so it must not be null. 1536 gives 1.5Mb, and larger values stay in
		// Mb, so 2097152 gives 2048.0Mb.
		if (kb < 1024) {
			return kb + "Kb";
		}
		return String.format(Locale.US, "%.1fMb", kb / 1024.0);
	}

	/** A byte count: "800B", "1.5KB", "2.0MB". */
	public static String formatInternetFlow(int bytes) {
		// 1536 bytes give 1.5KB. Anything from 1 MB up stays in MB, up to the int limit of about
		// 2048.0MB.
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
		}
		return String.format(Locale.US, "%.1fMB", bytes / (1024.0 * 1024));
	}

	/** How long before "now" the time "time" was, both epoch ms: 刚刚, N分钟前, N小时前, N天前. */
	public static String timeDistance(long time, long now) {
		// A time after now clamps to 0 and shows 刚刚. Integer division floors each unit: 90 minutes
		// is 1小时前, and 47 hours (2820 minutes) is 1天前.
		long minutes = Math.max(0, now - time) / (60 * 1000);
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return (minutes / 60) + "小时前";
		}
		return (minutes / (24 * 60)) + "天前";
	}

	public static String wholeExceptionInfo(Throwable e) {
		StringWriter sw = new StringWriter();
		// Returns the whole printed trace, including any causes, as one string.
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/** Query string of a pingback: event type, message, app version, phone and time. */
	public static String formatUploadData(Context context, EventType type, String message) {
		String version = "";
		try {
			// If the lookup fails, the version parameter is sent empty instead of aborting the
			// upload.
			version = getVersionInfo(context).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		// type must not be null.
		appendParam(sb, "type", type.toString());
		appendParam(sb, "msg", message);
		appendParam(sb, "client", CommonConsts.CLIENT_TYPE);
		appendParam(sb, "version", version);
		appendParam(sb, "model", Build.MODEL);
		appendParam(sb, "os", Build.VERSION.RELEASE);
		appendParam(sb, "time", String.valueOf(System.currentTimeMillis()));
		return sb.toString();
	}

	private static void appendParam(StringBuilder sb, String key, String value) {
		try {
			// Keys are written raw, and each value is URL-encoded as UTF-8, with null sent as "".
			// Only the first parameter has no leading &, giving for example type=X&msg=a+b for a
			// message "a b".
			sb.append(sb.length() == 0 ? "" : "&").append(key).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/* ---------------- screen and views ---------------- */

	public static float dp2px(Context context, int dp) {
		// 16 dp at density 3.0 gives 48.0 px; the result is a float that callers round or cast.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	private static DisplayMetrics metrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the activity's default display, so the width and height reflect the current
		// orientation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static float getScreenDensity(Activity activity) {
		return metrics(activity).density;
	}

	public static int getScreenWidth(Activity activity) {
		return metrics(activity).widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return metrics(activity).heightPixels;
	}

	public static int getViewWidth(View view) {
		// UNSPECIFIED lets the view take its natural size, ignoring any limit its parent would
		// set.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return view.getMeasuredWidth();
	}

	public static int getViewHeight(View view) {
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return view.getMeasuredHeight();
	}

	/** Height of the first count rows of the list, dividers included. */
	public static int getItemHeightofListView(ListView listView, int count) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int height = 0;
		// A count larger than the adapter is capped. Rows are built fresh with a null convertView
		// and measured unconstrained, so 3 rows of 40 px with a 1 px divider give 120 + 2 = 122.
		int rows = Math.min(count, adapter.getCount());
		for (int i = 0; i < rows; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			height += item.getMeasuredHeight();
		}
		// Math.max keeps an empty list from subtracting a divider.
		return height + listView.getDividerHeight() * Math.max(0, rows - 1);
	}

	public static void setStatusBarTintColor(Activity activity) {
		// The flag makes the window draw the system bar background itself, which setStatusBarColor
		// (API 21 and up) needs for the color to show.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.bar_tint_color));
	}

	public static void setError(EditText editText, String msg) {
		editText.setError(msg);
		// Focusing the field makes its error popup show next to it.
		editText.requestFocus();
	}

	public static void showKeybord(Context context, EditText editText) {
		// Focus comes first because showSoftInput acts on the view that has focus.
		editText.requestFocus();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeybord(Context context, EditText editText) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** The bitmap with rounded corners (a sixth of its width). */
	public static Drawable getRoundImage(Context context, Bitmap bitmap) {
		// Draws through a BitmapShader into a new ARGB_8888 bitmap, so pixels outside the rounded
		// rectangle stay transparent and the source bitmap is not changed. A 120 px wide bitmap
		// gets a radius of 20.
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float radius = bitmap.getWidth() / 6f;
		new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		return new BitmapDrawable(context.getResources(), out);
	}

	public static Drawable getRoundImage(Context context, int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		// A resource that does not decode to a bitmap is returned as its plain drawable, without
		// rounding.
		return bitmap == null ? context.getResources().getDrawable(resId) : getRoundImage(context, bitmap);
	}

	private static File iconFile(String name) {
		// APP_ICONS_FOLDER is a format string filled with the external storage root. Icons are
		// keyed only by name, so plugins with the same name share one file.
		return new File(String.format(CommonConsts.APP_ICONS_FOLDER, Environment.getExternalStorageDirectory().getPath()),
				name + ".png");
	}

	/** The plugin's icon saved by saveImageCacheToSdcard (by plugin name), or null. */
	public static Drawable getImageCacheFromSdcard(Context context, AppInfo info) {
		if (info == null || TextUtils.isEmpty(info.getName())) {
			return null;
		}
		File file = iconFile(info.getName());
		// A missing file and a file that fails to decode both give null.
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		return bitmap == null ? null : getRoundImage(context, bitmap);
	}

	public static void saveImageCacheToSdcard(AppInfo info, Bitmap bitmap) {
		// Does nothing without a mounted external storage, a name or a bitmap.
		if (info == null || bitmap == null || TextUtils.isEmpty(info.getName()) || !checkSdcardStatus()) {
			return;
		}
		File file = iconFile(info.getName());
		// Creates the icon folder on the first save; its result is not checked, so a failure shows
		// up as the IOException from opening the stream.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value is ignored; an existing file with this name is
			// overwritten.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the stream is released even when compress fails.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/* ---------------- sessions (LitePal tables) ---------------- */

	/** Adds the installed plugin to the known services, once per package id. */
	public static void addAppToService(AppInfo info) {
		// The lookup by package id comes first, so installing the same plugin again adds no second
		// service row.
		if (ModouServiceTable.findByPackageId(info.getPackage_id()) == null) {
			ModouServiceTable.insertService(info);
		}
	}

	/** Opens the plugin's session with the given router. */
	public static void initRouterService(int router, AppInfo info) {
		addAppToService(info);
		// Looked up after addAppToService so the row exists even on a first install; its id then
		// links the router to the service.
		ModouService service = ModouServiceTable.findByPackageId(info.getPackage_id());
		ModouRouterServiceTable.insertRouterService(router, service.getId());
	}

	/** Deletes a session and its messages. */
	public static void deleteService(ModouRouterService rs) {
		if (rs == null) {
			return;
		}
		// Messages are matched by router and service id, not by session id, so every message of
		// that pair is removed before the session row.
		ModouServiceMessageTable.deleteMessage(rs.getRouter(), rs.getService());
		ModouRouterServiceTable.deleteRouterService(rs.getId());
	}

	/** The anti-freeloading session (service 2) of the router the phone is on. */
	public static void addFcwService(Context context) {
		// The router row is found by the cached BSSID; if no row has that mac, nothing is
		// inserted.
		ModouRouter router = ModouRouterTable.findRouterByMac(getBssid(context));
		if (router != null) {
			ModouRouterServiceTable.insertRouterService(router.getId(), 2);
		}
	}

	/** The built-in services: 1 router status, 2 anti-freeloading (ids in insert order). */
	public static void initSystemService() {
		// Any row in the service table skips the whole insert, so the built-ins are added only
		// once. addFcwService's fixed id 2 depends on security_service being the second row saved.
		if (ModouServiceTable.getCount() > 0) {
			return;
		}
		String[][] services = {{"router_status", "路由器状态", "查看路由器的运行状态"},
				{"security_service", "防蹭网", "处理终端接入请求，管理黑名单"}};
		for (String[] s : services) {
			ModouService service = new ModouService();
			service.setPackageId(s[0]);
			service.setName(s[1]);
			service.setOriginalName(s[1]);
			service.setDescription(s[2]);
			service.save();
		}
	}

	/**
	 * Stores a message (JSON with message_title, contents, actions) in the session, with its
	 * contents as plain-text preview and operationState as given (0: actions not yet taken), and
	 * shows it on the session's screen.
	 */
	public static void addNewMessage(Context context, ModouRouterService rs, String content, int operationState) {
		// One timestamp serves both the message and the session's modify time, so the two stay in
		// step.
		long now = System.currentTimeMillis();
		ModouServiceMessage message = new ModouServiceMessage();
		message.setRouter(rs.getRouter());
		message.setService(rs.getService());
		message.setContent(content);
		message.setPreview(messagePreview(content));
		message.setOperationState(operationState);
		message.setModifyTime(now);
		// Saved before the screen is told, so the message handed to updateMessageList is already
		// stored. Other contexts get no screen update.
		message.save();
		ModouRouterServiceTable.updateModifyTime(rs, now);
		if (context instanceof RouterStatusActivity) {
			((RouterStatusActivity) context).updateMessageList(message);
		} else if (context instanceof SecurityServiceActivity) {
			((SecurityServiceActivity) context).updateMessageList(message);
		} else if (context instanceof PluginMainActivity) {
			((PluginMainActivity) context).updateMessageList(message);
		}
	}

	/** The older session (RouterService, MogubaoDb): the message goes to ServiceMessageTable and its screen. */
	public static void addNewMessage(Context context, RouterService rs, String content, int operationState) {
		MogubaoDb db = MogubaoDb.getInstance(context);
		ServiceMessage message = new ServiceMessage();
		message.setRouterId(rs.getRouterId());
		message.setServiceId(rs.getServiceId());
		message.setmContent(content);
		message.setPreviewContent(messagePreview(content));
		message.setIsOperated(operationState);
		message.setTime(System.currentTimeMillis());
		// insert returns the stored message, which is used from here on; its time becomes the
		// session row's time.
		message = ServiceMessageTable.insert(db, message);
		RouterServiceTable.update(db, rs.getId(), message.getTime());
		if (context instanceof StateServiceActivity) {
			((StateServiceActivity) context).updateMessageList(message);
		}
	}

	private static String messagePreview(String content) {
		StringBuilder sb = new StringBuilder();
		try {
			// Joins content_title and content_content of every contents entry with no separator,
			// and optString gives "" for a missing key. For example, [{title A, content B}, {title
			// C}] gives ABC.
			JSONArray contents = new JSONObject(content).optJSONArray("contents");
			for (int i = 0; contents != null && i < contents.length(); i++) {
				JSONObject item = contents.optJSONObject(i);
				if (item != null) {
					sb.append(item.optString("content_title")).append(item.optString("content_content"));
				}
			}
			// Falls back to message_title only when the joined text is empty; JSON that does not
			// parse leaves an empty preview.
			if (sb.length() == 0) {
				sb.append(new JSONObject(content).optString("message_title"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/* ---------------- messages to MessageCenter ---------------- */

	private static void send(int what, Object obj) {
		// obtainMessage reuses pooled Message objects. what selects the handler's branch and obj
		// carries the context, dialog or map it needs. Posting to a Handler can be done from any
		// thread, which is why worker code calls these helpers.
		Message msg = MessageCenter.getInstance().obtainMessage();
		msg.what = what;
		msg.obj = obj;
		MessageCenter.getInstance().sendMessage(msg);
	}

	public static void nitifyNoWifi(Context context) {
		send(CommonConsts.MSG_NO_WIFI_ERROR, context);
	}

	/** Logs in again, on the main thread, to the router the phone is on (MessageCenter 2001). */
	public static void doSlenceLogin(Context context) {
		send(CommonConsts.MSG_SLIENCE_LOGIN, context);
	}

	public static void sendDismissDialogMessage(Dialog dialog) {
		// A null dialog sends nothing.
		if (dialog != null) {
			send(CommonConsts.MSG_DISMISS_DIALOG, dialog);
		}
	}

	public static void sendDismissExecuteLoadingMessage(Context context) {
		send(CommonConsts.MSG_DISMISS_EXECUTE_LOADING, context);
	}

	public static void sendDismissSwipLoadingMessage(Context context) {
		send(CommonConsts.MSG_DISMISS_ROUTER_SEARCH_LOADING, context);
	}

	public static void sendDismissLoadingMessage(final LinearLayout loading) {
		// post queues the change on MessageCenter's handler, so a worker thread can hide the view
		// without touching it directly.
		MessageCenter.getInstance().post(new Runnable() {
			@Override
			public void run() {
				loading.setVisibility(View.GONE);
			}
		});
	}

	public static void hideRouterFragmentLoading(MatrixThread thread, RouterFragment fragment) {
		// The thread and the fragment travel in one map under the keys thread and fragment, which
		// are the keys the handler reads.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("thread", thread);
		params.put("fragment", fragment);
		send(CommonConsts.HIDE_ROUTER_FRAGMENT_LOADING, params);
	}

	/* ---------------- tasks ---------------- */

	/** Logs in to the router with the router's user name (matrix by default) and password. */
	public static void silenceLogin(Context context, ModouRouter router) {
		// With no router there is only a debug log and no login.
		if (router == null) {
			LogUtil.debug(TAG, "silence login: no router recorded for " + getBssid(context));
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", TextUtils.isEmpty(router.getUsername()) ? CommonConsts.USERNAME_MATRIX_ROUTER : router.getUsername());
		// A null password is sent as "".
		params.put("password", router.getPassword() == null ? "" : router.getPassword());
		MatrixConnectRouterTask task = new MatrixConnectRouterTask(context);
		task.setParams(params);
		// execute returns at once, so the login's outcome is reported by MatrixConnectRouterTask
		// and not by this method.
		task.execute();
	}

	/** Runs the plugin action: {package_id, type, actions: {id: action}}. */
	public static void executePluginCommand(Context context, PluginActionItem action, String packageId, String label) {
		try {
			// Builds one action entry keyed by its own id; id a1 gives actions {"a1": {id, cmd,
			// input, is_sync, relative, reload}}. A JSONException skips the task entirely.
			JSONObject item = new JSONObject();
			item.put("id", action.getId());
			item.put("cmd", action.getCmd());
			item.put("input", action.getInput());
			item.put("is_sync", action.isIs_sync());
			item.put("relative", action.isRelative());
			item.put("reload", action.isReload());
			JSONObject actions = new JSONObject();
			actions.put(action.getId(), item);
			PluginCommandExecuteTask task = new PluginCommandExecuteTask(context);
			task.setPackageId(packageId);
			task.setCurrentAction(label);
			task.setActions(actions);
			// The reload flag goes both inside the action JSON and to the task's page-reload
			// setting.
			task.setPageReload(action.isReload());
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Connects the router's 2.4G radio as a client of the AP ("wireless relay"). */
	public static void doApConnect(Context context, APSurvyItemInfo info, String password) {
		try {
			JSONObject connectionInfo = new JSONObject();
			connectionInfo.put("ssid", info.getSsid());
			connectionInfo.put("bssid", info.getBssid());
			connectionInfo.put("channel", info.getChannel());
			connectionInfo.put("security", info.getSecurity());
			connectionInfo.put("encrypType", info.getEncrypType());
			connectionInfo.put("password", password);
			Map<String, Object> post = new HashMap<String, Object>();
			// The radio name 2g is used both as deviceAlias in the body and as the thread's AP
			// type.
			post.put("deviceAlias", "2g");
			post.put("connectionInfo", connectionInfo);
			// The relay flag is set before the thread starts, so the Wi-Fi drop the relay causes
			// is already flagged. A JSONException from the puts above is thrown before this line,
			// leaving the flag unchanged.
			setGlobalAp(context, true);
			MatrixApConnectThread thread = new MatrixApConnectThread(context);
			thread.setApType("2g");
			thread.setPost(post);
			// The loading dialog is shown here on the caller's thread and handed to the relay
			// thread.
			thread.setDialog(showNormalLoading(context, "正在连接"));
			thread.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void uploadEventData(Context context, EventType type, String message) {
		MatrixEventUploadTask task = new MatrixEventUploadTask(context);
		task.setEventType(type);
		task.setMessage(message);
		// Fire and forget: nothing waits for the upload or reads its result.
		task.execute();
	}

	/**
	 * The app version file: {"version": versionName, "release": release note, "downloadUrl": apk}.
	 * A newer version is shown on the settings screen; the release note shows when the user asked
	 * (type 2) or, from the home screen (type 0), once a day; the download then starts in
	 * UpdateService unless one is running. Type 1 (settings screen, silent) only marks it.
	 */
	public static void versionCheck(String res, Context context, int type) {
		try {
			JSONObject data = new JSONObject(res);
			String version = data.getString("version");
			// Throws if the file has no version or the package lookup fails, and both cases land
			// in the catch below. Installed 1.2.0 against a file version of 1.3 goes on; 1.3
			// against 1.3 stops here.
			if (!versionSmallerThanComparedVersion(getVersionInfo(context).versionName, version)) {
				if (type == 2) {
					showCustomToast(context, true, "当前已是最新版本");
				}
				return;
			}
			// Called for every newer version before the alert throttle, so the settings screen
			// learns of it even when no note is shown.
			if (context instanceof SettingActivity) {
				((SettingActivity) context).findNewVersion(version);
			}
			long lastAlert = cache(context).getLong(CommonConsts.CACHE_APP_UPDATE_ALERT_DELAY, 0);
			// Type 0 shows only when more than APP_UPDATE_ALERT_DELAY_TIME ms have passed since
			// the stored time. A stored 0 (never shown, or reset by setDialogShow) compares
			// against the epoch. Type 1 never shows.
			boolean show = type == 2 || (type == 0 && System.currentTimeMillis() - lastAlert > CommonConsts.APP_UPDATE_ALERT_DELAY_TIME);
			if (!show) {
				return;
			}
			// The time is stored before the dialog is shown, so the wait restarts even if showing
			// fails.
			cache(context).edit().putLong(CommonConsts.CACHE_APP_UPDATE_ALERT_DELAY, System.currentTimeMillis()).commit();
			Map<String, String> note = new HashMap<String, String>();
			// The note begins with the version on its own line, for example "1.3\n" followed by
			// the release text.
			note.put("release", String.format("%s\n%s", version, data.optString("release")));
			SoftwareReleaseNoteDialog dialog = new SoftwareReleaseNoteDialog(context, R.style.CustomDialog);
			dialog.setData(note);
			dialog.show();
			// CACHE_UPDATING, written by setUpadating, keeps a second download from starting while
			// one runs.
			if (!getBoolean(context, CommonConsts.CACHE_UPDATING)) {
				Intent intent = new Intent(context, UpdateService.class);
				intent.putExtra("downloadUrl", data.getString("downloadUrl"));
				context.startService(intent);
			}
		} catch (Exception e) {
			// A missing downloadUrl also ends here, after the note has already been shown; only
			// type 2 tells the user.
			e.printStackTrace();
			if (type == 2) {
				showCustomToast(context, false, "版本检查失败");
			}
		}
	}

	/* ---------------- dialogs and toasts ---------------- */

	public static void dismissDialog(Dialog dialog) {
		try {
			// The null and isShowing checks let this be called with null or an already closed
			// dialog; any exception from dismiss is logged and swallowed.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Dialog showCustomToast(Context context, boolean success, String content) {
		return showCustomToast(context, success, content, 0);
	}

	/** A toast-like dialog in the success or failure look, shown 1 s + delay ms. */
	public static Dialog showCustomToast(Context context, boolean success, String content, int delay) {
		// Success and failure differ only in the dialog style chosen here.
		CustomToastDialog toast = new CustomToastDialog(context, success ? R.style.ToastDialog_Positive : R.style.ToastDialog_Negative);
		toast.setContent(content);
		toast.setDurationDelay(delay);
		// Animations are set before show so they apply to the first appearance.
		toast.getWindow().setWindowAnimations(R.style.custom_toast_dialog_style);
		toast.show();
		return toast;
	}

	public static void showToast(Context context, String content) {
		android.widget.Toast.makeText(context, content, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static Dialog showNormalLoading(Context context) {
		return showNormalLoading(context, null);
	}

	public static Dialog showNormalLoading(Context context, String text) {
		CustomLoadingDialog dialog = new CustomLoadingDialog(context, R.style.MyDialog);
		dialog.setLoadingText(text);
		// Touching outside does not close it; setCancelable is not called, so the back key still
		// can.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static Dialog showCircleoading(Context context) {
		return showCircleoading(context, null);
	}

	public static Dialog showCircleoading(Context context, String text) {
		CircleLoadingDialog dialog = new CircleLoadingDialog(context, R.style.CircleDialog);
		dialog.setLoadingText(text);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/** Widens a shown dialog to nine tenths of the screen. */
	public static void setDialogAttribute(Context context, Dialog dialog) {
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Sets the width to nine tenths of the screen in pixels, so 1080 px gives 972 px, and
		// leaves the height as the dialog set it.
		lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
		dialog.getWindow().setAttributes(lp);
	}

	/** Shows the dialog as the top dialog (dismissTopDialog closes it). */
	public static void showTopDialog(Context context, CustomDialog dialog, boolean canceledOnTouchOutside) {
		// Closes any previous top dialog first, so only one is tracked at a time and the new one
		// replaces the reference.
		dismissTopDialog(context);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.show();
		// The width is set after show, as in the other callers of setDialogAttribute.
		setDialogAttribute(context, dialog);
		topDialog = dialog;
	}

	/** Shows the action sheet full width at the bottom of the screen. */
	public static void showTopDialog2(Context context, BottomActionPopDialog dialog, boolean canceledOnTouchOutside) {
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		// Gravity is set before show; after show the width is set to the full screen.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = context.getResources().getDisplayMetrics().widthPixels;
		dialog.getWindow().setAttributes(lp);
	}

	public static void dismissTopDialog(Context context) {
		dismissDialog(topDialog);
		// Clearing the reference makes later calls no-ops until another dialog is shown.
		topDialog = null;
	}

	private static CustomDialog alert(Context context, String title, String message, String button, View.OnClickListener listener) {
		final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
		dialog.setDialogType(CustomDialog.CustomDialogEnum.TYPE_3);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setBtn3Label(button);
		// Without a listener the button only closes the dialog. A given listener replaces that
		// behavior, so it must dismiss the dialog itself.
		dialog.setBtn3ClickListener(listener != null ? listener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
		return dialog;
	}

	private static CustomDialog confirm(Context context, String title, String message, String button, final View.OnClickListener listener) {
		final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
		dialog.setDialogType(CustomDialog.CustomDialogEnum.TYPE_2);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setBtn1Label(context.getResources().getString(R.string.btn_cancel));
		dialog.setBtn2Label(button);
		// The cancel button only closes the dialog.
		dialog.setBtn1ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setBtn2ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs. listener must not be null, because
				// it is called unconditionally.
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
		return dialog;
	}

	/** One-button alert from string ids; the listener (or dismissal) runs on the button. */
	public static void showAlertDialog(Context context, int title, int message, int button, View.OnClickListener listener) {
		// Goes through showTopDialog, so it replaces the current top dialog and does not close
		// when the user touches outside it.
		showTopDialog(context, alert(context, context.getString(title), context.getString(message),
				context.getString(button), listener), false);
	}

	public static void showLoginErrorAlertDialog(Context context, int title, int message, int button, View.OnClickListener listener) {
		showAlertDialog(context, title, message, button, listener);
	}

	public static void showNoWifiAlert(final Context context) {
		// Returns while one is showing. A dismissed alert keeps its reference but fails isShowing,
		// so the next call builds a new one.
		if (noWifiDialog != null && noWifiDialog.isShowing()) {
			return;
		}
		noWifiDialog = alert(context, "无线网络未连接", "请先连接路由器的无线网络", "打开无线设置", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog(noWifiDialog);
				showWifiSettig(context);
			}
		});
		noWifiDialog.show();
	}

	public static void showWifiSettig(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		// A context that is not an Activity, such as a Service or the application, has no task, so
		// FLAG_ACTIVITY_NEW_TASK is needed to open the settings screen.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** The phone left the router's Wi-Fi; dismissGlobalDialog closes this when it is back. */
	public static void showWifiChangedAlert(final Context context) {
		// Same early return as showNoWifiAlert, so repeated Wi-Fi change events show a single
		// alert.
		if (globalDialog != null && globalDialog.isShowing()) {
			return;
		}
		globalDialog = alert(context, "无线网络已切换", "手机已连接到其他无线网络，请重新连接路由器的无线网络", "打开无线设置",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the reference through dismissGlobalDialog before settings open,
						// so a later change can alert again.
						dismissGlobalDialog(context);
						showWifiSettig(context);
					}
				});
		globalDialog.show();
	}

	public static void dismissGlobalDialog(Context context) {
		dismissDialog(globalDialog);
		globalDialog = null;
	}

	public static void showSsidChangeDialog(final Context context) {
		// Not kept in a field, unlike the Wi-Fi alerts, so neither dismissTopDialog nor
		// dismissGlobalDialog closes it.
		confirm(context, "无线网络不一致", "手机当前连接的无线网络不是该路由器的，请连接该路由器的无线网络后重试", "打开无线设置",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showWifiSettig(context);
					}
				}).show();
	}

	/** Opens the "router not supported" screen; coming back from it closes the screens below. */
	public static void showRouterNotSupportAlert(Context context) {
		((Activity) context).startActivityForResult(new Intent(context, NoneModouRouterActivity_.class),
				CommonConsts.CASCADE_ACTIVITY_FINISH);
	}

	/** Opens the "management access not open" screen; coming back from it closes the screens below. */
	public static void showJKModeNotOpenAlert(Context context) {
		((Activity) context).startActivityForResult(new Intent(context, JkModeNoneOpenActivity_.class),
				CommonConsts.CASCADE_ACTIVITY_FINISH);
	}

	public static Dialog showRebootAlert(Context context) {
		// With a null listener the button only dismisses. The dialog is returned so the caller can
		// close it when the router is back.
		CustomDialog dialog = alert(context, "路由器重启中", "路由器正在重启，重启完成后请重新连接路由器的无线网络", "知道了", null);
		dialog.show();
		return dialog;
	}

	/** Asks, then clears the session's messages on its screen. */
	public static void showClearMessageAlert(final Context context) {
		confirm(context, "清空消息", "确定清空当前会话的所有消息吗？", "清空", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dispatches on the concrete screen; with any other context the confirm button
				// only closes the dialog.
				if (context instanceof RouterStatusActivity) {
					((RouterStatusActivity) context).clearServiceMessageOperation();
				} else if (context instanceof SecurityServiceActivity) {
					((SecurityServiceActivity) context).clearServiceMessageOperation();
				} else if (context instanceof PluginMainActivity) {
					((PluginMainActivity) context).clearServiceMessageOperation();
				} else if (context instanceof ServiceMoreActivity) {
					((ServiceMoreActivity) context).clearServiceMessageOperation();
				}
			}
		}).show();
	}

	/** Asks, then uninstalls the plugin from the router (MatrixUninstallAppThread, body {"id"}). */
	public static void showUninstallAppAlert(final Context context, final AppInfo info) {
		// The display name is preferred and the package name is the fallback for the question
		// text.
		String name = TextUtils.isEmpty(info.getDisplay_name()) ? info.getName() : info.getDisplay_name();
		confirm(context, "卸载", String.format("确定卸载%s吗？", name), "卸载", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> post = new HashMap<String, Object>();
				post.put("id", info.getId());
				MatrixUninstallAppThread thread = new MatrixUninstallAppThread(context);
				thread.setApp(info);
				thread.setPost(post);
				// The loading dialog appears only after the user confirms, once the confirm dialog
				// has already closed.
				thread.setDialog(showNormalLoading(context, "卸载中"));
				thread.start();
			}
		}).show();
	}

	/** Asks, then deletes the smart device on its screen (list or detail). */
	public static void showSmartDeviceDeleteAlertDialog(final Context context, final Device device) {
		confirm(context, "删除智能终端", "确定删除该智能终端吗？", "删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any other context deletes nothing.
				if (context instanceof SmartDeivcesActivity) {
					((SmartDeivcesActivity) context).deleteSmartDevice(device);
				} else if (context instanceof SmartDeviceDetailActivity) {
					((SmartDeviceDetailActivity) context).deleteSmartDevice(device);
				}
			}
		}).show();
	}

	/** Asks, then clears all smart devices on the list screen. */
	public static void showSmartDeviceClearAlertDialog(final Context context) {
		confirm(context, "清空智能终端", "确定清空所有智能终端吗？", "清空", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof SmartDeivcesActivity) {
					((SmartDeivcesActivity) context).clearSmartDevices();
				}
			}
		}).show();
	}

	public static void showEditSmartDeviceNameDialog(Context context, Device device) {
		EditSmartDeviceNameDialog dialog = new EditSmartDeviceNameDialog(context, R.style.CustomDialog);
		dialog.setDevice(device);
		dialog.show();
	}

	/** Lists the string array; the caller casts the result to CustomPopDialog for the click listener. */
	public static Dialog showCustomPopDialog(Context context, int arrayRes) {
		CustomPopDialog dialog = new CustomPopDialog(context, R.style.CustomDialog_CustomPop);
		// The caller must cast the result to CustomPopDialog to attach its click listener.
		dialog.setContentArrRes(arrayRes);
		dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
		dialog.show();
		return dialog;
	}

	public static void showWifiAdvanceSettingItemDialog(Context context, WifiType wifiType, WifiAdvanceSettingType settingType, int arrayRes) {
		WifiAdvanceSettingItemsPopDialog dialog = new WifiAdvanceSettingItemsPopDialog(context, R.style.CustomDialog_WifiAdvanceSetting);
		dialog.setWifiType(wifiType);
		dialog.setSettingType(settingType);
		dialog.setContentArrRes(arrayRes);
		dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
		dialog.show();
	}

	public static void showSpeedlimitSetDialog(Context context, QosSpeedlimitConfigInfo info) {
		SpeedlimitSetDialog dialog = new SpeedlimitSetDialog(context, R.style.CustomDialog);
		dialog.setInfo(info);
		dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
		dialog.show();
		// The width is widened after show, the same way setDialogAttribute is used elsewhere here.
		setDialogAttribute(context, dialog);
	}

	public static void showConnectToApDialog(Context context, APSurvyItemInfo info) {
		ApConnectDialog dialog = new ApConnectDialog(context, R.style.CustomDialog);
		dialog.setApInfo(info);
		dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
		dialog.show();
		setDialogAttribute(context, dialog);
	}

	public static void showQrCodeDialog(Context context, String url) {
		CustomQrCodeDialog dialog = new CustomQrCodeDialog(context, R.style.CustomDialog);
		dialog.setContent(url);
		dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
		dialog.show();
	}

	public static void showShareDialog(Context context, String picPath, String text) {
		ShareDialog dialog = new ShareDialog(context, R.style.CustomDialog);
		dialog.setSharePic(picPath);
		dialog.setShareText(text);
		dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
		dialog.show();
	}

	/* ---------------- the older screens (RouterInfo, PlugInInfo, Service) ---------------- */

	private static int currentActionsPage;

	/**
	 * The page lives in a static field, not in the preferences, so it is shared by every caller,
	 * starts at 0, is lost when the process ends, and the context is ignored.
	 */
	public static int getCurrentActionsPage(Context context) {
		return currentActionsPage;
	}

	public static void setCurrentActionsPage(Context context, int page) {
		currentActionsPage = page;
	}

	/** shown: the update note was just shown (the daily alert waits); false lets the next check show it. */
	public static void setDialogShow(Context context, boolean shown) {
		// Shares CACHE_APP_UPDATE_ALERT_DELAY with versionCheck, which compares it against
		// APP_UPDATE_ALERT_DELAY_TIME for type 0 checks.
		cache(context).edit().putLong(CommonConsts.CACHE_APP_UPDATE_ALERT_DELAY, shown ? System.currentTimeMillis() : 0).commit();
	}

	/** Band of the Wi-Fi the phone is on: "5G" or "2.4G". */
	public static String currentWifiType(Context context) {
		WifiInfo wi = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		// getFrequency is in MHz, so 4900 separates the 2.4 GHz band (around 2400) from the 5 GHz
		// band (around 5000 and up). Missing connection info reads as 2.4G.
		return wi != null && wi.getFrequency() > 4900 ? "5G" : "2.4G";
	}

	/** "HH:mm" for a time today, else "MM-dd". */
	public static String formatTime(long time) {
		// Compares calendar days in the phone's time zone by formatting both times as yyyyMMdd. A
		// time from yesterday at 23:50 therefore prints MM-dd even if it was only minutes ago.
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
		boolean today = day.equals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
		return new SimpleDateFormat(today ? "HH:mm" : "MM-dd", Locale.US).format(new Date(time));
	}

	public static void playSound(SoundPool soundPool, int soundId) {
		// Plays at full volume on both channels, with priority 0, no loop and normal rate.
		soundPool.play(soundId, 1, 1, 0, 0, 1);
	}

	/** Writes content to dir/fileName (dir null: <sdcard>/luyoubao). */
	public static void savePageInfo(String dir, String fileName, String content) {
		// An existing file with this name is overwritten, and null content writes an empty file.
		File file = new File(dir != null ? dir : Environment.getExternalStorageDirectory().getPath() + "/luyoubao", fileName);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write((content == null ? "" : content).getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Saves the view as <sdcard>/luyoubao/capture_<time>.png and returns the path. */
	public static String screenCaptrue(LinearLayout view, Context context) throws IOException {
		// A view that has not been laid out yet has width or height 0, which createBitmap rejects,
		// so each dimension is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/luyoubao",
				"capture_" + System.currentTimeMillis() + ".png");
		file.getParentFile().mkdirs();
		// Unlike savePageInfo, IOExceptions propagate to the caller.
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** The plugin's cached icon (by name), grey when offline; null when not cached. */
	public static Drawable getImageCacheFromSdcard(Context context, PlugInInfo info, boolean offline) {
		// Unlike the AppInfo overload, there is no null or empty-name check here, so info and its
		// name must be set.
		File file = iconFile(info.getName());
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap == null) {
			return null;
		}
		Drawable icon = getRoundImage(context, bitmap);
		if (offline) {
			ColorMatrix grey = new ColorMatrix();
			// Saturation 0 turns the icon grey.
			grey.setSaturation(0);
			icon.setColorFilter(new ColorMatrixColorFilter(grey));
		}
		return icon;
	}

	public static void saveImageCacheToSdcard(PlugInInfo info, Bitmap bitmap) {
		AppInfo app = new AppInfo();
		// Only the name is copied into an AppInfo, so both overloads share the same file naming
		// and checks.
		app.setName(info.getName());
		saveImageCacheToSdcard(app, bitmap);
	}

	public static Drawable getOnlinePlugIcon(Context context, PlugInInfo info) {
		Drawable icon = getImageCacheFromSdcard(context, info, false);
		// Falls back to the rounded default online avatar when no icon is cached.
		return icon != null ? icon : getRoundImage(context, R.drawable.avatar_default_on);
	}

	public static Drawable getOfflinePlugIcon(Context context, PlugInInfo info) {
		Drawable icon = getImageCacheFromSdcard(context, info, true);
		return icon != null ? icon : getRoundImage(context, R.drawable.avatar_default_off);
	}

	/** The offline icon, square (for the plugin lists). */
	public static Drawable getOfflinePlugIconSpecial(Context context, PlugInInfo info) {
		File file = iconFile(info.getName());
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap == null) {
			// The default offline avatar is returned as it is, with no grey filter and no
			// rounding.
			return context.getResources().getDrawable(R.drawable.avatar_default_off);
		}
		ColorMatrix grey = new ColorMatrix();
		grey.setSaturation(0);
		Drawable icon = new BitmapDrawable(context.getResources(), bitmap);
		icon.setColorFilter(new ColorMatrixColorFilter(grey));
		return icon;
	}

	/** Service 1 (router) and 2 (anti-freeloading) have their own icons; plugins their cached one. */
	public static Drawable getServiceIcon(Context context, Service service, RouterInfo router) {
		// These ids are the older Service table's. Only router state 1 selects the online look;
		// any other state gives the offline one.
		if (service.getId() == 1) {
			return context.getResources().getDrawable(R.mipmap.router_icon);
		} else if (service.getId() == 2) {
			return context.getResources().getDrawable(router.getState() == 1 ? R.drawable.router_blacklist_online : R.drawable.router_blacklist_offline);
		}
		PlugInInfo info = new PlugInInfo();
		// The icon file is looked up by the service's original name.
		info.setName(service.getOriginalName());
		return router.getState() == 1 ? getOnlinePlugIcon(context, info) : getOfflinePlugIcon(context, info);
	}

	/** Stores the logged-in router (found by its 2.4G mac) in the older router table. */
	public static void updateRouterInfo(Context context, RouterInfo info) {
		MogubaoDb db = MogubaoDb.getInstance(context);
		// Keyed on the 2.4G mac: a new mac inserts a row, while a known one updates only user
		// name, password and state and leaves the other columns as they were first stored.
		if (RouterInfoTable.fetchDataCountByMac(db, info.getMac2g()) == 0) {
			RouterInfoTable.insert(db, info);
		} else {
			RouterInfoTable.updateRouterNameAndPassword(db, info.getMac2g(), info.getUsername(), info.getPassword());
			RouterInfoTable.updateState(db, info.getMac2g(), info.getState());
		}
	}

	/** Removes the uninstalled plugin's session (and messages) from the router the phone is on. */
	public static void deletePluginService(Context context, String packageId) {
		MogubaoDb db = MogubaoDb.getInstance(context);
		Service service = ServiceTable.fetchDataByPackageId(db, packageId);
		RouterInfo router = RouterInfoTable.fetchDataByMac(db, getBssid(context));
		// If either lookup finds nothing, both tables are left untouched.
		if (service != null && router != null) {
			// Both deletes are scoped to this router and this service, so other routers' sessions
			// with the same plugin remain.
			RouterServiceTable.deleteByRouterIdAndServiceId(db, router.getId(), service.getId());
			ServiceMessageTable.deleteByRouterIdAndServiceId(db, router.getId(), service.getId());
		}
	}

}
