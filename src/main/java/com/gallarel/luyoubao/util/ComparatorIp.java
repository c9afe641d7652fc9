package com.gallarel.luyoubao.util;

import com.gallarel.luyoubao.model.DeviceInfo;

import java.util.Comparator;

public class ComparatorIp implements Comparator<Object>{

	@Override
	public int compare(Object lhs, Object rhs) {
		int flag = 0;
		// Only the left operand's type is checked; a DeviceInfo lhs with any other rhs type throws
		// ClassCastException, and non-DeviceInfo lhs compares equal.
		if(lhs instanceof DeviceInfo){
			flag = ((DeviceInfo) lhs).getDeviceIp().compareTo(((DeviceInfo)rhs).getDeviceIp());
		}
		return flag;
	}
}
