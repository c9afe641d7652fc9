/*
 * Models one plugin page: an id, name and type, a list of PluginViewDataItem entries, a map from
 * string to PluginViewDataItem, and a list of MenuItem.
 */
package com.gallarel.luyoubao.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 插件的一个配置页面
 */
public class PluginView implements Serializable {

    /**
     * Pinned serial version; changing it breaks loading of earlier serialized pages.
     */
    private static final long serialVersionUID = 1L;

    private List<PluginViewDataItem> data;
    /**
     * data and dataMap are set separately, and nothing here keeps the map in step with the list,
     * so a caller that changes one must update the other.
     */
    private Map<String, PluginViewDataItem> dataMap;
    private String id;
    private List<MenuItem> menu;
    private String name;
    private String type;

    public List<PluginViewDataItem> getData() {
        return data;
    }

    public void setData(List<PluginViewDataItem> data) {
        this.data = data;
    }

    public Map<String, PluginViewDataItem> getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map<String, PluginViewDataItem> dataMap) {
        this.dataMap = dataMap;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<MenuItem> getMenu() {
        return menu;
    }

    public void setMenu(List<MenuItem> menu) {
        this.menu = menu;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
