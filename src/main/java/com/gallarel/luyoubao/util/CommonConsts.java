/*
 * Gathers the constants the router client shares: templates for HTTP calls to the router's local
 * API, integer message codes, keys for stored values, timeouts and lookup tables that turn router
 * setting codes into on-screen labels and back. Endpoint strings are String.format templates whose
 * first %s is the router host, so callers must format them before sending a request. The tables
 * are filled by static blocks when the class loads, and most come in forward and reverse pairs:
 * code to label, and label back to code. Both halves of a pair must change together. Every field
 * is static and the maps are plain mutable collections, so a change made through one reference is
 * seen by the whole process.
 */
package com.gallarel.luyoubao.util;

import com.gallarel.luyoubao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static. The static blocks below run once, in source order, when the class is
 * first used, so each map is already filled before any caller can read it.
 */
public class CommonConsts {
	/** 常量, 调试状态下显示调试信息 */
	public static final Boolean SHOULD_SHOW_DEBUG_INFO = false;

	/** 登录路由器的用户名 */
	public static final String USERNAME_MATRIX_ROUTER = "matrix";

	/** activity跳转,对所有下层的activity都finish掉,包括在后面层次跳转的 */
	public static final int CASCADE_ACTIVITY_FINISH = 5000;

	/**
	 * Message codes in this class take the values 2000 to 2059, each used exactly once. Code that
	 * switches on them can tell them apart only by value, so a new code that reused one of these
	 * would be indistinguishable from the old one; 2060 is the first value above the range.
	 */
	public static final int MSG_NO_WIFI_ERROR = 2000;

	public static final int MSG_SLIENCE_LOGIN = 2001;
	/**
	 * Values do not follow declaration order (2003 here, 2002 just below), so find a free value by
	 * its number, not by its position in the file.
	 */
	public static final int MSG_DISMISS_DIALOG = 2003;

	/** 是否应该开启静默登录 */
	public static final int SHOULD_OPEN_JK_MODE = 2002;

	public static final String JK_MODE_NOT_OPEN_TAG = "refused";
	public static final String JK_MODE_NOT_OPEN_TAG_2 = "resolve";
	// 检查客户端版本后处理
	public static final int MSG_AFTER_VERSION_CHECK = 2004;
	// 获取路由器安全版本后处理
	public static final int MSG_AFTER_MATRIX_GET_SECURITY = 2005;

	public static final String INVALIDATE_MAC = "00:00:00:00:00:00";

	public static final String KEY_TXT_RECORD = "vendoradmin.example";

	public static final String URL_MATRIX_LOGIN = "http://%s/api/auth/login";

	public static final String URL_MATRIX_GET_UCODE = "http://%s/api/system/get_ucode";
	/**
	 * Same path as URL_MATRIX_OP_GET_VERSION_INFO further down, so both constants reach the same
	 * endpoint.
	 */
	public static final String URL_MATRIX_GET_VERSION = "http://%s/api/system/get_version_info";
	public static final String URL_MATRIX_GET_SECURITY = "http://%s/api/security/get_config";
	public static final String URL_MATRIX_INSTALL_APP = "http://%s/api/plugin/install_plugin";

	public static final String URL_MATRIX_PLUGIN_EXECUTE = "http://%s/api/plugin/execute";

	public static final String URL_MATRIX_SET_PLUGIN_CONFIG = "http://%s/api/plugin/config/set";
	/**
	 * Takes two arguments in this order: the host, then the plugin id, with type fixed to MOBILE.
	 * Passing only the host makes String.format throw MissingFormatArgumentException.
	 */
	public static final String URL_MATRIX_GET_PLUGIN_CONFIG = "http://%s/api/plugin/config/get?id=%s&type=MOBILE";

	public static final String URL_MATRIX_API_PLUGIN_CONFIG_INSTANCE_SET = "http://%s/api/plugin/config_instance_set";
	public static final String URL_MATRIX_API_PLUGIN_CONFIG_INSTANCE_GET = "http://%s/api/plugin/config_instance_get";
	public static final String URL_MATRIX_API_PLUGIN_CONFIG_INSTANCE_DEL = "http://%s/api/plugin/config_instance_del";

	public static final String URL_MATRIX_UNINSTALL_STATUS = "http://%s/api/plugin/uninstall_plugin";
	/**
	 * The second argument is the plugin id. The codes this poll returns are given text by
	 * APP_INSTALL_STATUS below.
	 */
	public static final String URL_MATRIX_INSTALL_STATUS = "http://%s/api/plugin/plugin_install_status?id=%s";

	// 请求外网状态url
	public static final String URL_MATRIX_WAN = "http://%s/api/wan/get_info";

	// 请求custom dns 信息的url
	public static final String URL_MATRIX_CUSTOM_DNS_INFO_GET = "http://%s/api/wan/custom_dns/get";
	public static final String URL_MATRIX_CUSTOM_DNS_INFO_SET = "http://%s/api/wan/custom_dns/set";

	// pp poe 外网状态的url
	public static final String URL_MATRIX_WAN_PPPOE = "http://%s/api/wan/get_info/pppoe";
	// DHCP 外网状态的url
	public static final String URL_MATRIX_WAN_DHCP = "http://%s/api/wan/get_info/dhcp";
	// 静态外网状态的url
	public static final String URL_MATRIX_WAN_STATIC = "http://%s/api/wan/get_info/static";
	// 设置外网的url
	public static final String URL_MATRIX_WAN_SETTING = "http://%s/api/wan/set_config";

