package com.zenlavex.lib.wiwo.i;

/**
 * 重新连接接口
 */
public interface IReconnect {
	/**
	 * 当设备控制返回500错误时重新连接，非500错误则不会触发此方法。
	 */
	void reconnect(String deviceSerial);
	
	/**
	 * 重新连接结果处理
	 * @param status
	 * 		0缺省，没有意义
	 * 		1断线失败，在线正常；
	 * 		2断线失败，在线时异常;
	 * 		3断线成功;
	 * 		4在线成功;
	 */
	void onReconnectResult(String deviceSerial, int status);
}
