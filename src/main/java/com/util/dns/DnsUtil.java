/*
 * Declares native PTR, A and TXT record lookups; this class loads no library.
 */
package com.util.dns;

public class DnsUtil {

    public native String getPtrRecord(String dns, String refIp);
    public native String getARecord(String dns, String refIp);
    public native String getTxtRecord(String dns, String refIp);

}