	// 请求局域网状态url
	public static final String URL_MATRIX_GET_LAN = "http://%s/api/lan/get_lan_config";
	// 设置局域网信息
	public static final String URL_MATRIX_LAN_SETTING = "http://%s/api/lan/set_lan_config";

	// 请求无线状态url
	public static final String URL_MATRIX_WIFI = "http://%s/api/wifi/get_config";
	public static final String URL_MATRIX_WIFI_SETTING = "http://%s/api/wifi/set_config";
	/**
	 * This apclient group takes the host, then deviceAlias. String.format does not URL-encode, so
	 * the alias goes into the query string exactly as the caller passes it.
	 */
	public static final String URL_MATRIX_APPCLIENT_DISABLE = "http://%s/api/apclient/disableAPClient?deviceAlias=%s";
	public static final String URL_MATRIX_APPCLIENT_ENABLE = "http://%s/api/apclient/enableAPClient?deviceAlias=%s";
	public static final String URL_MATRIX_APPCLIENT_SURVEY = "http://%s/api/apclient/survey?deviceAlias=%s";
	public static final String URL_MATRIX_APPCLIENT_CURRENT = "http://%s/api/apclient/prevConnectionInfo?deviceAlias=%s";
	/**
	 * Unlike the rest of its group, this one has a single placeholder (the host) and no query
	 * string.
	 */
	public static final String URL_MATRIX_APPCLIENT_CONNECT_TO_AP = "http://%s/api/apclient/connectToAP";
	public static final String URL_MATRIX_APPCLIENT_STATUS = "http://%s/api/apclient/apClientStatus?deviceAlias=%s";

	// 已连接终端信息的url
	public static final String URL_MATRIX_ALL_DEVICES = "http://%s/api/devices/alldevices";

	/**
	 * Same path as URL_MATRIX_ALL_DEVICES, so both constants request the same resource.
	 */
	public static final String URL_MATRIX_ALL_ONLINE_DEVICES = "http://%s/api/devices/alldevices";

	public static final String URL_MATRIX_BLACK_DEVICES = "http://%s/api/devices/blacklist";
	public static final String URL_MATRIX_ADD_TO_BLACK = "http://%s/api/devices/blacklist_add";
	public static final String URL_MATRIX_ADD_TO_WHITE = "http://%s/api/devices/whitelist_add";

	public static final String URL_MATRIX_REMOVE_FROM_BLACK = "http://%s/api/devices/blacklist_remove";
	public static final String URL_MATRIX_GET_GRAYLIST = "http://%s/api/devices/graylist";

	// apps install url
	public static final String URL_MATRIX_PLUGINS = "http://%s/api/plugin/installed_plugins";

	// 编辑设备信息url
	public static final String URL_MATRIX_EDIT_DEVICE_HOSTNAME_STRING = "http://%s/api/devices/edit_hostname";
	public static final String URL_MATRIX_IS_INTERNET_AVAILABLE = "http://%s/api/wan/is_internet_available";

	public static final String URL_MATRIX_START_WPS = "http://%s/api/wifi/start_wps";
	// 重启路由器
	public static final String URL_MATRIX_REBOOT = "http://%s/api/system/reboot";

	public static final String URL_MATRIX_LOG_REPORT = "http://%s/api/logs/report";

	// 获取路由器版本信息
	public static final String URL_MATRIX_VERSION_CHECK = "http://%s/api/system/check_remote_version_upgrade";
	// 获取版本下载进度
	public static final String URL_DOWNLOAD_PROGRESS = "http://%s/api/system/check_download_progress";
	// 升级过程查询进度
	public static final String URL_UPGRADE_PROGRESS = "http://%s/api/system/check_upgrade_progress";
	// 检测rom是否正在进行升级
	public static final String URL_MATRIX_CHECK_UPGRADE_GLOBAL_STATUS = "http://%s/api/system/check_upgrade_global_status";
	// 清除rom升级状态
	public static final String URL_MATRIX_CLEAR_UPGRADE_GLOBAL_STATUS = "http://%s/api/system/clear_upgrade_global_status";

	// 升级新版文件
	public static final String URL_MATRIX_VERSION_UPGRADE = "http://%s/api/system/upgrade_version";
	// 下载新版文件
	public static final String URL_MATRIX_VERSION_DOWNLOAD = "http://%s/api/system/download_version_upgrade";

	/**
	 * The first path is identical to URL_MATRIX_GET_VERSION. The upgrade_* paths in this group are
	 * separate from the check_* and download paths above.
	 */
	public static final String URL_MATRIX_OP_GET_VERSION_INFO = "http://%s/api/system/get_version_info";
	public static final String URL_MATRIX_OP_UPGRADE_GET_LASTEST_VERSION = "http://%s/api/system/upgrade_get_latest_version";
	public static final String URL_MATRIX_OP_UPGRADE_GET_STATUS = "http://%s/api/system/upgrade_get_status";
	public static final String URL_MATRIX_OP_UPGRADE_START = "http://%s/api/system/upgrade_start";

	// 获取qos信息
	public static final String URL_MATRIX_QOS_GET_VIP_CONFIG = "http://%s/api/qos/vip_config";
	// 设置qos
	public static final String URL_MATRIX_QOS_SET_BANDWIDTH = "http://%s/api/qos/set_bandwidth";
	// 删除qos
	public static final String URL_MATRIX_QOS_RM_BANDWIDTH = "http://%s/api/qos/rm_bandwidth";
	// 设置qos带宽
	public static final String URL_MATRIX_QOS_BANDWIDTH_CONFIG = "http://%s/api/qos/bandwidth_config";

