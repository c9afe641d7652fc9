package com.zenlavex.lib.wiwo.i;

/**
 * <li>设备状态监听{@link #onOnOffChanged(String, int)}、{@link #onOffLineChanged(String, int)}
 */
public interface IDeviceStatusChanged {
	/**
	 * Reports a new switch state for the device identified by its serial.
	 */
	void onOnOffChanged(String deviceSerial, int onoff);
	
	/**
	 * @param offOnline
	 * 		0-offLine 离线
	 * 		1-online 在线
	 * 		2-online without cloud connected 在线，并且与云端断开
	 */
	void onOffLineChanged(String deviceSerial, int offOnline);
}
