/*
 * Records for each gateway whether it is reached over UDP or TCP, in the wiwo preferences file,
 * using the gateway uid itself as the key. The save methods write one uid, or a batch in a single
 * commit, and getModel reads the value back with UDP as the default.
 */
package com.zenlavex.lib.wiwo.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.NetUtil;

import java.util.List;

/**
 * Gateway通信模式缓存.<br>
 */
public class SocketModelCahce {

	public static final int UDP = 1;
	public static final int TCP = 2;
	private static final String TAG = SocketModelCahce.class.getSimpleName();

	public static void saveModel(Context context, String uid, int model) {
		LibLog.d(TAG, "saveModel()-uid=" + uid + ",model=" + model);
		SharedPreferences sp = context.getSharedPreferences("wiwo", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(uid, model);
		editor.commit();
	}
	
	public static void saveModels(Context context, String[] uids, int model) {
		LibLog.d(TAG, "saveModels()-model=" + model);
		SharedPreferences sp = context.getSharedPreferences("wiwo", 0);
		SharedPreferences.Editor editor = sp.edit();
		for(String uid : uids){
			editor.putInt(uid, model);
		}
		editor.commit();
	}
	
	/**
	 * Each gateway's getUid result is the key, so two gateways with the same uid share one entry.
	 */
	public static void saveModels(Context context, List<Gateway> sockets, int model) {
		LibLog.d(TAG, "saveModels()");
		SharedPreferences sp = context.getSharedPreferences("wiwo", 0);
		SharedPreferences.Editor editor = sp.edit();
		for(Gateway socket : sockets){
			editor.putInt(socket.getUid(), model);
		}
		editor.commit();
	}

	/**
	 * Returns UDP for a null context or uid and for a uid with no saved entry; the network check
	 * runs only if no preferences object comes back.
	 */
	public static int getModel(Context context, String uid) {
		int model = UDP;
		if (context == null || uid == null) {
			return model;
		}
		SharedPreferences sp = context.getSharedPreferences("wiwo", 0);
		if (sp == null) {
			int netType = NetUtil.checkNet(context);
			// net type 1 keeps UDP, anything else falls back to TCP
			model = netType == 1 ? UDP : TCP;
		} else {
			model = sp.getInt(uid, UDP);
		}
		return model;
	}
}