	// 获取qos方式
	public static final String URL_MATRIX_GET_QOS_MODE = "http://%s/api/qos/get_mode";
	// 设置qos方式
	public static final String URL_MATRIX_SET_QOS_MODE = "http://%s/api/qos/set_mode";

	// 获取智能加速当前状态
	public static final String URL_MATRIX_GET_QOS_SMART_STATE = "http://%s/api/qos/get_smart";
	// 设置智能加速状态
	public static final String URL_MATRIX_SET_QOS_SMART = "http://%s/api/qos/set_smart";

	// 设置优先级信息
	public static final String URL_MATRIX_GET_QOS_SET_PRIO = "http://%s/api/qos/set_prio";

	// 日志上报点
	public static final String URL_MATRIX_CRASH_DATA_UPLOAD = "http://pingback.op.vendorhome.example/crash.php";
	/**
	 * This address and the crash upload address above are complete URLs with no placeholder. They
	 * are used as they stand, and they point to remote hosts, not to the router.
	 */
	public static final String URL_MATRIX_EVENT_DATA_UPLOAD = "http://record.vendorapps.example/pingback/pingback.jpg";

	/**
	 * Download-progress codes take 2036 to 2039 and upgrade-progress codes take 2040 to 2043.
	 * Within each group the values are declared out of numeric order.
	 */
	public static final int DOWNLOAD_PROGRESS_EXCEPTION = 2038;
	// 后台检测版本下载进度,若error为0,表示已经下载完成
	public static final int AFTER_DOWNLOAD_PROGRESS = 2036;
	// 更新当前步骤
	public static final int DOWNLOAD_STAGE_UPDATE = 2039;

	// 后台检测升级进度
	public static final int AFTER_UPGRADE_PROGRESS = 2041;
	// 更新当前步骤
	public static final int UPGRADE_STAGE_UPDATE = 2043;

	public static final int UPDATE_DOWNLOAD_PROGRESS = 2037;
	public static final int UPDATE_UPGRADE_PROGRESS = 2040;

	// 检测是否能够获取到升级进度
	public static final int UPGRADE_PROGRESS_EXCEPTION = 2042;

	public static final int MSG_OP_UPDATE_STATUS = 2044;

	// 获取qos模式
	public static final int MSG_AFTER_FETCH_QOS_METHOD = 2045;
	// 获取智能加速进度信息
	public static final int MSG_AFTER_FETCH_SMART_QOS_STATE = 2046;

	// 获取灰名单设备信息
	public static final int MSG_AFTER_GRAYLIST_INFO_GET = 2047;

	// 设置插件配置信息
	public static final int MSG_AFTER_PLUGIN_CONFIG_SET = 2048;

	public static final int HIDE_ROUTER_FRAGMENT_LOADING = 2049;

	/** appstore 接口 ---- 开始 */
	public static final String URL_MATRIX_APP_STORE_2 = "http://%s/api/plugin/store_info?";
	/**
	 * The store_info template above ends in "?", so after it is formatted with the host the caller
	 * appends its own query parameters.
	 */
	public static final int MSG_AFTER_GET_APP_STORE_INFO_STEP2 = 2050;
	public static final int MSG_AFTER_GET_APP_STORE_INFO_STEP3 = 2051;
	/**
	 * Named with the app store group but valued 2014, inside the lower block between
	 * MSG_DISMISS_LOADING (2013) and MSG_AFTER_GET_PLUGINS_INFO (2015).
	 */
	public static final int MSG_AFTER_GET_APP_STORE_INFO = 2014;
	public static final int MSG_NOTIFY_NO_WIFI_IN_APPSTORE_FRAGMENT = 2052;
	/** appstore 接口 ---- 结束 */

	// 客户端升级检测
	public static final String URL_APP_UPGRADE_CHECK = "http://ota.vendorcloud.example/android/version_luyoubao.json";

	// 路由器安装、卸载完毕之后，app安装状态的查询
	public static final int MSG_AFTER_CHECK_APP_CONFIG_WHNE_APP_INSTALLED = 2053;

	public static final int MSG_AFTER_CHECK_APP_CONFIG = 2054;

	public static final int MSG_DISMISS_ROUTER_SEARCH_LOADING = 2055;

	public static final int MSG_DISMISS_LOADING_OF_VERSION_CHECK = 2056;

	public static final int MSG_AFTER_CONFIG_INSTANCE_GET = 2057;

	public static final int MSG_AFTER_CONFIG_INSTANCE_SET = 2058;

	public static final int MSG_AFTER_CONFIG_INSTANCE_DEL = 2059;

	public static final String COMPARED_VERSION = "1.1.26";
	public static final String APPSTORE_CHANGED_COMPARED_VERSION = "1.6.09";

	/**
	 * Formats to the bare base address of the router host, with no path.
	 */
	public static final String ROUTER_GATEWAY = "http://%s";

	public static final String OLD_WEBADMIN_APP_URL = "http://vendoradmin.example/applications.html";
	public static final String NEW_WEBADMIN_APP_URL = "http://vendoradmin.example/apps.html";

	/**
	 * These two templates do not take the router host. The first takes only the track. The second
	 * takes the app name and then the track, so the argument order must match.
	 */
	public static final String URL_MATRIX_APP_STORE = "http://appstore.vendorapps.example/apps/all?track=%s";
	public static final String URL_MATRIX_APP_STORE_SINGLE = "http://appstore.vendorapps.example/apps/single?appname=%s&track=%s";

