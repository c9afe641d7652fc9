package com.zenlavex.lib.wiwo.i;

/**
 * Control result for a socket; success also reports the resulting on/off state.
 */
public interface WifiSocketControlResult extends ControlResult{

	/**
	 * @param onoff 开关状态 0-关；1-开
	 */
	void onSuccess(String deviceSerial, int onoff);
	
}
