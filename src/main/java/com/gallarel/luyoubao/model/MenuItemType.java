/*
 * Lists the three menu item kinds: COMMAND, MENU and VIEW.
 */
package com.gallarel.luyoubao.model;

public enum MenuItemType {
    COMMAND,
    MENU,
    VIEW,
}