	public static final String MODOU_ADDRESS = "matrix.vendorhome.example";
	public static final String URL_MODOU_WEIBO = "http://weibo.com/vendorrouter";
	public static final String URL_MODOU_BBS = "http://bbs.vendorforum.example";
	public static final String URL_MODOU_FAQ = "http://bbs.vendorforum.example/thread-9127-1-1.html";
	public static final String URL_MODOU_FEEDBACK = "http://bbs.vendorforum.example/forum-75-1.html";
	public static final String URL_MODOU_BUY = "http://m.vendorhome.example";
	public static final String URL_MODOU_GOV = "http://www.vendorhome.example";

	public static final String BBS_PLUGIN_PAGE = "http://bbs.vendorforum.example/forum-47-1.html";

	// 升级本软件
	/** 升级的缓存--开始 */
	public static final String CACHE_UPDATING = "updating";
	public static final String CACHE_WIFI_REC_FLAG = "wifiRecFlag";
	/** 升级的缓存--结束 */
	public static final String CLIENT_TYPE = "ard";

	// 取消Toast的时间
	public static final int CACEL_TOAST_WHEN_DELAY = 1000;

	// APP升级推送需要延迟一段时间--开始
	public static final String CACHE_LUYOUBAO = "LUYOUBAO_CACHE";
	/**
	 * Keys for values stored under the name CACHE_LUYOUBAO. Changing the text of a key leaves any
	 * value saved under the old text unreachable.
	 */
	public static final String CACHE_SSID = "ssid";
	public static final String CACHE_ROUTER_TYPE = "routerType";
	public static final String CACHE_COOKIE = "cookie";
	public static final String CACHE_CURRENT_MAC = "current_mac";
	public static final String CACHE_ROUTER_IP = "routerIp";
	public static final String CACHE_IS_WIFI_CHANGED = "is_wifi_changed";
	public static final String CACHE_IS_FIRST_ADDED = "is_first_added";
	public static final String CACHE_BSSID = "bssid";
	public static final String CACHE_APP_UPDATE_ALERT_DELAY = "app_update_alert_delay";

	/**
	 * Stored flags for a ROM upgrade or download, kept apart from the client's own "updating"
	 * entry above.
	 */
	public static final String CACHE_ROM_UPDATING = "rom_upgrading";
	public static final String CACHE_ROM_DOWNLOADING = "rom_downloading";

	// 路由器的实际信息
	public static final String CACHE_CHANEL = "channel";
	/**
	 * Stored copies of router facts, under their own keys beside the connection keys above.
	 */
	public static final String CACHE_2GMAC = "2gmac";
	public static final String CACHE_5GMAC = "5gmac";
	public static final String CACHE_SWVER = "swver";
	public static final String CACHE_HWVER = "hwver";

	// APP升级推送需要延迟24小时
	public static final long APP_UPDATE_ALERT_DELAY_TIME = 1000 * 60 * 60 * 24;

	/**
	 * The 24-hour delay above is 1000*60*60*24 = 86,400,000 ms. It is computed in int arithmetic,
	 * which stays below 2,147,483,647, and is then widened to long.
	 */
	public static final String APP_ICONS_FOLDER = "%s/luyoubao/apps/icon";

	/**
	 * Both path templates take one base directory. With base /sdcard this gives
	 * /sdcard/luyoubao/version, and APP_ICONS_FOLDER gives /sdcard/luyoubao/apps/icon.
	 */
	public static final String UPDATE_FILE = "%s/luyoubao/version";

	public static final int MSG_SOKET_TIMEOUT_EXCEPTION = 2034;

	public static final int MSG_AFTER_ROM_VERSION_GET = 2035;

	public static final int MSG_AFTER_WAN_SETTING = 2032;

	public static final int MSG_AFTER_WIFI_INFO_GET = 2033;

	/**
	 * The three WAN-type results take 2029 to 2031 (static, PPPoE, DHCP), next to the general WAN
	 * result 2022 below.
	 */
	public static final int MSG_AFTER_WAN_PPPOE_INFO_GET = 2030;

	public static final int MSG_AFTER_WAN_DHCP_INFO_GET = 2031;

	public static final int MSG_AFTER_WAN_STATIC_INFO_GET = 2029;

	public static final int MSG_AFTER_ROUTER_DISCOVER = 2007;
	public static final int MSG_AFTER_ACCESS_ROUTER_GATEWAY = 2008;

	public static final int MSG_AFTER_CONNECTED_DEVICES_COUNT_INFO_GET = 2009;

	public static final int MSG_AFTER_GET_INSTALLED_APPS_COUNT_INFO = 2010;
	public static final int MSG_AFTER_GET_DEVICES = 2011;
	public static final int MSG_AFTER_GET_BLACK_DEVICES = 2012;
	public static final int MSG_DISMISS_LOADING = 2013;
	public static final int MSG_AFTER_GET_PLUGINS_INFO = 2015;
	public static final int MSG_AFTER_UNINSTALL_APP = 2016;
	public static final int MSG_AFTER_INSTALL_APP = 2017;
	public static final int MSG_REFRESH_INSTALL_STEP = 2018;
	public static final int MSG_AFTER_GET_SINGLE_APP_INFO = 2019;

	/**
	 * This block is declared in descending order, from 2028 down to 2022.
	 */
	public static final int MSG_AFTER_AP_CLIENT_STATUS_GET = 2028;
	public static final int MSG_AFTER_CURRENT_AP_CLIENT_INFO_GET = 2027;
	public static final int MSG_AFTER_AP_CLIENTS_INFO_GET = 2026;
	public static final int MSG_AFTER_AP_CLIENT_ENABLE = 2025;
	public static final int MSG_AFTER_AP_CLIENT_DISABLE = 2024;
	public static final int MSG_AFTER_AP_CONNECT = 2023;
	public static final int MSG_AFTER_WAN_INFO_GET = 2022;

