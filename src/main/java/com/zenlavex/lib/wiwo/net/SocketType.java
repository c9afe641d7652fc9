package com.zenlavex.lib.wiwo.net;

/**
 * @description:Socket类型
 */
public enum SocketType {

	/**
	 * UDP
	 */
	 UDP,
	/**
	 * TCP
	 */
	 TCP;
}
