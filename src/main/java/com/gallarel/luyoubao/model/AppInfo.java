/*
 * Carries one router plugin's metadata as a Serializable bean, so a whole instance can go into an
 * Intent extra or a Bundle between screens. Fields are set one by one through setters and read
 * back through getters. There is no constructor logic, validation or equals, so two instances with
 * the same id are still different objects. Numbers and flags start at 0 and false, and strings at
 * null, until they are set.
 */
package com.gallarel.luyoubao.model;

import java.io.Serializable;

/**
 * 路由器插件（应用商店或已安装列表中的一项）；state 供列表排序
 */
public class AppInfo implements Serializable {

    /**
     * Fixed, so Java serialization does not derive an id from the class shape; adding a field then
     * leaves earlier serialized instances readable, with the new field at its default.
     */
    private static final long serialVersionUID = 1L;

    private String author;
    private String author_mail;
    private String description;
    private String display_name;
    private String homepage;
    private String icon_url;
    private String id;
    /**
     * Held as a long with no unit conversion here; whatever number the setter gets is returned
     * unchanged.
     */
    private long install_date;
    private String name;
    private String os_version;
    private String package_id;
    /**
     * Kept as the text given; nothing here parses it as a number.
     */
    private String size;
    /**
     * Defaults to 0 until setState is called; its values are not checked here, so any int is
     * accepted.
     */
    private int state;
    private String version;
    /**
     * Read through isIs_sys_app, which keeps the field's is_ prefix.
     */
    private boolean is_sys_app;
    /**
     * False until setNeedUpgrade(true); nothing in this class compares versions to set it.
     */
    private boolean needUpgrade;
    private String icon;
    private String instruction;
    private String location;
    /**
     * Kept as the text given to setMd5_sum; this class does no hashing or checking with it.
     */
    private String md5_sum;
    private String release_date;
    private boolean running;
    private String url;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor_mail() {
        return author_mail;
    }

    public void setAuthor_mail(String author_mail) {
        this.author_mail = author_mail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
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

    public long getInstall_date() {
        return install_date;
    }

    public void setInstall_date(long install_date) {
        this.install_date = install_date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isIs_sys_app() {
        return is_sys_app;
    }

    public void setIs_sys_app(boolean is_sys_app) {
        this.is_sys_app = is_sys_app;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
