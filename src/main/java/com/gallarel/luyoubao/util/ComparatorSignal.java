/*
 * Sorts APSurvyItemInfo entries by signal, highest numeric value first.
 */
package com.gallarel.luyoubao.util;

import com.gallarel.luyoubao.model.APSurvyItemInfo;

import java.util.Comparator;

public class ComparatorSignal implements Comparator<Object> {
    @Override
    public int compare(Object lhs, Object rhs) {
        int flag = 0;

        if (lhs instanceof APSurvyItemInfo) {
            APSurvyItemInfo l = (APSurvyItemInfo)lhs;
            APSurvyItemInfo r = (APSurvyItemInfo)rhs;

            // Both signals are compared as Integer values; for -40 and -70 this returns -1, so -40
            // sorts first, and a non-APSurvyItemInfo lhs compares equal.
            if (Integer.valueOf(l.getSignal()) > Integer.valueOf(r.getSignal())) {
                flag = -1;
            } else if (Integer.valueOf(l.getSignal()) < Integer.valueOf(r.getSignal())) {
                flag = 1;
            } else {
                flag = 0;
            }
        }

        return flag;
    }
}
