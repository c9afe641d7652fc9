/*
 * Stores one service or plugin the app knows about as a LitePal row: display name, original name,
 * package id, icon URL, description and version. LitePal assigns id on save. description and
 * version can be set but have no getters here.
 */
package com.gallarel.luyoubao.model;

import org.litepal.crud.DataSupport;

/**
 * App已知的服务/插件（LitePal表）
 */
public class ModouService extends DataSupport {

    private String iconUrl;
    private int id;
    private String name;
    private String originalName;
    /**
     * packageId is a plain string column; nothing here enforces that two rows differ in it.
     */
    private String packageId;
    private String description;
    private String version;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
