/*
 * Background thread that asks HbsControl to send a heartbeat every 30 seconds, the first only
 * after the initial sleep, while a receiver for the "hb" broadcast stays registered from
 * construction. exitHeartbeat stops the loop, unregisters the receiver and cancels the control.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;

import com.zenlavex.lib.wiwo.control.HbsControl;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;

/**
 * 实现心跳在后台的定时发送
 *  
 */
public class HeartbeatTask extends Thread{
	//每30秒发送一次心跳
	private static final int INTERVAL_TIME = 30 * 1000;
	public static final String LOCK = HeartbeatTask.class.getSimpleName();
    private Context mContext;
    private HbsControl.HeartbeatReceiver heartbeatReceiver;
    private boolean isCancel = false;	
	private HbsControl hbsControl;

    public HeartbeatTask(Context context) {
        mContext = context;
        hbsControl = new HbsControl(context);
        heartbeatReceiver = hbsControl.new HeartbeatReceiver();
        String hsAction = BroadcastUtil.getAction(null, "hb");
        BroadcastUtil.recBroadcast(heartbeatReceiver, context,hsAction);
    }

	/* 
	 * 每隔30秒发送一次心跳包
	 * @see java.lang.Thread#run()
	 */
	@Override
    public void run() {    
		while (!isCancel) {
			try {
				sleep(INTERVAL_TIME);
				// Read into a local because exitHeartbeat may null the field from another thread;
				// null ends the loop.
				HbsControl control = hbsControl;
				if (control == null) {
					break;
				}
				control.start();
			} catch (InterruptedException e) {
				// An interrupt during the sleep is treated as a stop request and runs the same
				// cleanup.
				e.printStackTrace();
				exitHeartbeat();
				break;
			}
		}
    }
    
    /**
     * 取消心跳
     */
    public void exitHeartbeat(){
    	isCancel = true;
        BroadcastUtil.unregisterBroadcast(heartbeatReceiver,mContext);
        if (hbsControl != null) {
        	hbsControl.cancelHeartbeat();
        	hbsControl = null;
        }
    }
}
