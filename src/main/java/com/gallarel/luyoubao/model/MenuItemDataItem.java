/*
 * Models one child entry under a MenuItem, with the same text, action, view id, index and type
 * fields plus an input string. It is a plain Serializable bean with no behaviour.
 */
package com.gallarel.luyoubao.model;

import java.io.Serializable;

/**
 * 插件页面菜单的子项
 */
public class MenuItemDataItem implements Serializable {

    /**
     * Pinned serial version; changing it breaks loading of earlier serialized entries.
     */
    private static final long serialVersionUID = 1L;

    private String action;
    private int index;
    private String text;
    private MenuItemType type;
    private String viewid;
    /**
     * input has only a setter, so it cannot be read back through this class.
     */
    private String input;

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

    public void setInput(String input) {
        this.input = input;
    }
}
