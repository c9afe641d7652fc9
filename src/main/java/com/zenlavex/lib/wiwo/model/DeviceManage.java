/*
 * Thin query and creation layer over the local database: reads go straight to GatewayDao and
 * DeviceDao, with gateway rows turned into Device objects through DeviceTool. Socket and allone
 * list lookups differ only in the argument passed to queryGateways, -1 versus 255, and the
 * single-uid lookups run the same code. createDevice is the one writer: it checks that the gateway
 * exists, picks a free RF key, inserts the device and, for types 20 and 21, also inserts a preset
 * set of infrared codes tied to the new device index.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.bo.Infrared;
import com.zenlavex.lib.wiwo.dao.DeviceDao;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.dao.InfraredDao;
import com.zenlavex.lib.wiwo.infrared.InfraredCode;
import com.zenlavex.lib.wiwo.util.DeviceTool;
import com.zenlavex.lib.wiwo.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理设备管理相关的业务逻辑
 * 
 */
public class DeviceManage {
    
    private Context mContext;
    private GatewayDao mGatewayDao;
    private DeviceDao mDeviceDao;


    public DeviceManage(Context context){
        mContext = context;
        mGatewayDao = new GatewayDao(mContext);
        mDeviceDao = new DeviceDao(mContext);
    }
    
    /**
     * 查询所有的设备
     * 
     * @return
     */
    public List<Device> getAllDevices() {
        return mDeviceDao.queryAllDevices();
    }
    
      /**
       * 从数据中查询插座信息
       * 
       * @return 
       */
      public List<Device> getAllWifiSockets() {
          // Returns an empty list, never null, when the DAO gives null or no rows.
          List<Device> devices = new ArrayList<Device>();
          List<Gateway> gateways = mGatewayDao.queryGateways(-1);      
          if (null != gateways && gateways.size()>0) { 	
              for (Gateway gateway : gateways) {
                    Device device = DeviceTool.gateway2Device(gateway);
                    devices.add(device);
              }
          }
          return devices;
      }
      
      

    /**
     * 通过设备UID 获取插座的device信息
     * 
     * @param uid 设备id
     * @return
     */
    public Device getWifiSocket(String uid) {
        // Returns null when uid has no gateway row; getAllone below runs the same logic.
        Gateway gateway = mGatewayDao.queryGatewayByUid(uid);
        Device device = null;
        if (null != gateway) {
            device = DeviceTool.gateway2Device(gateway);
        }
        return device;
    }
      
      /**
       * 获取所有的高级红外
       * @return
       */
      public List<Device> getAllAllones() {
          List<Device> devices = new ArrayList<Device>();
          List<Gateway> gateways = mGatewayDao.queryGateways(255);      
          if (null != gateways && gateways.size()>0) { 	
              for (Gateway gateway : gateways) {
              Device device = DeviceTool.gateway2Device(gateway);
                devices.add(device);
              }
          }
          return devices;
      }
      
      /**
       * 通过设备UID 获取高级红外的device信息
       * 
       * @param uid 设备id
       * @return
       */
      public Device getAllone(String uid) {
          Gateway gateway = mGatewayDao.queryGatewayByUid(uid);
          Device device = null;
          if (null != gateway) {
            device = DeviceTool.gateway2Device(gateway);
          }
          return device;
      }
      
      /**
       * 根据UID获取其下的设备
       * 
       * @param uid
       * @return
       */
      public List<Device> getAlloneDevices(String uid) {
          return mDeviceDao.queryDevices(uid);
      }

      /**
       * 根据UID和设备序号获取设备
       * 
       * @param uid
       * @return
       */
      public Device getAlloneDevice(String uid, int deviceIndex) {
          return mDeviceDao.queryDevice(uid, deviceIndex);
      }
      	 
      /**
       * 获取插座的状态
       * 
       * @param uid
       * @return
       */
      public int getWifiSocketStatus(String uid) {
          return mGatewayDao.queryStatusByUid(uid);
      }

	/**
	 * 获取旧的远程密码
	 * 
	 * @param uid
	 *            模块id
	 * @return 远程密码
	 */
	public String getOldRemotePassword(String uid) {
		return mGatewayDao.queryRemotePassword(uid);
	}
      
      /**
     * 创建device，并增加到数据库里面
     * @param uid 关联模块
     * @param deviceType 设备类型
     * @param name 名称
     * @return Device
     */
      public Device createDevice(String uid,int deviceType,String name) {
          // Returns null without writing anything when the uid has no gateway, so a device is only
          // created under a known module.
          Gateway gateway = mGatewayDao.queryGatewayByUid(uid);
          if (gateway == null) {
        	  return null;
          }
          int rfid = gateway.getRfid();
          Device device = new Device();
          // The index is the current Unix time in seconds cast to int, so two devices created in
          // the same second get the same index.
          int deviceIndex = (int) (System.currentTimeMillis() / 1000);
          device.setDeviceIndex(deviceIndex);
          device.setUid(uid);
          device.setName(name);
          device.setDeviceType(deviceType);
          device.setModel(gateway.getModel());
          device.setRfid(rfid);
          List<Integer> rfKeys = mDeviceDao.queryAllRfKeyByUid(uid);
          int rfkey = Tools.getAvailableIndexForRf(rfKeys,false); 
              // -1 from the key search is taken as no free key, and the method returns before
              // inserting anything.
              if(rfkey == -1){
              	return null;
              }
          device.setRfKey(rfkey);
          mDeviceDao.insDevice(device);
          // Type 20 uses prefix 36000 with i from 0 to 8, type 21 uses 35000 with i from 0 to 6;
          // for example i = 3 under type 20 gives command 360003.
          if( deviceType == 20 || deviceType == 21){
      		int count = 9;
      		String com1 = "36000";
      		if(deviceType == 21){
      			com1 = "35000";
      			count = 7;
      		}
      		List<Infrared> infrareds = new ArrayList<Infrared>();
  			// Read from the clock again, so it can differ from deviceIndex if a second boundary
  			// passes between the two reads; each code's irIndex is this value plus i.
  			String noStr = (System.currentTimeMillis()/1000) + "";
      		for(int i =0;i < count;i++){
      			String command = com1 + i;
      			Infrared infrared = new Infrared();
      			infrared.setCommand(command);
      			infrared.setDeviceIndex(deviceIndex);
      			infrared.setRfid(rfid);
      			infrared.setUid(uid);
      			byte[] ir = InfraredCode.getCode(command);
      			// Commands for which InfraredCode gives no bytes are skipped, so fewer than count
      			// rows may be stored and irIndex values can have gaps.
      			if(ir != null){
      				int irIndex = Integer.valueOf(noStr) + i;
      				infrared.setIrIndex(irIndex);
      				infrared.setIr(ir);
      				infrared.setLength(ir.length);
      				infrareds.add(infrared);
      			}
      		}
      		new InfraredDao(mContext).insInfrareds(infrareds);
      	}          
          return device;
      }
}