	public static final int MSG_DISMISS_EXECUTE_LOADING = 2021;
	public static final int MSG_AFTER_CONFIG_FETCH = 2020;

	/**
	 * 2006 fills the gap between MSG_AFTER_MATRIX_GET_SECURITY (2005) and
	 * MSG_AFTER_ROUTER_DISCOVER (2007).
	 */
	public static final int MSG_AFTER_CURRENT_SYSTEM_WIFI_INFO_GET = 2006;

	// 展示到公共消息UI上的动作定义
	public static LinkedHashMap<Integer, List<Integer>> MATRIX_STATE_ACTIONS = new LinkedHashMap<Integer, List<Integer>>();
	static {
		// Keys and list items are Android string resource ids from R. LinkedHashMap keeps
		// insertion order, so groups come out as status, internet info and advanced, and each list
		// keeps its items in the order they were added.
		MATRIX_STATE_ACTIONS.clear();
		List<Integer> tmpList = new ArrayList<Integer>();
		tmpList.add(R.string.action_item_connected_devices);
		MATRIX_STATE_ACTIONS.put(R.string.group_status, tmpList);

		// Each group gets a new list rather than a cleared one, because the map holds a reference
		// to each list. Reusing a single list would leave every group showing the last group's
		// items.
		tmpList = new ArrayList<Integer>();
		tmpList.add(R.string.action_item_wan_info);
		tmpList.add(R.string.action_item_lan_info);
		tmpList.add(R.string.action_item_wifi_info);
		MATRIX_STATE_ACTIONS.put(R.string.group_internet_info, tmpList);

		tmpList = new ArrayList<Integer>();
		tmpList.add(R.string.action_item_reboot);
		tmpList.add(R.string.action_item_rom_upgrade);
		tmpList.add(R.string.action_item_start_wps);
		tmpList.add(R.string.action_item_qos);
		tmpList.add(R.string.action_item_log_report);
		MATRIX_STATE_ACTIONS.put(R.string.group_advance, tmpList);
	}

	// 消息类型定义
	public static Map<String, String> MESSAGE_ACTIONS_MAP = new HashMap<String, String>();
	static {
		// A plain HashMap, so iterating it gives no fixed order. Look entries up by key.
		MESSAGE_ACTIONS_MAP.put("SHOW_CONNECTED_DEVICES", "已连接终端信息");
		MESSAGE_ACTIONS_MAP.put("SETTING_WAN_INFO", "设置外网信息");
		MESSAGE_ACTIONS_MAP.put("SETTING_LAN_INFO", "设置局域网信息");
		MESSAGE_ACTIONS_MAP.put("SETTING_WIFI_INFO", "设置无线网络信息");
		// Confirm and cancel labels repeat for reboot, log report and WPS. For that reason this
		// map has no reverse table, and a label alone cannot identify its action.
		MESSAGE_ACTIONS_MAP.put("CONFIRM_REBOOT", "确定");
		MESSAGE_ACTIONS_MAP.put("CANCEL_REBOOT", "取消");
		MESSAGE_ACTIONS_MAP.put("CONFIRM_LOG_REPORT", "确定");
		MESSAGE_ACTIONS_MAP.put("CANCEL_LOG_REPORT", "取消");
		MESSAGE_ACTIONS_MAP.put("CONFIRM_START_WPS", "确定");
		MESSAGE_ACTIONS_MAP.put("CANCEL_START_WPS", "取消");
		MESSAGE_ACTIONS_MAP.put("OPEN_SYSTEM_WIFI_SETTING", "打开无线网络设置");
		MESSAGE_ACTIONS_MAP.put("ALLOW_JOION_REQUEST", "允许该终端接入");
		MESSAGE_ACTIONS_MAP.put("DENY_JOIN_REQUEST", "拒绝该终端");
		MESSAGE_ACTIONS_MAP.put("IGNORE_JOIN_REQUEST", "忽略提醒");
	}

	/**
	 * Toast text for the plugin_install_status codes that end an install poll: 0 and 10 are
	 * success, the others failure.
	 */
	public static final Map<Integer, String> APP_INSTALL_STATUS = new HashMap<Integer, String>();
	static {
		// Holds eleven codes: 0 and 10 map to the success text. get() on any other code returns
		// null, so a new status code must be added here before it can be shown.
		APP_INSTALL_STATUS.put(0, "安装成功");
		APP_INSTALL_STATUS.put(10, "安装成功");
		// Each failure code gets its own text carrying the number. For example, 901 becomes
		// "安装失败（错误码901）".
		for (int code : new int[] { -2, -1, 101, 901, 902, 903, 904, 905, 906 }) {
			APP_INSTALL_STATUS.put(code, String.format("安装失败（错误码%d）", code));
		}
	}

