package com.gallarel.luyoubao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import router.RouterStub;

/**
 * What the tests run the app against: the router's DNS (dnsmasq on 127.0.0.1:53, stubs/dnsmasq.conf), the stand-in
 * router on port 80 of 127.0.0.1, and the phone's Wi-Fi given to Robolectric's shadows.
 */
public final class StandIns {

    public static final String SSID = "HomeRouter";
    /** The router's 2.4G MAC, as its TXT record gives it. */
    public static final String BSSID = "02:11:22:33:44:55";
    /** The phone's own MAC: one of the stand-in router's connected devices. */
    public static final String PHONE_MAC = "A0:B1:C2:D3:E4:01";
    public static final String PASSWORD = "admin";

    private static Process dns;

    private StandIns() {
    }

    /** Starts dnsmasq once for the test JVM (it needs port 53: the tests run as root). */
    public static synchronized void startDns() throws Exception {
        if (dns != null) {
            return;
        }
        dns = new ProcessBuilder("dnsmasq", "--keep-in-foreground", "--conf-file=" + new File("stubs/dnsmasq.conf").getAbsolutePath())
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> dns.destroy()));
        Thread.sleep(300);
    }

    public static RouterStub startRouter() throws Exception {
        return new RouterStub(80, PASSWORD).start();
    }

    /** The phone joins the router's Wi-Fi: connected, with its SSID, BSSID and the given gateway. */
    public static void joinWifi(String gateway) {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setMacAddress(PHONE_MAC);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = ipToInt(gateway);
        dhcp.ipAddress = ipToInt("127.0.0.1");
        dhcp.netmask = ipToInt("255.0.0.0");
        shadowOf(wm).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** DhcpInfo's form: the first octet in the low byte. */
    private static int ipToInt(String ip) {
        String[] parts = ip.split("\\.");
        int value = 0;
        for (int i = 3; i >= 0; i--) {
            value = (value << 8) | Integer.parseInt(parts[i]);
        }
        return value;
    }

    /** Runs the main looper (and its clock) until the condition holds; the app's threads work meanwhile. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
