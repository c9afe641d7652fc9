/*
 * Orders DeviceInfo objects by IP address, converting each dotted address to a number so they sort
 * numerically rather than as text.
 */
package com.gallarel.luyoubao.util;

import com.gallarel.luyoubao.model.DeviceInfo;

import java.util.Comparator;

public class ComparatorIp implements Comparator<Object>{

	@Override
	public int compare(Object lhs, Object rhs) {
		int flag = 0;
		// A left operand that is not a DeviceInfo yields 0, so the pair counts as equal.
		if(lhs instanceof DeviceInfo){
			flag = Long.compare(toNumber(((DeviceInfo) lhs).getDeviceIp()), toNumber(((DeviceInfo)rhs).getDeviceIp()));
		}
		return flag;
	}

	/** The address as one number, octet by octet, so 192.168.1.9 comes before 192.168.1.10. */
	private static long toNumber(String ip) {
		long number = 0;
		for (String octet : ip.split("\\.")) {
			number = number * 256 + Integer.parseInt(octet);
		}
		return number;
	}
}
