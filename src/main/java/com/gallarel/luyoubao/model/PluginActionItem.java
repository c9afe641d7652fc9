/*
 * Serializable holder of one plugin action: a string id, input and cmd plus three boolean flags,
 * each exposed through a plain getter and setter.
 */
package com.gallarel.luyoubao.model;

import java.io.Serializable;

/**
 * 插件操作项数据定义
 */
public class PluginActionItem implements Serializable {
    /**
     * Strings stay null and booleans false until set; with no serialVersionUID declared, changing
     * these fields changes the computed serialized form, so previously serialized instances can
     * fail to read.
     */
    private String id;

    private boolean is_sync;

    private String input;

    private String cmd;

    private boolean relative;

    private boolean reload;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isIs_sync() {
        return is_sync;
    }

    public void setIs_sync(boolean is_sync) {
        this.is_sync = is_sync;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public boolean isRelative() {
        return relative;
    }

    public void setRelative(boolean relative) {
        this.relative = relative;
    }

    public boolean isReload() {
        return reload;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }
}
