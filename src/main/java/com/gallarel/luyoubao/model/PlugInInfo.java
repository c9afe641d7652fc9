/*
 * Describes one router plugin: its identity, display name and icon, author, size, version, run
 * state, and install and release details. It is a plain Serializable bean. Nine of its fields have
 * getters and setters. The ten from author_mail on have setters only, so those values can be
 * filled in but not read back through this class.
 */
package com.gallarel.luyoubao.model;

import java.io.Serializable;

/**
 * 路由器插件（task/matrix 一代）
 */
public class PlugInInfo implements Serializable {

    /**
     * Pinned serial version; changing it breaks loading of earlier serialized plugins.
     */
    private static final long serialVersionUID = 1L;

    private String author;
    private String display_name;
    private String icon_url;
    /**
     * id is a String here, unlike the int ids of the LitePal models.
     */
    private String id;
    private String name;
    private String package_id;
    /**
     * size is kept as text, not a number, so callers must parse it before comparing sizes.
     */
    private String size;
    private String version;
    /**
     * running is false when never set.
     */
    private boolean running;
    private String author_mail;
    private String description;
    private String homepage;
    private String icon;
    /**
     * install_date is a long while release_date is a String, so the two dates are stored in
     * different forms.
     */
    private long install_date;
    private String instruction;
    private String location;
    /**
     * md5_sum is stored as given; nothing here computes or checks it.
     */
    private String md5_sum;
    private String release_date;
    private String url;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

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

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setAuthor_mail(String author_mail) {
        this.author_mail = author_mail;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInstall_date(long install_date) {
        this.install_date = install_date;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMd5_sum(String md5_sum) {
        this.md5_sum = md5_sum;
    }

    public void setRelease_date(String release_date) {
        this.release_date = release_date;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
