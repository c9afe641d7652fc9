/*
 * Holds process-wide static state: two string-keyed maps, an exit flag and the session id, which
 * is also persisted through SessionIdCache.
 */
package com.zenlavex.lib.wiwo.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class WiwoGlobal {
	
	public static Map<String, String> ipsMap = new HashMap<String, String>();

	public static Map<String, Integer> timeMap = new HashMap<String, Integer>();
	
	public static boolean isExitApp = false;

	public static int sessionId;

	public static void setSessinoId(Context context, int sessionId) {
		WiwoGlobal.sessionId = sessionId;
		SessionIdCache.saveSessionId(context, sessionId);
	}

	/**
	 * After a process restart sessionId is 0, so the saved id is read instead.
	 */
	public static int getSessionId(Context context) {
		int id = sessionId;
		if (id <= 0) {
			id = SessionIdCache.getSessionId(context);
		}
		return id;
	}
}
