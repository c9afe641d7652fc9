/*
 * Runs a background thread for the life of the service that polls the router's graylist HTTP
 * endpoint, parses the device list and posts it through MessageCenter. onCreate starts the thread
 * and onDestroy stops it by clearing the loop flag and then interrupting it. Each pass builds the
 * URL from the current router IP and sends the stored cookie as a header, then turns each JSON
 * device entry into a DeviceInfo. A successful reply or an exception is followed by a ten-second
 * pause before the next request.
 */
package com.gallarel.luyoubao.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.util.CommonConsts;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GrayDeviceCheckService extends Service {
	
	protected static final String TAG = "GrayDeviceCheckService";
	
	private Context context;
	
	/**
	 * Loop flag read by the polling thread; stopGrayThread clears it so the loop ends after the
	 * current pass.
	 */
	private boolean grayCircle = true;
	private Thread grayThread;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only through start
		// requests.
		return null;
	}
	
	@Override
	public void onCreate() {
		LogUtil.debug(TAG, "onCreate");
		context = getApplicationContext();
		startGrayThread();
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.debug(TAG, "onStartCommand");
		// Start requests add nothing here; the thread began in onCreate, which runs once per
		// service instance, so repeated starts add no threads.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		LogUtil.debug(TAG, "onDestroy");
		stopGrayThread();
		super.onDestroy();
	}
	
	private void startGrayThread(){
		if(grayThread != null && grayThread.isInterrupted()){			
			grayThread.start();
		} else {
			grayThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while(grayCircle){
						try {
							List<DeviceInfo> blockedDevices = null;
							String routerIp = CommonUtil.getRouterIp(context);
							String urlString = String.format("http://%s/api/devices/graylist", routerIp);
							Map<String, String> headers = new HashMap<String, String>();
							headers.put("Cookie", CommonUtil.getCookie(context));
							String result = InternetUtil.doGet(context, urlString, headers, null);
							// A null reply skips parsing and the pause, so the loop sends its next
							// request at once.
							if(result != null){
								JSONObject jsonObject = new JSONObject(result);
								int errCode = 0;
								// A reply without a code counts as 0, the success case.
								if(jsonObject.has("code")){
									errCode = jsonObject.getInt("code");
								}
								if(errCode == 0){
									// Without a devices key nothing is sent and blockedDevices
									// stays null, which the log below prints.
									if(jsonObject.has("devices")){
										blockedDevices = new ArrayList<DeviceInfo>();
										JSONArray jsonArray = jsonObject.getJSONArray("devices");
										for(int j = 0; j < jsonArray.length(); j++){
											// jsonObject is reused for each entry; the top-level
											// object is not read again in this pass.
											jsonObject = jsonArray.getJSONObject(j);
											DeviceInfo deviceInfo = new DeviceInfo();
											// Each key is optional; a missing one leaves that
											// DeviceInfo field unset.
											if(jsonObject.has("username")){
												deviceInfo.setDeviceName(jsonObject.getString("username"));
											}
											if(jsonObject.has("mac")){
												deviceInfo.setDeviceMac(jsonObject.getString("mac"));
											}
											if(jsonObject.has("ip")){
												deviceInfo.setDeviceIp(jsonObject.getString("ip"));
											}
											blockedDevices.add(deviceInfo);
										}
										// Sent once after the loop with the whole list, an
										// empty list included.
										sendFcwMessage(blockedDevices);
									}
									
									LogUtil.debug(TAG, "infoList:" + blockedDevices);
									
									try {
										// 10 * 1000 ms gives 10 s between successful polls; an
										// interrupt only prints, after which the loop checks
										// grayCircle.
										Thread.sleep(10 * 1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}	
							}
						} catch (Exception e) {
							// Any failure, such as a JSON parse error, is printed and logged in
							// full, then followed by the same 10 s pause before retrying.
							e.printStackTrace();
							LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
							try {
								Thread.sleep(10 * 1000);
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
						}
					}
					
				}
			});
			
			grayThread.start();
		}
	}

	private void sendFcwMessage(List<DeviceInfo> blockedDevices){		
		Message message = new Message();
		message.what = CommonConsts.MSG_AFTER_GRAYLIST_INFO_GET;
		// The receiver gets a map holding the application context under "context" and the device
		// list under "devList", tagged MSG_AFTER_GRAYLIST_INFO_GET.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("context", context);
		map.put("devList", blockedDevices);
		message.obj = map;
		MessageCenter.getInstance().sendMessage(message);
	}
	
	private void stopGrayThread(){
		// The flag is cleared before the interrupt, so a thread woken from sleep finds grayCircle
		// false and leaves the loop.
		grayCircle = false;
		grayThread.interrupt();
		grayThread = null;
	}

}
