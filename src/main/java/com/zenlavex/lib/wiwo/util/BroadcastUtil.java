package com.zenlavex.lib.wiwo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * The library's event bus: broadcasts kept inside the app. A reply from a device goes out on the
 * action of its uid and command, with extras "uid" and "receData" (the whole frame).
 */
public class BroadcastUtil {

    /** The action of a device's replies to one command; uid null for replies not tied to a uid. */
    public static String getAction(String uid, String cmd) {
        // For example, uid "abc" and cmd "dc" give "abcdc". Sender and receiver must build the
        // action the same way.
        return uid == null ? cmd : uid + cmd;
    }

    public static void recBroadcast(BroadcastReceiver receiver, Context context, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // From API 33 an export flag can be given; NOT_EXPORTED lets only this app's broadcasts
        // reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** Unregisters receiver; one that is not (or no longer) registered is left as it is. */
    public static void unregisterBroadcast(BroadcastReceiver receiver, Context context) {
        // A null receiver or context does nothing.
        if (receiver == null || context == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            LibLog.d("BroadcastUtil", "unregisterBroadcast()-" + e.getMessage());
        }
    }

    public static void sendBroadcast(Context context, Intent intent) {
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, int flag, String action) {
        Intent intent = new Intent(action);
        // Receivers read the value from the "flag" extra.
        intent.putExtra("flag", flag);
        sendBroadcast(context, intent);
    }

    public static void sendBroadcast(Context context, String action, String uid, byte[] receData) {
        Intent intent = new Intent(action);
        intent.putExtra("uid", uid);
        intent.putExtra("receData", receData);
        sendBroadcast(context, intent);
    }
}
