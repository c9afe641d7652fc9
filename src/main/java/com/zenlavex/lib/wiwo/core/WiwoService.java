/*
 * An Android background service that keeps gateway connections running. onCreate starts an NIO
 * receive thread on the shared WiwoSocket channel and a heartbeat thread, and registers receivers
 * for the module's own broadcasts and for connectivity and screen changes. Screen-on and
 * network-change events run Reconnect for each gateway uid stored through GatewayDao. onDestroy
 * adjusts the cached user's login flags, clears shared static maps, interrupts both threads and
 * unregisters the receivers. onBind returns null, so the service offers no binding interface.
 */
package com.zenlavex.lib.wiwo.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;

import com.zenlavex.lib.wiwo.bo.UserInfo;
import com.zenlavex.lib.wiwo.broadcast.WiwoReceiver;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.UserInfoCache;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.model.HeartbeatTask;
import com.zenlavex.lib.wiwo.model.Reconnect;
import com.zenlavex.lib.wiwo.net.NioReceiveThread;
import com.zenlavex.lib.wiwo.net.WiwoSocket;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;
import com.zenlavex.lib.wiwo.util.LibLog;

import log.LogcatHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WiwoService extends Service implements WiwoReceiver.NetChangedListener, WiwoReceiver.ScreenChangedListener {
    public static final String ME = "WiwoService";
    public static final String TAG = WiwoService.ME;
    /**
     * Values read from the "flag" extra in mReceiver: 1 starts a heartbeat thread and 2 exits the
     * app.
     */
    public static final int START_HEARTBEET_FLAG = 1;
    public static final int EXIT_APP_FLAG = 2;
    
    public static final int Type = 1;
    /**
     * Static and shared across the process; onDestroy clears it.
     */
    public static final Map<String, Integer> DEVICE_STATUS_MAP = new HashMap<String, Integer>();
    public static String Name, Pwd;

    public Context context = this;
    private NioReceiveThread nioReceiveThread;
    private HeartbeatTask heartbeatTask;
    private WiwoReceiver wiwoReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        LibLog.d(TAG, "onCreate()");
        try {
            LogcatHelper.getInstance(this).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The receive thread is handed whatever channel WiwoSocket returns at creation time.
        nioReceiveThread = new NioReceiveThread(context, WiwoSocket.getSocketChannel());
        nioReceiveThread.start();
        
        try {
            LogcatHelper.getInstance(this).stop();
        } catch (Exception e) {
        }
        LogcatHelper.getInstance(this).start();

        BroadcastUtil.recBroadcast(mReceiver, context, ME);

        /** 注册网络改变监听 */
        wiwoReceiver = new WiwoReceiver(this);
        wiwoReceiver.setOnNetChangedListener(this);
        wiwoReceiver.setOnScreenChangedListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Priority 1000 places this receiver early when these broadcasts are delivered in order.
        intentFilter.setPriority(1000);
        registerReceiver(wiwoReceiver, intentFilter);

        // 启动心跳包
        if (heartbeatTask != null) {
            try {
                heartbeatTask.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            heartbeatTask = null;
        }
        heartbeatTask = new HeartbeatTask(this);
        heartbeatTask.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LibLog.d(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibLog.d(TAG, "onDestroy()");

        UserInfo user = UserInfoCache.getUser(context);
        String name = user != null ? user.getName() : null;
        String pwd = user != null ? user.getPassword() : null;
        int autoLogin = user != null ? user.getAutoLogin() : -1;
        int loginStatus = user != null ? user.getLoginStatus() : -1;
        // Without a usable name and password, a cached user still gets autoLogin and loginStatus
        // set to 1 and saved. With credentials, the same update happens only when loginStatus is 0
        // and autoLogin is not 0. Example: loginStatus 0 with autoLogin 1 becomes 1 and 1. Any
        // other combination is left as it is.
        if (user == null || name == null || name.length() <= 0 || pwd == null || pwd.length() <= 0) {
            if (user != null) {
                user.setAutoLogin(1);
                user.setLoginStatus(1);
                UserInfoCache.saveUser(context, user);
            }
        } else if (loginStatus == 0 && autoLogin != 0) {
            user.setAutoLogin(1);
            user.setLoginStatus(1);
            UserInfoCache.saveUser(context, user);
        }

        if (WiwoGlobal.ipsMap != null) {
            WiwoGlobal.ipsMap.clear();
        }
        
        if (WiwoGlobal.timeMap != null){
        	WiwoGlobal.timeMap.clear();
        }

        DEVICE_STATUS_MAP.clear();

        // 停止接收线程
        if (nioReceiveThread != null) {
            try {
                nioReceiveThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            nioReceiveThread = null;
        }

        if (heartbeatTask != null) {
            try {
                heartbeatTask.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            heartbeatTask = null;
        }

        LogcatHelper.getInstance(this).stop();
        BroadcastUtil.unregisterBroadcast(mReceiver, context);
        BroadcastUtil.unregisterBroadcast(wiwoReceiver, context);
        try {
            LogcatHelper.getInstance(this).stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Anything that reads this field after destruction, such as a pending reconnect callback,
        // gets null.
        context = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LibLog.d(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** 接收广播 */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which matches neither flag, so the broadcast is ignored.
            int flag = intent.getIntExtra("flag", -1);
            if (flag == START_HEARTBEET_FLAG) {
                LibLog.e(ME, "onReceive()-启动心跳包线程");
                // A second start request is only logged, which prevents two heartbeat threads from
                // running at once.
                if (heartbeatTask == null) {
                    heartbeatTask = new HeartbeatTask(context);
                    heartbeatTask.start();
                } else {
                    LibLog.w(ME, "onReceive()-心跳包任务已经启动，不需要再启动");
                }
            } else if (flag == EXIT_APP_FLAG) {
                LibLog.e(ME, "onReceive()-退出app");
                // exitApp runs on a background thread, while onDestroy is called directly on this
                // thread. The cleanup therefore starts immediately, without waiting for exitApp to
                // finish.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        AppTool.exitApp(WiwoService.this);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {

                    }
                }.execute();
                onDestroy();
            }
        }
    };

    @Override
    public void onScreenOpen() {
        reconnect();
    }

    @Override
    public void onScreenClose() {

    }

    @Override
    public void onNetworkChanged(int netStatus) {
        reconnect();
    }

    private void reconnect() {
        // The uid query runs in the background and the reconnects start on the main thread in
        // onPostExecute. Each stored uid gets its own Reconnect with the flag true, and an empty
        // list does nothing.
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                return new GatewayDao(context).queryUids();
            }

            @Override
            protected void onPostExecute(List<String> uids) {
                for (String uid : uids) {
                    new Reconnect().startReconnect(context, uid, true);
                }
            }
        }.execute();
    }
}
