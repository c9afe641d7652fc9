/*
 * Orders AppInfo objects by getState, highest first; for states 3 and 1, compare returns -1 so 3
 * sorts ahead.
 */
package com.gallarel.luyoubao.util;

import com.gallarel.luyoubao.model.AppInfo;

import java.util.Comparator;

public class ComparatorAppState implements Comparator<Object> {
    @Override
    public int compare(Object lhs, Object rhs) {
        int flag = 0;

        // Non-AppInfo left operands compare equal; rhs must be an AppInfo or the cast fails.
        if (lhs instanceof AppInfo) {
            AppInfo l = (AppInfo)lhs;
            AppInfo r = (AppInfo)rhs;

            if (l.getState() < r.getState()) {
                flag = 1;
            } else if (l.getState() > r.getState()) {
                flag = -1;
            } else {
                flag = 0;
            }
        }

        return flag;
    }
}
