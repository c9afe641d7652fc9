/*
 * Holds the router's LAN and DHCP settings as plain fields: the router's own address, mask and
 * gateway, the DHCP pool bounds, two DNS servers with their method strings, and lease timing. The
 * first eight fields have getters and setters. The rest have only setters, so values such as the
 * lease time can be filled in but not read back through this class.
 */
package com.gallarel.luyoubao.model;

/**
 * 路由器局域网及DHCP设置；time 为租期（秒）
 */
public class MatrixLanInfo {

    private String dns1;
    private String dns2;
    private String gateWay;
    private String ip;
    /**
     * ipaddrStart and ipaddrEnd bound the DHCP pool as address strings. Nothing here checks that
     * start comes before end or that both lie in the subnet.
     */
    private String ipaddrEnd;
    private String ipaddrStart;
    private String netMask;
    /**
     * DHCP on/off flag; it is false when never set.
     */
    private boolean dhchEnable;
    private String dhcpNetMask;
    private String dns1Method;
    private String dns2Method;
    /**
     * hour, minute and time are set independently and nothing here ties them together, so a caller
     * setting the lease must keep them consistent itself.
     */
    private int hour;
    private String mac;
    private int minute;
    private int time;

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

    public String getGateWay() {
        return gateWay;
    }

    public void setGateWay(String gateWay) {
        this.gateWay = gateWay;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIpaddrEnd() {
        return ipaddrEnd;
    }

    public void setIpaddrEnd(String ipaddrEnd) {
        this.ipaddrEnd = ipaddrEnd;
    }

    public String getIpaddrStart() {
        return ipaddrStart;
    }

    public void setIpaddrStart(String ipaddrStart) {
        this.ipaddrStart = ipaddrStart;
    }

    public String getNetMask() {
        return netMask;
    }

    public void setNetMask(String netMask) {
        this.netMask = netMask;
    }

    public boolean isDhchEnable() {
        return dhchEnable;
    }

    public void setDhchEnable(boolean dhchEnable) {
        this.dhchEnable = dhchEnable;
    }

    public void setDhcpNetMask(String dhcpNetMask) {
        this.dhcpNetMask = dhcpNetMask;
    }

    public void setDns1Method(String dns1Method) {
        this.dns1Method = dns1Method;
    }

    public void setDns2Method(String dns2Method) {
        this.dns2Method = dns2Method;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
