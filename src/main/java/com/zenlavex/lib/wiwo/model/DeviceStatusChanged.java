/*
 * Process-wide singleton that turns two broadcasts into listener calls: on-off changes from the
 * "sf" action and online/offline changes from the "dn" action, each keyed by uid. The constructor
 * registers one receiver for both actions, listeners sit in a list, and onReceive forwards each
 * valid intent to every listener in list order. unRegister removes the receiver and drops the
 * singleton so the next getInstance starts over.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlavex.lib.wiwo.i.IDeviceStatusChanged;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.LinkedList;
import java.util.List;

/**
 * 按照UID来通知每个设备的状态改变
 * 
 *  
 */
public class DeviceStatusChanged {
      
      private final static String TAG = DeviceStatusChanged.class.getSimpleName();
      private Context mContext;
      
      private static DeviceStatusChanged sDeviceStatusChanged = null;
      
      private List<IDeviceStatusChanged> mDeviceStatusChangeds;
      
      /**
       * 初始化，启动广播接收者等待回调
       * 
       * @param context
       */
      private DeviceStatusChanged(Context context) {
          // The context from the first getInstance call is kept and used for unregistering;
          // contexts passed later are ignored while this instance lives.
          mContext = context;
          mDeviceStatusChangeds = new LinkedList<IDeviceStatusChanged>();
          String sfAction = BroadcastUtil.getAction(null, "sf");
          String dnAction = BroadcastUtil.getAction(null, "dn");
          BroadcastUtil.recBroadcast(mReceiver, context, sfAction, dnAction);
          LibLog.d(TAG, "DeviceStatusChanged()-sfAction:"+sfAction+",dnAction:"+dnAction);
      }
      
      /**
       * 获取DeviceStatusChanged对象,如果为NULL,则初始化一个
       * 
       * @param context
       *            上下文对象
       * @return DeviceStatusChanged
       */
      public static DeviceStatusChanged getInstance(Context context) {
          // Unsynchronized first check, then syncInit re-checks under the class lock so two racing
          // callers create only one instance.
          if (sDeviceStatusChanged == null) {
              syncInit(context);
          }
          return sDeviceStatusChanged;
      }

      private static synchronized void syncInit(Context context) {
          if (sDeviceStatusChanged == null) {
              sDeviceStatusChanged = new DeviceStatusChanged(context);
          }
      }    
      

      /**
       * 监听设备状态改变,一个页面只添加一次
       * @param deviceStatusChanged  IDeviceStatusChanged
       */
      public void setDeviceStatusChangedListener(IDeviceStatusChanged deviceStatusChanged) {
          try {
              // Removing first keeps each listener, matched by equals, in the list once and moves
              // a re-added one to the end of the dispatch order.
              mDeviceStatusChangeds.remove(deviceStatusChanged);
          } catch (Exception e) {
              e.printStackTrace();
          }
          mDeviceStatusChangeds.add(deviceStatusChanged);
      }
      
      
      private BroadcastReceiver mReceiver = new BroadcastReceiver() {
          
          @Override
          public void onReceive(Context context, Intent intent) {
              String action = intent.getAction();
              LibLog.d(TAG, "onReceive()-action:"+action);
              if (action != null) {
                  // An action containing both markers is handled as an on-off change, since "sf"
                  // is tested first.
                  if (action.indexOf("sf") >= 0) {
                      String uid = intent.getStringExtra("uid");
                      int onoff = intent.getIntExtra("Status", -1);
                      // -1 is the default when the extra is absent, so such intents are ignored
                      // instead of being forwarded.
                      if (uid != null && onoff != -1) {
                          for (IDeviceStatusChanged iDeviceStatusChanged : mDeviceStatusChangeds) {
                        	  if(iDeviceStatusChanged != null){
                        		  iDeviceStatusChanged.onOnOffChanged(uid, onoff);
                        	  }
                              
                          }
                      }
                  } else if (action.indexOf("dn") >= 0) {
                      String uid = intent.getStringExtra("uid");
                      int type = intent.getIntExtra("Type", -1);
                      if (uid != null && type != -1) {
                          for (IDeviceStatusChanged iDeviceStatusChanged : mDeviceStatusChangeds) {
                        	  if(iDeviceStatusChanged != null){
                        		  iDeviceStatusChanged.onOffLineChanged(uid, type);
                        	  }
                              
                          }
                      }
                  }
              }
          }
      };
      
      /**
       * 注销广播接收者不在传播接收数据
       */
      public void unRegister() {
          // The receiver is unregistered and the singleton is dropped, so a later getInstance
          // creates a new instance that registers the receiver again.
          BroadcastUtil.unregisterBroadcast(mReceiver, mContext);
          synchronized (DeviceStatusChanged.class) {
              // The identity check stops an older, already replaced instance from clearing a newer
              // singleton when it unregisters.
              if (sDeviceStatusChanged == this) {
                  sDeviceStatusChanged = null;
              }
          }
      }
      
}
