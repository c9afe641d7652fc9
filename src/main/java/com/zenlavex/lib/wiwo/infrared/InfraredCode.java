/*
 * Turns a command string into an infrared code by reading its device type and handing the command
 * to the matching code class.
 */
package com.zenlavex.lib.wiwo.infrared;

import com.zenlavex.lib.wiwo.util.CommandUtil;

/**
 * 掌上通用红外码库，生成红外码。
 */
public class InfraredCode {

	/**
	 * 根据命令生成红外码。
	 * @param command 示例：73-d0-6 -310a0-22-00-00-为[小米机顶盒--电源开关（关）]，
	 * 			73-d0-6 -310a0-22-ff-ff-为[小米机顶盒--电源开关（开）]
	 * @return 红外码
	 */
	public static byte[] getCode(String command) {
		byte[] code = null;
		if (command != null) {
			try {
				// Only two device types produce a code. For any other type, a null command, or an
				// exception, which is printed, the result stays null.
				int deviceType = CommandUtil.getDeviceTypeByCommand(command);
				if (deviceType == 20) {
					code = MiRemoteCode.getCode(command);
				} else if (deviceType == 21) {
					code = AppleTvCode.getCode(command);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return code;
	}

}
