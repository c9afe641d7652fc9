/*
 * Plain holder of one scanned access point's fields. All of them are kept as strings exactly as
 * set, so signal and channel get no numeric parsing or range check, and every field is null until
 * its setter runs.
 */
package com.gallarel.luyoubao.model;

/**
 * 路由器扫描到的一个无线热点（无线中继页面）
 */
public class APSurvyItemInfo {

    private String encrypType;
    private String signal;
    private String ssid;
    private String bssid;
    private String channel;
    private String security;
    private String wMode;

    public String getEncrypType() {
        return encrypType;
    }

    public void setEncrypType(String encrypType) {
        this.encrypType = encrypType;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    /**
     * Named setwMode after the field wMode; code that fills the object must call this exact name.
     */
    public void setwMode(String wMode) {
        this.wMode = wMode;
    }
}
