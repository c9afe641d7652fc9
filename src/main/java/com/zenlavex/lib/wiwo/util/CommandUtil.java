/*
 * Translates the library's command strings. getDeviceTypeByCommand reads a device type number from
 * a command's prefix. command2TvKeynum and tvKeynum2Command convert between six-digit TV key
 * commands and key numbers as mirror-image tables, so a change to one table needs the same change
 * in the other.
 */
package com.zenlavex.lib.wiwo.util;

public class CommandUtil {
	public static int getDeviceTypeByCommand(String mCommand) {
		int deviceType = 0;
		// Requiring more than three characters keeps the four-character substring below in range.
		// Null, short or unmatched commands return 0.
		if (mCommand != null && mCommand.length() > 3) {
			// 按命令前缀判断设备类型
			String cmdPrefix = mCommand.substring(0, 3);
			if (cmdPrefix.equals("360")) {
				deviceType = 20;
			} else if (cmdPrefix.equals("330")) {
				deviceType = 19;
			} else if (cmdPrefix.equals("340")) {
				deviceType = 17;
			} else if (cmdPrefix.equals("350")) {
				deviceType = 21;
			} else if (cmdPrefix.equals("311")) {
				deviceType = 5;
			} else {
				cmdPrefix = mCommand.substring(0, 4);
				if (cmdPrefix.equals("3101")) {
					deviceType = 6;
				} else if (cmdPrefix.equals("3102")) {
					deviceType = 18;
				}
			}
		}
		return deviceType;
	}

	public static int command2TvKeynum(String command) {
		int keynum = -1;
		// Only exact matches count, and an unknown or empty command returns -1. Each pair here has
		// its mirror case in tvKeynum2Command: "310131" gives 4, and 4 gives back "310131".
		if (command != null && command.length() != 0) {
			if ("310111".equals(command)) {
				keynum = 0;
			} else if ("310131".equals(command)) {
				keynum = 4;
			} else if ("310101".equals(command)) {
				keynum = 5;
			} else if ("310102".equals(command)) {
				keynum = 6;
			} else if ("310103".equals(command)) {
				keynum = 7;
			} else if ("310104".equals(command)) {
				keynum = 8;
			} else if ("310105".equals(command)) {
				keynum = 9;
			} else if ("310106".equals(command)) {
				keynum = 10;
			} else if ("310107".equals(command)) {
				keynum = 11;
			} else if ("310108".equals(command)) {
				keynum = 12;
			} else if ("310109".equals(command)) {
				keynum = 13;
			} else if ("310118".equals(command)) {
				keynum = 14;
			} else if ("310100".equals(command)) {
				keynum = 15;
			} else if ("310129".equals(command)) {
				keynum = 24;
			} else if ("310120".equals(command)) {
				keynum = 25;
			} else if ("310121".equals(command)) {
				keynum = 26;
			} else if ("310122".equals(command)) {
				keynum = 27;
			} else if ("310123".equals(command)) {
				keynum = 28;
			} else if ("310119".equals(command)) {
				keynum = 29;
			} else if ("310126".equals(command)) {
				keynum = 31;
			} else if ("310124".equals(command)) {
				keynum = 32;
			} else if ("310113".equals(command)) {
				keynum = 33;
			} else if ("310114".equals(command)) {
				keynum = 34;
			} else if ("310115".equals(command)) {
				keynum = 35;
			} else if ("310116".equals(command)) {
				keynum = 36;
			} else if ("310112".equals(command)) {
				keynum = 37;
			}
		}
		return keynum;
	}

	public static String tvKeynum2Command(int keynum) {
		String command = null;
		// Numbers outside 0 to 37 return null at once. In-range numbers without a case (1 to 3, 16
		// to 23 and 30) fall through the switch and also return null.
		if (keynum < 0 || keynum > 37) {
			return null;
		} else {
			switch (keynum) {
			case 0:
				command = "310111";
				break;
			case 4:
				command = "310131";
				break;
			case 5:
				command = "310101";
				break;
			case 6:
				command = "310102";
				break;
			case 7:
				command = "310103";
				break;
			case 8:
				command = "310104";
				break;
			case 9:
				command = "310105";
				break;
			case 10:
				command = "310106";
				break;
			case 11:
				command = "310107";
				break;
			case 12:
				command = "310108";
				break;
			case 13:
				command = "310109";
				break;
			case 14:
				command = "310118";
				break;
			case 15:
				command = "310100";
				break;
			case 24:
				command = "310129";
				break;
			case 25:
				command = "310120";
				break;
			case 26:
				command = "310121";
				break;
			case 27:
				command = "310122";
				break;
			case 28:
				command = "310123";
				break;
			case 29:
				command = "310119";
				break;
			case 31:
				command = "310126";
				break;
			case 32:
				command = "310124";
				break;
			case 33:
				command = "310113";
				break;
			case 34:
				command = "310114";
				break;
			case 35:
				command = "310115";
				break;
			case 36:
				command = "310116";
				break;
			case 37:
				command = "310112";
				break;
			}

		}
		return command;
	}

}
