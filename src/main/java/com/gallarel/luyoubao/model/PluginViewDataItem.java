/*
 * Points a plugin page at one setting by id, with an access string and an int index.
 */
package com.gallarel.luyoubao.model;

import java.io.Serializable;

/**
 * 插件页面上引用的一个配置项
 */
public class PluginViewDataItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String access;
    private String id;
    /**
     * index is stored as given; the class neither sorts entries by it nor checks it.
     */
    private int index;

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
