/*
 * Persists the session id as an int under one key in the wiwo2 preferences file, which
 * ReconnectCache also writes to.
 */
package com.zenlavex.lib.wiwo.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.lib.wiwo.util.LibLog;

/**
 * session id缓存.<br>
 */
public class SessionIdCache {

    private static final String SESSIONID = "sessionId";

    private static final String TAG = SessionIdCache.class.getSimpleName();

    public static void saveSessionId(Context context, int sessionId) {
        LibLog.d(TAG, "saveSessionId()-sessionId=" + sessionId);
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("wiwo2", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(SESSIONID, sessionId);
            editor.commit();
        }
    }

    /**
     * Returns 0 when the context is null or no id was saved; saveSessionId likewise does nothing
     * for a null context.
     */
    public static int getSessionId(Context context) {
        int sessionId = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("wiwo2", 0);
            sessionId = sp.getInt(SESSIONID, 0);
        }
        return sessionId;
    }
}
