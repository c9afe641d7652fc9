/*
 * Sorts MenuItem, MenuItemDataItem or PluginViewDataItem objects by getIndex in ascending order,
 * with one identical branch per class.
 */
package com.gallarel.luyoubao.util;

import com.gallarel.luyoubao.model.MenuItem;
import com.gallarel.luyoubao.model.MenuItemDataItem;
import com.gallarel.luyoubao.model.PluginViewDataItem;

import java.util.Comparator;

/**
 * 菜单项index比较器(升序)
 */
public class ComparatorIndex implements Comparator<Object> {
    @Override
    public int compare(Object lhs, Object rhs) {
        int flag = 0;

        // lhs picks the branch and rhs is cast to that class, so each sorted list must hold one
        // class only; any other lhs compares equal, leaving such elements in their original order
        // under a stable sort.
        if (lhs instanceof MenuItem) {
            MenuItem l = (MenuItem) lhs;
            MenuItem r = (MenuItem) rhs;

            // Indexes 5 and 2 give 1, so 2 sorts before 5.
            if (l.getIndex() > r.getIndex()) {
                flag = 1;
            } else if (l.getIndex() < r.getIndex()) {
                flag = -1;
            } else {
                flag = 0;
            }
        } else if (lhs instanceof MenuItemDataItem) {
            MenuItemDataItem l = (MenuItemDataItem)lhs;
            MenuItemDataItem r = (MenuItemDataItem)rhs;

            if (l.getIndex() > r.getIndex()) {
                flag = 1;
            } else if (l.getIndex() < r.getIndex()) {
                flag = -1;
            } else {
                flag = 0;
            }
        } else if (lhs instanceof PluginViewDataItem) {
            PluginViewDataItem l = (PluginViewDataItem)lhs;
            PluginViewDataItem r = (PluginViewDataItem)rhs;

            if (l.getIndex() > r.getIndex()) {
                flag = 1;
            } else if (l.getIndex() < r.getIndex()) {
                flag = -1;
            } else {
                flag = 0;
            }
        }

        return flag;
    }
}
