/*
 * Holds a pair of DNS server addresses as plain strings, and is carried inside MatrixWanInfo as
 * its customDns field.
 */
package com.gallarel.luyoubao.model;

/**
 * 自定义DNS（DHCP/PPPoE上网方式）
 */
public class CustomDns {

    private String dns1;
    private String dns2;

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
}
