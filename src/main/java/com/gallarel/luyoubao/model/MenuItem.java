/*
 * Models one menu entry of a plugin page: its text, action, view id, position index, type, and a
 * list of MenuItemDataItem children. It is a plain Serializable bean. The list is kept by
 * reference and is null until set, so callers walking items must check for that.
 */
package com.gallarel.luyoubao.model;

import java.io.Serializable;
import java.util.List;

/**
 * 插件页面的菜单项，items 为其子项
 */
public class MenuItem implements Serializable {

    /**
     * Pinned serial version; changing it breaks loading of earlier serialized menus.
     */
    private static final long serialVersionUID = 1L;

    private String action;
    /**
     * index is stored as given; nothing here sorts entries or items by it.
     */
    private int index;
    private List<MenuItemDataItem> items;
    private String text;
    private MenuItemType type;
    private String viewid;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<MenuItemDataItem> getItems() {
        return items;
    }

    public void setItems(List<MenuItemDataItem> items) {
        this.items = items;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MenuItemType getType() {
        return type;
    }

    public void setType(MenuItemType type) {
        this.type = type;
    }

    public String getViewid() {
        return viewid;
    }

    public void setViewid(String viewid) {
        this.viewid = viewid;
    }
}
