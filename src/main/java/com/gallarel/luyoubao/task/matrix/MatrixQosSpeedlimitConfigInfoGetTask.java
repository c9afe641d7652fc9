/*
 * Builds the per-device speed limit list for the QoS screen by merging two router responses: the
 * devices that are online, and the bandwidth configs keyed by MAC. Each device becomes either its
 * matching config, marked active and given the device's name and connect type, or a new inactive
 * entry carrying its IP, MAC and name. The merged list is sorted with ComparatorDeviceConnectType
 * and then passed through CommonUtil.makeCurrentDeviceTopForQosSpeedlimitConifig. If either fetch
 * fails, the result is an empty list. A login failure also starts a silent re-login, and the
 * loading dialog is dismissed in finally.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.gallarel.luyoubao.QosActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.model.QosSpeedlimitConfigInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.ComparatorDeviceConnectType;
import com.gallarel.luyoubao.util.InternetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixQosSpeedlimitConfigInfoGetTask extends AsyncTask<Void, Void, List<QosSpeedlimitConfigInfo>>{
	private static final String TAG = "MatrixQosSpeedlimitConfigInfoGetTask";
	private Dialog dialog;
	private Context context;

	public MatrixQosSpeedlimitConfigInfoGetTask(Context context) {
		super();
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 开始任务
	 */
	@Override
	protected void onPreExecute() {
		dialog = CommonUtil.showNormalLoading(context);
		super.onPreExecute();
	}
	

	@Override
	protected List<QosSpeedlimitConfigInfo> doInBackground(Void... params) {
		return doMatrixQosSpeedlimitConfigList();
	}
	
	/**
	 * 任务完成
	 */
	@Override
	protected void onPostExecute(List<QosSpeedlimitConfigInfo> result) {
		// An empty list still reaches the activity, so a failed fetch can clear the screen's
		// device list.
		if(result != null){
			if(context instanceof QosActivity){
				((QosActivity)context).afterFetchSpeedlimitConfig(result);
			}
			super.onPostExecute(result);
		}
	}
	
	private List<QosSpeedlimitConfigInfo> doMatrixQosSpeedlimitConfigList(){
		List<QosSpeedlimitConfigInfo> tmpList = new ArrayList<QosSpeedlimitConfigInfo>();
		try{
			// If either fetch returns null (no response), an empty list is returned.
			List<DeviceInfo> onlineDevices = getAllOnlineDevices();
			// Runs only after the device fetch succeeds, and an exception from either fetch skips
			// straight to the catch blocks with tmpList still empty.
			List<QosSpeedlimitConfigInfo> vipConfigs = getAllSpeedlimitConfigs();
			if(onlineDevices == null || vipConfigs == null){
				return tmpList;
			}
			
			for(DeviceInfo info:onlineDevices){
				// Devices without a config still appear, as inactive entries, so the screen lists
				// every online device and not only limited ones.
				QosSpeedlimitConfigInfo item = hasQosSpeedlimitConfig(info, vipConfigs);
				if(item != null){
					item.setActive(true);
					tmpList.add(item);
				}else{
					item = new QosSpeedlimitConfigInfo();
					item.setIp(info.getDeviceIp());
					item.setMac(info.getDeviceMac());
					// The nickname wins unless it is empty. Because getAllOnlineDevices always
					// fills the nickname, the hostname is used only when host_name is present but
					// empty.
					item.setName((!TextUtils.isEmpty(info.getNickname()))?(info.getNickname()):info.getDeviceName());
					item.setConnectType(info.getConnectType());
					item.setActive(false);
					tmpList.add(item);
				}
			}
			
			// The CommonUtil step runs after the sort, so the sort cannot undo whatever placement
			// that step applies.
			Collections.sort(tmpList, new ComparatorDeviceConnectType());
			tmpList = CommonUtil.makeCurrentDeviceTopForQosSpeedlimitConifig(context, tmpList);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException | NoneWifiErrorException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoneLoginException e) {
			e.printStackTrace();
			CommonUtil.doSlenceLogin(context);
		}finally{
			CommonUtil.sendDismissDialogMessage(dialog);
		}
		return tmpList;
	}
	
	/*检测是否存在限速策略*/
	private QosSpeedlimitConfigInfo hasQosSpeedlimitConfig(DeviceInfo info, List<QosSpeedlimitConfigInfo> speedlimitConfigs){
		// Returns the first config whose MAC equals the device's MAC by exact, case-sensitive
		// String.equals, or null. A match is the config object itself, updated in place, so its up
		// and down limits carry into the merged list.
		QosSpeedlimitConfigInfo item = null;
		
		for(QosSpeedlimitConfigInfo config:speedlimitConfigs){
			if(info.getDeviceMac().equals(config.getMac())){
				item = config;
				item.setName((!TextUtils.isEmpty(info.getNickname()))?(info.getNickname()):info.getDeviceName());
				item.setConnectType(info.getConnectType());
				break;
			}
		}
		
		return item;
	}
	
	private List<DeviceInfo> getAllOnlineDevices() throws NoneLoginException, IOException, JSONException, NoneWifiErrorException{
		// Null, not an empty list, signals that there was no response, and the caller uses it to
		// bail out early.
		List<DeviceInfo> infoList = null;
		String url = String.format("http://%s/api/devices/alldevices", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		String res = InternetUtil.doGet(context, url, headerMap, null);
		if(res != null){
			infoList = new ArrayList<DeviceInfo>();
			JSONObject data = new JSONObject(res);
			// A reply without "code" counts as success because code defaults to 0. A missing
			// "devices" array then throws JSONException.
			int code = 0;
			if(data.has("code") ){
				code = data.getInt("code");
			}
			
			if (code == 0){
				JSONArray devices = data.getJSONArray("devices");
				if(devices != null && devices.length() > 0){
					for(int i = 0 ; i < devices.length(); i++){
						JSONObject item = devices.getJSONObject(i);
						DeviceInfo info = new DeviceInfo();
						if(item.has("ip"))
							info.setDeviceIp(item.getString("ip"));
						if(item.has("mac"))
							info.setDeviceMac(item.getString("mac"));
						if(item.has("hostname"))
							info.setDeviceName(item.getString("hostname"));
						// When host_name is absent, the localized unknown-device label becomes the
						// nickname.
						if(item.has("host_name"))
							info.setNickname(item.getString("host_name"));
						else
							info.setNickname(context.getResources().getString(R.string.unknown_device));
						// The connect type is what ComparatorDeviceConnectType later sorts on.
						if(item.has("type"))
							info.setConnectType(item.getInt("type"));
						infoList.add(info);
					}
				}
			}
		}
		
		return infoList;
	}
	
	private List<QosSpeedlimitConfigInfo> getAllSpeedlimitConfigs() throws NoneLoginException, IOException, JSONException, NoneWifiErrorException{
		// Follows the same convention as getAllOnlineDevices: null means no response, and an empty
		// list means the router returned no configs.
		List<QosSpeedlimitConfigInfo> infoList = null;
		String url = String.format("http://%s/api/qos/bandwidth_config", CommonUtil.getRouterIp(context));
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Cookie", CommonUtil.getCookie(context));
		String res = InternetUtil.doGet(context, url, headerMap, null);
		if(res != null){
			infoList = new ArrayList<QosSpeedlimitConfigInfo>();
			JSONObject data = new JSONObject(res);
			int code = 0;
			if(data.has("code") ){
				code = data.getInt("code");
			}
			
			if (code == 0){
				JSONArray confs = data.getJSONArray("conf");
				if(confs != null && confs.length() > 0){
					for(int i = 0 ; i < confs.length(); i++){
						JSONObject item = confs.getJSONObject(i);
						QosSpeedlimitConfigInfo info = new QosSpeedlimitConfigInfo();
						if(item.has("ip"))
							info.setIp(item.getString("ip"));
						if(item.has("mac"))
							info.setMac(item.getString("mac"));
						// Limits missing from an entry keep the QosSpeedlimitConfigInfo defaults.
						// A non-integer value throws JSONException and aborts the whole merge.
						if(item.has("up"))
							info.setUp(item.getInt("up"));
						if(item.has("down"))
							info.setDown(item.getInt("down"));
						infoList.add(info);
					}
				}
			}
		}
		
		return infoList;
	}
}
