/*
 * Sorts QosVipConfigInfo objects by getPrio, lowest value first; other left operands compare
 * equal.
 */
package com.gallarel.luyoubao.util;

import com.gallarel.luyoubao.model.QosVipConfigInfo;

import java.util.Comparator;

/**
 * 优先级比较器
 */
public class ComparatorPrio implements Comparator<Object> {
    @Override
    public int compare(Object lhs, Object rhs) {
        int flag = 0;

        if (lhs instanceof QosVipConfigInfo) {
            QosVipConfigInfo l = (QosVipConfigInfo)lhs;
            QosVipConfigInfo r = (QosVipConfigInfo)rhs;

            // Prios 1 and 4 give -1, so 1 sorts ahead; rhs must be the same class as lhs.
            if (l.getPrio() < r.getPrio()) {
                flag = -1;
            } else if (l.getPrio() > r.getPrio()) {
                flag = 1;
            } else {
                flag = 0;
            }
        }

        return flag;
    }
}
