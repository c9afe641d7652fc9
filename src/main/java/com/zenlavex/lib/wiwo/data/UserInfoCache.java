/*
 * Stores a single login, with name, password, auto-login flag and login status, in its own
 * preferences file under fixed keys, so each save replaces the last. getUser rebuilds a UserInfo
 * from those keys, and exit resets the two flags while keeping the name and password.
 */
package com.zenlavex.lib.wiwo.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.lib.wiwo.bo.UserInfo;
import com.zenlavex.lib.wiwo.util.LibLog;

/**
 * 用户缓存.<br>
 */
public class UserInfoCache {

	private static final String KEY = "UserInfoCache";
	private static final String TAG = KEY;
	private static final String NAME = "name";
	private static final String PWD = "pwd";
	private static final String AUTO_LOGIN = "auto";
	private static final String LOGIN_STATUS = "loginStatus";

	/**
	 * Returns without writing for a null context or user, or for a null or empty name, so the
	 * previous entry survives such calls.
	 */
	public static void saveUser(Context context, UserInfo userInfo) {
		LibLog.d(TAG, "saveSessionId()-userInfo=" + userInfo);
		if (context == null || userInfo == null) {
			return;
		}
		String name = userInfo.getName();
		if(name==null||name.length()<=0){
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(KEY, 0);
		SharedPreferences.Editor editor = sp.edit();
		if(editor!=null){
			editor.putString(NAME, name);
			editor.putString(PWD, userInfo.getPassword());
			editor.putInt(AUTO_LOGIN, userInfo.getAutoLogin());
			editor.putInt(LOGIN_STATUS, userInfo.getLoginStatus());
			editor.commit();
		}
	}

	/**
	 * Returns a UserInfo even when nothing was saved: name and password are then null and both
	 * flags 1, the same values exit writes.
	 */
	public static UserInfo getUser(Context context) {
		UserInfo userInfo = null;
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(KEY, 0);
			if (sp != null) {
				String name = sp.getString(NAME, null);
				String pwd = sp.getString(PWD, null);
				int autoLogin = sp.getInt(AUTO_LOGIN, 1);
				int loginStatus = sp.getInt(LOGIN_STATUS, 1);
				userInfo = new UserInfo();
				userInfo.setName(name);
				userInfo.setPassword(pwd);
				userInfo.setAutoLogin(autoLogin);
				userInfo.setLoginStatus(loginStatus);
			}
		}
		return userInfo;
	}
	
	/**
	 * 退出登陆.
	 */
	public static void exit(Context context) {
		LibLog.d(TAG, "exit()");
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(KEY, 0);
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(AUTO_LOGIN, 1);
				editor.putInt(LOGIN_STATUS, 1);
				editor.commit();
			}
		}
	}
}
