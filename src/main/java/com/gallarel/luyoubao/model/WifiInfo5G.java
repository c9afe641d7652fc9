/*
 * Serializable holder of one 5G radio's settings that mirrors WifiInfo2G field for field and adds
 * the same_as_2g flag; the accessors store and return values as given. MatrixWifiInfoGetTask takes
 * an instance from its result map under "5g". The two classes share no base type or interface, so
 * a field added to one must be added to the other by hand wherever code treats both bands alike.
 */
package com.gallarel.luyoubao.model;

import java.io.Serializable;

/**
 * 5G 无线设置；same_as_2g 为与2.4G相同
 */
public class WifiInfo5G implements Serializable {

    /**
     * Kept fixed so serialized copies stay readable across compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Unset ints read 0 and unset strings read null; nothing here validates channel, power or mode
     * values.
     */
    private int band_width_mode;
    private int channel;
    private String encrypt;
    private int net_type;
    private String password;
    private int power;
    private String security_mode;
    private String ssid;
    private boolean broadcastssid;
    private boolean enabled;
    /**
     * Defaults to false on a new instance, like the other two flags.
     */
    private boolean same_as_2g;

    public int getBand_width_mode() {
        return band_width_mode;
    }

    public void setBand_width_mode(int band_width_mode) {
        this.band_width_mode = band_width_mode;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public int getNet_type() {
        return net_type;
    }

    public void setNet_type(int net_type) {
        this.net_type = net_type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getSecurity_mode() {
        return security_mode;
    }

    public void setSecurity_mode(String security_mode) {
        this.security_mode = security_mode;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean isBroadcastssid() {
        return broadcastssid;
    }

    public void setBroadcastssid(boolean broadcastssid) {
        this.broadcastssid = broadcastssid;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSame_as_2g() {
        return same_as_2g;
    }

    public void setSame_as_2g(boolean same_as_2g) {
        this.same_as_2g = same_as_2g;
    }
}
