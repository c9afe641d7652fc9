/*
 * Plain holder of the hotspot the router relays from, with every field a string that stays null
 * until its setter runs.
 */
package com.gallarel.luyoubao.model;

/**
 * 路由器当前中继的上级热点
 */
public class CurrentApClientInfo {

    private String ssid;
    private String bssid;
    private String channel;
    private String encrypType;
    /**
     * Held in plain text as given to setPassword; the class applies no encoding.
     */
    private String password;
    private String security;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEncrypType(String encrypType) {
        this.encrypType = encrypType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSecurity(String security) {
        this.security = security;
    }
}