	/** ROM release channel (the "channel" of the router's TXT record) → name shown before the version */
	public static final Map<String, String> ROUTER_CHANNELS = new HashMap<String, String>();
	static {
		// Keys are lowercase, and HashMap lookup is case-sensitive, so a channel sent as "Stable"
		// finds no label.
		ROUTER_CHANNELS.put("stable", "正式版");
		ROUTER_CHANNELS.put("beta", "测试版");
		ROUTER_CHANNELS.put("dev", "开发版");
	}
	/**
	 * The forward table maps a router security code to a label, and the reverse table maps the
	 * label back to the code. Both list the same four pairs, so adding or renaming a method means
	 * editing both blocks with identical label text.
	 */
	public static final Map<String, String> SECURITY_METHOD = new HashMap<String, String>();
	public static final Map<String, String> SECURITY_METHOD_REVERSE = new HashMap<String, String>();
	static {
		SECURITY_METHOD.put("Disable", "不加密");
		SECURITY_METHOD.put("WPAPSK", "WPA个人版");
		SECURITY_METHOD.put("WPA2PSK", "WPA2个人版");
		SECURITY_METHOD.put("WPAPSKWPA2PSK", "WPA/WPA2混合加密");

		SECURITY_METHOD_REVERSE.put("不加密", "Disable");
		SECURITY_METHOD_REVERSE.put("WPA个人版", "WPAPSK");
		SECURITY_METHOD_REVERSE.put("WPA2个人版", "WPA2PSK");
		SECURITY_METHOD_REVERSE.put("WPA/WPA2混合加密", "WPAPSKWPA2PSK");
	}
	/**
	 * Here "AES" and "TKIP" map to themselves in both directions. Only TKIPAES gets a different
	 * label, TKIP/AES兼容, and is translated back from it.
	 */
	public static final Map<String, String> SECURITY_AGRITOURISM = new HashMap<String, String>();
	public static final Map<String, String> SECURITY_AGRITOURISM_REVERSE = new HashMap<String, String>();
	static {
		SECURITY_AGRITOURISM.put("AES", "AES");
		SECURITY_AGRITOURISM.put("TKIP", "TKIP");
		SECURITY_AGRITOURISM.put("TKIPAES", "TKIP/AES兼容");

		SECURITY_AGRITOURISM_REVERSE.put("AES", "AES");
		SECURITY_AGRITOURISM_REVERSE.put("TKIP", "TKIP");
		SECURITY_AGRITOURISM_REVERSE.put("TKIP/AES兼容", "TKIPAES");
	}

	/**
	 * Mode codes for the 5 GHz radio (2, 8, 14, 15). The 2.4 GHz table below uses 0, 1, 4, 6 and
	 * 9. Pick the table by band, because a code looked up in the wrong table returns null.
	 */
	public static final Map<Integer, String> NETWORK_METHOD_5G = new HashMap<Integer, String>();
	public static final Map<String, Integer> NETWORK_METHOD_5G_RESVERSE = new HashMap<String, Integer>();
	static {
		NETWORK_METHOD_5G.put(14, "11vht AC/AN/A");
		NETWORK_METHOD_5G.put(2, "11a only");
		NETWORK_METHOD_5G.put(8, "11a/n mixed mode");
		NETWORK_METHOD_5G.put(15, "11vht AC/AN");

		NETWORK_METHOD_5G_RESVERSE.put("11vht AC/AN/A", 14);
		NETWORK_METHOD_5G_RESVERSE.put("11a only", 2);
		NETWORK_METHOD_5G_RESVERSE.put("11a/n mixed mode", 8);
		NETWORK_METHOD_5G_RESVERSE.put("11vht AC/AN", 15);
	}
	public static final Map<Integer, String> NETWORK_METHOD = new HashMap<Integer, String>();
	public static final Map<String, Integer> NETWORK_METHOD_RESVERSE = new HashMap<String, Integer>();
	static {
		NETWORK_METHOD.put(9, "11bgn mixed");
		NETWORK_METHOD.put(0, "legacy 11b/g mixed");
		NETWORK_METHOD.put(1, "legacy 11b only");
		NETWORK_METHOD.put(4, "legacy 11g only");
		NETWORK_METHOD.put(6, "11n only");

		NETWORK_METHOD_RESVERSE.put("11bgn mixed", 9);
		NETWORK_METHOD_RESVERSE.put("legacy 11b/g mixed", 0);
		NETWORK_METHOD_RESVERSE.put("legacy 11b only", 1);
		NETWORK_METHOD_RESVERSE.put("legacy 11g only", 4);
		NETWORK_METHOD_RESVERSE.put("11n only", 6);
	}
	/**
	 * Labels give the 2.4 GHz center frequency as 2407 + 5 × channel MHz; for example, channel 6
	 * gives 2407 + 30 = 2437 MHz. Key 0 means automatic selection.
	 */
	public static final Map<Integer, String> NETWORK_CHANNEL = new HashMap<Integer, String>();
	public static final Map<String, Integer> NETWORK_CHANNEL_RESVERSE = new HashMap<String, Integer>();
	static {
		NETWORK_CHANNEL.put(0, "自动选择");
		NETWORK_CHANNEL.put(1, "信道1-2412MHz");
		NETWORK_CHANNEL.put(2, "信道2-2417MHz");
		NETWORK_CHANNEL.put(3, "信道3-2422MHz");
		NETWORK_CHANNEL.put(4, "信道4-2427MHz");
		NETWORK_CHANNEL.put(5, "信道5-2432MHz");
		NETWORK_CHANNEL.put(6, "信道6-2437MHz");
		NETWORK_CHANNEL.put(7, "信道7-2442MHz");
		NETWORK_CHANNEL.put(8, "信道8-2447MHz");
		NETWORK_CHANNEL.put(9, "信道9-2452MHz");
		NETWORK_CHANNEL.put(10, "信道10-2457MHz");
		NETWORK_CHANNEL.put(11, "信道11-2462MHz");
		NETWORK_CHANNEL.put(12, "信道12-2467MHz");
		NETWORK_CHANNEL.put(13, "信道13-2472MHz");

		NETWORK_CHANNEL_RESVERSE.put("自动选择", 0);
		NETWORK_CHANNEL_RESVERSE.put("信道1-2412MHz", 1);
		NETWORK_CHANNEL_RESVERSE.put("信道2-2417MHz", 2);
		NETWORK_CHANNEL_RESVERSE.put("信道3-2422MHz", 3);
		NETWORK_CHANNEL_RESVERSE.put("信道4-2427MHz", 4);
		NETWORK_CHANNEL_RESVERSE.put("信道5-2432MHz", 5);
		NETWORK_CHANNEL_RESVERSE.put("信道6-2437MHz", 6);
		NETWORK_CHANNEL_RESVERSE.put("信道7-2442MHz", 7);
		NETWORK_CHANNEL_RESVERSE.put("信道8-2447MHz", 8);
		NETWORK_CHANNEL_RESVERSE.put("信道9-2452MHz", 9);
		NETWORK_CHANNEL_RESVERSE.put("信道10-2457MHz", 10);
		NETWORK_CHANNEL_RESVERSE.put("信道11-2462MHz", 11);
		NETWORK_CHANNEL_RESVERSE.put("信道12-2467MHz", 12);
		NETWORK_CHANNEL_RESVERSE.put("信道13-2472MHz", 13);
	}
	/**
	 * The same code means a different width per band. Code 1 is 20/40 MHz here but 40 MHz in
	 * CHANNEL_BANDWIDTH_5G, and code 2 is 40 MHz here but 80 MHz there.
	 */
	public static final Map<Integer, String> CHANNEL_BANDWIDTH = new HashMap<Integer, String>();
	public static final Map<String, Integer> CHANNEL_BANDWIDTH_RESVERSE = new HashMap<String, Integer>();
	static {
		CHANNEL_BANDWIDTH.put(0, "20Mhz");
		CHANNEL_BANDWIDTH.put(1, "20/40Mhz");
		CHANNEL_BANDWIDTH.put(2, "40Mhz");
		
		CHANNEL_BANDWIDTH_RESVERSE.put("20Mhz", 0);
		CHANNEL_BANDWIDTH_RESVERSE.put("20/40Mhz", 1);
		CHANNEL_BANDWIDTH_RESVERSE.put("40Mhz", 2);
	}
	
	
	/**
	 * Reverse lookup shares the label text "20Mhz" and "40Mhz" with the 2.4 GHz table but returns
	 * different codes for "40Mhz" (1 here, 2 there).
	 */
	public static final Map<Integer, String> CHANNEL_BANDWIDTH_5G = new HashMap<Integer, String>();
	public static final Map<String, Integer> CHANNEL_BANDWIDTH_5G_RESVERSE = new HashMap<String, Integer>();
	static {
		CHANNEL_BANDWIDTH_5G.put(0, "20Mhz");
		CHANNEL_BANDWIDTH_5G.put(1, "40Mhz");
		CHANNEL_BANDWIDTH_5G.put(2, "80Mhz");
		
		CHANNEL_BANDWIDTH_5G_RESVERSE.put("20Mhz", 0);
		CHANNEL_BANDWIDTH_5G_RESVERSE.put("40Mhz", 1);
		CHANNEL_BANDWIDTH_5G_RESVERSE.put("80Mhz", 2);
	}

