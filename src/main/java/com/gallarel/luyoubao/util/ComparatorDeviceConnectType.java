/*
 * Orders DeviceInfo or QosSpeedlimitConfigInfo objects by getConnectType, highest first; any other
 * left operand compares equal to everything.
 */
package com.gallarel.luyoubao.util;

import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.model.QosSpeedlimitConfigInfo;

import java.util.Comparator;

public class ComparatorDeviceConnectType implements Comparator<Object> {
    @Override
    public int compare(Object lhs, Object rhs) {
        int flag = 0;

        // The type of lhs selects the branch and rhs is cast to the same type, so a list must not
        // mix the two classes.
        if (lhs instanceof DeviceInfo) {
            DeviceInfo l = (DeviceInfo) lhs;
            DeviceInfo r = (DeviceInfo) rhs;

            // For connect types 2 and 0 this returns -1, placing 2 first.
            if (l.getConnectType() > r.getConnectType()) {
                flag = -1;
            } else if (l.getConnectType() < r.getConnectType()) {
                flag = 1;
            } else {
                flag = 0;
            }
        } else if (lhs instanceof QosSpeedlimitConfigInfo) {
            QosSpeedlimitConfigInfo l = (QosSpeedlimitConfigInfo)lhs;
            QosSpeedlimitConfigInfo r = (QosSpeedlimitConfigInfo)rhs;

            if (l.getConnectType() > r.getConnectType()) {
                flag = -1;
            } else if (l.getConnectType() < r.getConnectType()) {
                flag = 1;
            } else {
                flag = 0;
            }
        }

        return flag;
    }
}
