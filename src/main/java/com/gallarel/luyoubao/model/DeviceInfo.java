/*
 * Carries one device seen by the router: its name fields, IP and MAC address, vendor, tag and two
 * integer codes. It is a plain Serializable bean that stores each field exactly as set and derives
 * nothing.
 */
package com.gallarel.luyoubao.model;

import java.io.Serializable;

/**
 * 连接到路由器的设备（在线/黑名单/待审核列表）；connectType 为连接方式
 */
public class DeviceInfo implements Serializable {

    /**
     * Pinned serial version. Serialized instances keep loading after compatible field changes, and
     * changing this number makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String cnName;
    /**
     * connectType is an int code whose values are not defined in this class; it is 0 when never
     * set.
     */
    private int connectType;
    private String deviceIp;
    private String deviceMac;
    private String deviceName;
    private String nickname;
    private String tag;
    private String vendor;
    /**
     * type has only a setter, so it can be written but not read back through this class.
     */
    private int type;

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setType(int type) {
        this.type = type;
    }
}
