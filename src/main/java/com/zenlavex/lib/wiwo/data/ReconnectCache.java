/*
 * Keeps a reconnect state per gateway in the wiwo2 preferences file, keyed by the prefix reconnect
 * plus the gateway uid. setReconnectStatus writes a state, getModel and isReconnecting read it
 * back, and clearReconnectStatus wipes every such key on a background thread.
 */
package com.zenlavex.lib.wiwo.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.lib.wiwo.util.LibLog;

/**
 * 路由器重连缓存.<br>
 */
public class ReconnectCache {

	private static final String KEY = "reconnect";
	public static final int FREE = -1;
	public static final int RECONNECTING_UDP = 0;
	public static final int RECONNECTING_TCP = 1;

	private static final String TAG = SocketModelCahce.class.getSimpleName();

	public static synchronized void setReconnectStatus(Context context, String uid, int status) {
		LibLog.d(TAG, "setReconnectStatus()-uid=" + uid + ",status=" + status);
		SharedPreferences sp = context.getSharedPreferences("wiwo2", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(KEY + uid, status);
		editor.commit();
	}

	/**
	 * Returns FREE when nothing is stored for this uid.
	 */
	public static synchronized int getModel(Context context, String uid) {
		SharedPreferences sp = context.getSharedPreferences("wiwo2", 0);
		int model = sp.getInt(KEY + uid, FREE);
		return model;
	}

	/**
	 * True for any stored value other than FREE, so for both RECONNECTING constants.
	 */
	public static synchronized boolean isReconnecting(Context context, String uid) {
		int model = getModel(context, uid);
		return model != FREE;
	}

	/**
	 * A null context does nothing. The prefix test leaves other wiwo2 keys, such as the session
	 * id, in place.
	 */
	public static void clearReconnectStatus(final Context context) {
		LibLog.d(TAG, "clearReconnectStatus()");
		if (context != null) {
			new Thread() {

				@Override
				public void run() {
					SharedPreferences sp = context.getSharedPreferences("wiwo2", 0);
					SharedPreferences.Editor editor = sp.edit();
					for (String k : sp.getAll().keySet()) {
						if (k.startsWith(KEY)) {
							editor.remove(k);
						}
					}
					editor.commit();
				}
			}.start();
		}
	}
}
