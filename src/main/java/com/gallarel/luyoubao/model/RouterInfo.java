/*
 * Holds a saved router record: address and both MACs, login name and password, type, version and
 * channel, SSID, nickname, a state code, and sort letters used for list order. It carries many of
 * ModouRouter's fields, partly under other names, but it is not a LitePal row and lets callers set
 * id.
 */
package com.gallarel.luyoubao.model;

/**
 * 路由器记录（旧版 RouterInfo 表）；sortLetters 为排序首字母
 */
public class RouterInfo {

    private String channel;
    private int id;
    private String mac2g;
    private String mac5g;
    private String nickname;
    private String password;
    private String routerIp;
    private String routerType;
    private String routerVersion;
    /**
     * sortLetters is stored as given; nothing here derives it from nickname or ssid, so callers
     * that sort by it must fill it first.
     */
    private String sortLetters;
    private String ssid;
    /**
     * state is 0 when never set.
     */
    private int state;
    private String username;
    /**
     * routerLogo has only a setter.
     */
    private String routerLogo;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMac2g() {
        return mac2g;
    }

    public void setMac2g(String mac2g) {
        this.mac2g = mac2g;
    }

    public String getMac5g() {
        return mac5g;
    }

    public void setMac5g(String mac5g) {
        this.mac5g = mac5g;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRouterIp() {
        return routerIp;
    }

    public void setRouterIp(String routerIp) {
        this.routerIp = routerIp;
    }

    public String getRouterType() {
        return routerType;
    }

    public void setRouterType(String routerType) {
        this.routerType = routerType;
    }

    public String getRouterVersion() {
        return routerVersion;
    }

    public void setRouterVersion(String routerVersion) {
        this.routerVersion = routerVersion;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setRouterLogo(String routerLogo) {
        this.routerLogo = routerLogo;
    }
}
