package com.gallarel.luyoubao.enumeration;

/**
 * 固件类型
 */
public enum FirmwareType 
{
	TYPE_TOMATO,	// Tomato，番茄
	TYPE_OPENWRT, 	// OpenWRT
	TYPE_DDWRT,		// DD-WRT
	TYPE_GARGOYLE,	// Gargoyle，石像鬼
	/**
	 * Used when no other firmware type applies.
	 */
	TYPE_NONE;
}
