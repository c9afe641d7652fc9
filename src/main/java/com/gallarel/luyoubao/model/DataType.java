/*
 * Describes which values one plugin setting may take: a type class, an integer min and max,
 * whether several values may be chosen, and a list of allowed items. PluginDataItem holds one of
 * these as its type. The class does no checking itself, so the bounds and items are only what the
 * caller set, with min and max at 0 and items null until then.
 */
package com.gallarel.luyoubao.model;

import com.gallarel.luyoubao.enumeration.DataTypeClass;

import java.io.Serializable;
import java.util.List;

/**
 * 插件配置项的取值类型：类别、范围、可选项
 */
public class DataType implements Serializable {

    private int max;
    private int min;
    private DataTypeClass typeClass;
    private boolean multiple;
    private List<Object> items;

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public DataTypeClass getTypeClass() {
        return typeClass;
    }

    public void setTypeClass(DataTypeClass typeClass) {
        this.typeClass = typeClass;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public List<Object> getItems() {
        return items;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }
}
