/*
 * Holds one plugin setting: id, name, tip text, a DataType describing the allowed values, the
 * current value and a group id.
 */
package com.gallarel.luyoubao.model;

import java.io.Serializable;

/**
 * 插件的一个配置值
 */
public class PluginDataItem implements Serializable {

    private String id;
    private String name;
    private String tips;
    private DataType type;
    /**
     * value is an untyped Object, and nothing here checks it against the type's min, max or items;
     * callers cast it themselves.
     */
    private Object value;
    /**
     * group_id has only a setter.
     */
    private String group_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public DataType getType() {
        return type;
    }

    public void setType(DataType type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }
}
