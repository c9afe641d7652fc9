/*
 * Holds the router's WAN settings: a type string and a separate connect_type, account and
 * password, static address, mask and gateway, DNS servers plus an optional CustomDns pair, and
 * tuning values such as MTU and idle time. Fields are stored exactly as set, with no validation.
 * The six fields from idle_time on have setters only, so they can be filled in but not read back
 * here.
 */
package com.gallarel.luyoubao.model;

/**
 * 路由器外网设置（type: DHCP/PPPOE/STATIC...）
 */
public class MatrixWanInfo {

    private String account;
    /**
     * connect_type and type are separate strings; setting one does not change the other.
     */
    private String connect_type;
    /**
     * customDns is null until set. The getter returns the same instance, so changes made through
     * it show up in this object.
     */
    private CustomDns customDns;
    private String dns1;
    private String dns2;
    private String gateway;
    private String ip;
    private String mask;
    private String password;
    private String type;
    private int idle_time;
    private boolean macCloneEnabled;
    private String macCloneMac;
    /**
     * mtu, idle_time, pedial_period and uptime default to 0 when never set.
     */
    private int mtu;
    private int pedial_period;
    private int uptime;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getConnect_type() {
        return connect_type;
    }

    public void setConnect_type(String connect_type) {
        this.connect_type = connect_type;
    }

    public CustomDns getCustomDns() {
        return customDns;
    }

    public void setCustomDns(CustomDns customDns) {
        this.customDns = customDns;
    }

    public String getDns1() {
        return dns1;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public String getDns2() {
        return dns2;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIdle_time(int idle_time) {
        this.idle_time = idle_time;
    }

    public void setMacCloneEnabled(boolean macCloneEnabled) {
        this.macCloneEnabled = macCloneEnabled;
    }

    public void setMacCloneMac(String macCloneMac) {
        this.macCloneMac = macCloneMac;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public void setPedial_period(int pedial_period) {
        this.pedial_period = pedial_period;
    }

    public void setUptime(int uptime) {
        this.uptime = uptime;
    }
}