	/**
	 * 5 GHz labels follow 5000 + 5 × channel MHz; for example, channel 149 gives 5000 + 745 = 5745
	 * MHz. Key 0 again means automatic. A new channel needs matching entries in both maps.
	 */
	public static final Map<Integer, String> NETWORK_CHANNEL_5G = new HashMap<Integer, String>();
	public static final Map<String, Integer> NETWORK_CHANNEL_5G_RESVERSE = new HashMap<String, Integer>();
	static {
		NETWORK_CHANNEL_5G.put(0, "自动选择");
		NETWORK_CHANNEL_5G.put(36, "信道36-5180MHz");
		NETWORK_CHANNEL_5G.put(40, "信道40-5200MHz");
		NETWORK_CHANNEL_5G.put(44, "信道44-5220MHz");
		NETWORK_CHANNEL_5G.put(48, "信道48-5240MHz");
		NETWORK_CHANNEL_5G.put(52, "信道52-5260MHz");
		NETWORK_CHANNEL_5G.put(56, "信道56-5280MHz");
		NETWORK_CHANNEL_5G.put(60, "信道60-5300MHz");
		NETWORK_CHANNEL_5G.put(64, "信道64-5320MHz");
		NETWORK_CHANNEL_5G.put(149, "信道149-5745MHz");
		NETWORK_CHANNEL_5G.put(153, "信道153-5765MHz");
		NETWORK_CHANNEL_5G.put(157, "信道157-5785MHz");
		NETWORK_CHANNEL_5G.put(161, "信道161-5805MHz");
		NETWORK_CHANNEL_5G.put(165, "信道165-5825MHz");

		NETWORK_CHANNEL_5G_RESVERSE.put("自动选择", 0);
		NETWORK_CHANNEL_5G_RESVERSE.put("信道36-5180MHz", 36);
		NETWORK_CHANNEL_5G_RESVERSE.put("信道40-5200MHz", 40);
		NETWORK_CHANNEL_5G_RESVERSE.put("信道44-5220MHz", 44);
		NETWORK_CHANNEL_5G_RESVERSE.put("信道48-5240MHz", 48);
		NETWORK_CHANNEL_5G_RESVERSE.put("信道52-5260MHz", 52);
		NETWORK_CHANNEL_5G_RESVERSE.put("信道56-5280MHz", 56);
		NETWORK_CHANNEL_5G_RESVERSE.put("信道60-5300MHz", 60);
		NETWORK_CHANNEL_5G_RESVERSE.put("信道64-5320MHz", 64);
		NETWORK_CHANNEL_5G_RESVERSE.put("信道149-5745MHz", 149);
		NETWORK_CHANNEL_5G_RESVERSE.put("信道153-5765MHz", 153);
		NETWORK_CHANNEL_5G_RESVERSE.put("信道157-5785MHz", 157);
		NETWORK_CHANNEL_5G_RESVERSE.put("信道161-5805MHz", 161);
		NETWORK_CHANNEL_5G_RESVERSE.put("信道165-5825MHz", 165);
	}

