/*
 * Serializable holder of plugin configuration: a default map of values, a map from name to a
 * further map of values, a multi_config flag and current_config_name, each with a plain getter and
 * setter.
 */
package com.gallarel.luyoubao.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 插件配置数据定义
 */
public class PluginConfig implements Serializable {

    private Map<String, Object> default_config;

    private Map<String,Map<String,Object>> configs;

    private boolean multi_config;

    private String current_config_name;

    public String getCurrent_config_name() {
        return current_config_name;
    }

    public void setCurrent_config_name(String current_config_name) {
        this.current_config_name = current_config_name;
    }

    /**
     * Returns the stored map itself, not a copy, so edits made by a caller change this object;
     * every map is null until set.
     */
    public Map<String, Map<String, Object>> getConfigs() {
        return configs;
    }

    public void setConfigs(Map<String, Map<String, Object>> configs) {
        this.configs = configs;
    }

    public boolean isMulti_config() {
        return multi_config;
    }

    public void setMulti_config(boolean multi_config) {
        this.multi_config = multi_config;
    }

    public Map<String, Object> getDefault_config() {
        return default_config;
    }

    public void setDefault_config(Map<String, Object> default_config) {
        this.default_config = default_config;
    }
}
