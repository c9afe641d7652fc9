/*
 * Stores a known router as a LitePal table row: hardware and ROM details, both Wi-Fi MAC
 * addresses, SSID, nickname, login name and password, and two int state flags. Because the class
 * extends DataSupport, instances are saved and queried through LitePal, which fills in id. There
 * is no setter for id here.
 */
package com.gallarel.luyoubao.model;

import org.litepal.crud.DataSupport;

/**
 * 记录过的路由器（LitePal表）。recordState 1 为已登录记录，state 1 为当前连接
 */
public class ModouRouter extends DataSupport {

    private String hardwareVersion;
    /**
     * Primary key managed by LitePal on save; it is read through getId and never assigned by this
     * class.
     */
    private int id;
    private String mac2G;
    private String mac5G;
    private String nickname;
    private String password;
    private int recordState;
    private String romChannel;
    private String romVersion;
    private String routerType;
    private String ssid;
    /**
     * state and recordState are independent ints. Both default to 0, which matches neither of the
     * 1 meanings, so a new row counts as neither logged in nor current until a caller sets them.
     */
    private int state;
    private String username;
    /**
     * routerIp has only a setter, so the saved address cannot be read back through this class.
     */
    private String routerIp;

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public int getId() {
        return id;
    }

    public String getMac2G() {
        return mac2G;
    }

    public void setMac2G(String mac2G) {
        this.mac2G = mac2G;
    }

    public String getMac5G() {
        return mac5G;
    }

    public void setMac5G(String mac5G) {
        this.mac5G = mac5G;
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

    public int getRecordState() {
        return recordState;
    }

    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    public String getRomChannel() {
        return romChannel;
    }

    public void setRomChannel(String romChannel) {
        this.romChannel = romChannel;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public String getRouterType() {
        return routerType;
    }

    public void setRouterType(String routerType) {
        this.routerType = routerType;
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

    public void setRouterIp(String routerIp) {
        this.routerIp = routerIp;
    }
}
