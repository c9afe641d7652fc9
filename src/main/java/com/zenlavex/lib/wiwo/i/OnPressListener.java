/*
 * Callback fired with the serial of a Wi‑Fi device that was pressed.
 */
package com.zenlavex.lib.wiwo.i;

/**
 * Wifi设备按下监听。
 */
public interface OnPressListener {
	void onPress(String deviceSerial);
}