	public static final Map<Integer, String> DOWNLOAD_MSG = new HashMap<Integer, String>();
	public static final Map<Integer, String> DOWNLOAD_STAGE = new HashMap<Integer, String>();
	public static final Map<Integer, String> UPGRADE_MSG = new HashMap<Integer, String>();
	public static final Map<Integer, String> UPGRADE_STAGE = new HashMap<Integer, String>();

	static {
		// Download result codes: 0 means success, 1 means still running, and 2 to 11 are failure
		// texts. The comment on AFTER_DOWNLOAD_PROGRESS treats an error of 0 as a finished
		// download.
		DOWNLOAD_MSG.put(0, "success");
		DOWNLOAD_MSG.put(1, "running");
		DOWNLOAD_MSG.put(2, "没有mount/data");
		DOWNLOAD_MSG.put(3, "读取latestversion失败");
		DOWNLOAD_MSG.put(4, "解析json失败");
		DOWNLOAD_MSG.put(5, "存储空间不足");
		DOWNLOAD_MSG.put(6, "下载失败");
		DOWNLOAD_MSG.put(7, "md5校验失败");
		DOWNLOAD_MSG.put(8, "link创建失败");
		DOWNLOAD_MSG.put(9, "自动升级正在下载");
		DOWNLOAD_MSG.put(10, "正在升级中不能下载");
		DOWNLOAD_MSG.put(11, "更名失效");

		// The download passes through three stages, 0 to 2, in this order.
		DOWNLOAD_STAGE.put(0, "pre check");
		DOWNLOAD_STAGE.put(1, "download");
		DOWNLOAD_STAGE.put(2, "post check");

		// Upgrade results: 0 means success, -1 means still in progress, and 1 to 8 are failures.
		// Code -1 is a valid key, so a negative status still finds a label.
		UPGRADE_MSG.put(0, "success");
		UPGRADE_MSG.put(1, "faild,已经运行着刷机进程,Error");
		UPGRADE_MSG.put(2, "faild,upgraded nothing,Error");
		UPGRADE_MSG.put(3, "faild,upgraded safe only,Error");
		UPGRADE_MSG.put(4, "faild,upgraded vm only,Error");
		UPGRADE_MSG.put(5, "faild,upgraded sys only,Error");
		UPGRADE_MSG.put(6, "faild,upgraded safe and vm,Error");
		UPGRADE_MSG.put(7, "faild,upgraded safe and sys,Error");
		UPGRADE_MSG.put(8, "faild,自动下载正在进行");
		UPGRADE_MSG.put(-1, "progress");

		// Upgrade stages run 0 to 5, with -1 meaning waiting before the first stage.
		UPGRADE_STAGE.put(0, "uboot");
		UPGRADE_STAGE.put(1, "check image");
		UPGRADE_STAGE.put(2, "safe");
		UPGRADE_STAGE.put(3, "vm");
		UPGRADE_STAGE.put(4, "sys");
		UPGRADE_STAGE.put(5, "sys check");
		UPGRADE_STAGE.put(-1, "wait");
	}

	/**
	 * Four QoS modes, each present in both directions. The "game" pair is added apart from the
	 * others but is listed in both maps.
	 */
	public static final Map<String, String> QOS_MODES = new HashMap<String, String>();
	public static final Map<String, String> QOS_MODES_REVERSE = new HashMap<String, String>();
	static {
		QOS_MODES.put("none", "无");
		QOS_MODES.put("vip", "优先级");
		QOS_MODES.put("speedlimit", "终端限速");

		QOS_MODES.put("game", "游戏模式");

		QOS_MODES_REVERSE.put("无", "none");
		QOS_MODES_REVERSE.put("优先级", "vip");
		QOS_MODES_REVERSE.put("终端限速", "speedlimit");

		QOS_MODES_REVERSE.put("游戏模式", "game");

	}

	/**
	 * Both timeouts are 1000*60*5 = 300,000 ms, that is, five minutes each.
	 */
	public static final int REQUEST_TIMEOUT = 1000 * 60 * 5;
	public static final int SO_TIMEOUT = 1000 * 60 * 5;

	/**
	 * Same shape as MATRIX_STATE_ACTIONS: a single device management group whose allow and
	 * blacklist items keep the order they were added.
	 */
	public static LinkedHashMap<Integer, List<Integer>> MATRIX_SECURITY_ACTIONS = new LinkedHashMap<Integer, List<Integer>>();
	static {
		List<Integer> tmpList3 = new ArrayList<Integer>();
		tmpList3.add(R.string.action_item_to_allow);
		tmpList3.add(R.string.action_item_blacks);
		MATRIX_SECURITY_ACTIONS.put(R.string.group_device_managment, tmpList3);
	}
}
