/*
 * Holds one device's priority setting: the same device fields as QosSpeedlimitConfigInfo, with an
 * int prio in place of the limits.
 */
package com.gallarel.luyoubao.model;

/**
 * 设备优先级设置（QoS）
 */
public class QosVipConfigInfo {

    /**
     * connectType is an int code with no meaning defined here.
     */
    private int connectType;
    private String deviceName;
    private String ip;
    private String mac;
    private String name;
    /**
     * prio has no range check here. It is 0 when never set, and this class does not define what
     * its values mean.
     */
    private int prio;
    private String vendor;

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

    public int getPrio() {
        return prio;
    }

    public void setPrio(int prio) {
        this.prio = prio;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
