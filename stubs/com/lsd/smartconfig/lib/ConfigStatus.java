/*
 * Stand-in for the smart-config SDK's ConfigStatus (com.lsd.smartconfig.lib), which no registry here serves:
 * a device that reported itself configured, and how many have so far in this round.
 */
package com.lsd.smartconfig.lib;

public class ConfigStatus {

    public String mac;
    public int successAmount;

    ConfigStatus(String mac, int successAmount) {
        this.mac = mac;
        this.successAmount = successAmount;
    }
}
