/*
 * A process-wide single instance registers one broadcast receiver for the "di" action. It forwards
 * the uid from each matching broadcast to every registered OnPressListener, in registration order.
 * getInstance creates the instance on first use with the Context passed at that time, and later
 * Contexts are ignored.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlavex.lib.wiwo.i.OnPressListener;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 一键通遥控器按键监听。
 */
public class AllonePresssListener {

    private static AllonePresssListener sAllonePresssListener;

    private List<OnPressListener> mOnPressListeners = new LinkedList<OnPressListener>();

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // The action is matched by substring, so any action containing "di" is accepted.
                // Broadcasts without a uid extra are dropped.
                if (action.indexOf("di") >= 0) {
                    String uid = intent.getStringExtra("uid");
                    if (uid != null) {
                        for (OnPressListener onPressListener : mOnPressListeners) {
                            if (onPressListener != null) {
                                onPressListener.onPress(uid);
                            }
                        }
                    }
                }
            }
        }
    };


    private AllonePresssListener(Context context) {
        BroadcastUtil.recBroadcast(mReceiver, context,
                BroadcastUtil.getAction(null, "di"));
    }

    public static AllonePresssListener getInstance(Context context) {
        // The unsynchronized check avoids locking once the instance exists. syncInit checks again
        // under the class lock, so two racing first callers still create only one receiver.
        if (sAllonePresssListener == null) {
            syncInit(context);
        }
        return sAllonePresssListener;
    }

    private static synchronized void syncInit(Context context) {
        if (sAllonePresssListener == null) {
            sAllonePresssListener = new AllonePresssListener(context);
        }
    }

    /**
     * 监听一键通遥控器的按键事件
     * 
     * @param onPressListener
     */
    public void setDeviceStatusChangedListener(OnPressListener onPressListener) {
        try {
			// Removing before adding keeps each listener in the list only once, and registering
			// the same listener again moves it to the end.
			mOnPressListeners.remove(onPressListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
        mOnPressListeners.add(onPressListener);
    }
}
