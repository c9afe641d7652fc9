/*
 * Holds one device's speed limit: identifying name, IP, MAC and vendor, a connection code, integer
 * up and down limits, and an active flag.
 */
package com.gallarel.luyoubao.model;

/**
 * 设备限速设置（QoS），up/down 为0表示不限
 */
public class QosSpeedlimitConfigInfo {

    private int connectType;
    private String deviceName;
    /**
     * down and up are plain ints with no unit or range check. Both default to 0, so a freshly
     * created instance sets no limit in either direction until a caller fills them in.
     */
    private int down;
    private String ip;
    private String mac;
    private String name;
    private int up;
    private String vendor;
    /**
     * active is separate from the limits; it defaults to false, and setting up or down does not
     * change it.
     */
    private boolean active;

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDown() {
        return down;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
