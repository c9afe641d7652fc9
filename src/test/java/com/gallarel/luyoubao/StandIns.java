package com.gallarel.luyoubao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gallarel.luyoubao.widget.CustomPasswordWidget;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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
        // One dnsmasq serves every test class in the JVM; later calls return at once.
        if (dns != null) {
            return;
        }
        // Kept in the foreground so the Process stays its handle and the shutdown hook can end it.
        dns = new ProcessBuilder("dnsmasq", "--keep-in-foreground", "--conf-file=" + new File("stubs/dnsmasq.conf").getAbsolutePath())
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> dns.destroy()));
        // Gives dnsmasq time to bind port 53 before the first lookup.
        Thread.sleep(300);
    }

    public static RouterStub startRouter() throws Exception {
        // Port 80 needs root as well; each caller stops the router it gets.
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
        // A /8, so every loopback address counts as on the phone's network.
        dhcp.netmask = ipToInt("255.0.0.0");
        shadowOf(wm).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The network is set for its type and as the active network, so it is found by either
        // lookup.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Starts the launcher screen on the router's Wi-Fi and waits until discovery offers the router. */
    public static ActivityController<MainActivity_> discover() throws Exception {
        joinWifi("127.0.0.1");
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        final View banner = main.get().findViewById(R.id.new_router_add_layout);
        // Discovery runs on the app's threads; the banner shows once the router is found.
        waitFor("the new-router banner", () -> banner.getVisibility() == View.VISIBLE);
        return main;
    }

    /** The banner opens the login screen, as a tap on it does. */
    public static LoginActivity_ openLogin(ActivityController<MainActivity_> main) {
        main.get().findViewById(R.id.new_router_add_layout).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity_.class, next).setup().get();
    }

    /** Types the password on the login screen and taps the login button. */
    public static void login(LoginActivity_ login, String password) {
        ((CustomPasswordWidget) login.findViewById(R.id.login_password)).setText(password);
        login.doLogin(null);
    }

    /** Discovery, then login with the router's password; back on the main screen, which resumes. */
    public static ActivityController<MainActivity_> signIn() throws Exception {
        ActivityController<MainActivity_> main = discover();
        final LoginActivity_ login = openLogin(main);
        login(login, PASSWORD);
        waitFor("the login", login::isFinishing);
        // The cookie of the first login; it must not be null, since the wait below compares it.
        final String first = com.gallarel.luyoubao.util.CommonUtil.getCookie(login);
        // Pausing and resuming the screen makes it log in again.
        main.pause().resume();
        // Back on the main screen the app logs in again silently, as on every resume.
        waitFor("the silent login", () -> !first.equals(com.gallarel.luyoubao.util.CommonUtil.getCookie(login)));
        return main;
    }

    /** The session list on the main screen's current tab, once it has an adapter (else null). */
    public static android.widget.ListView sessionList(MainActivity_ main) {
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
        android.widget.ListView list = tab == null ? null : (android.widget.ListView) tab.findViewById(R.id.session_list);
        // Null until the tab has a view, its list and an adapter, so a wait can poll it.
        return list == null || list.getAdapter() == null ? null : list;
    }

    /** The status session's row on the main screen's session list, tapped; the screen it starts, run. */
    public static RouterStatusActivity_ openStatus(MainActivity_ main) throws Exception {
        // Two sessions must be loaded before the rows are looked through.
        waitFor("the sessions", () -> sessionList(main) != null && sessionList(main).getAdapter().getCount() == 2);
        android.widget.ListView sessions = sessionList(main);
        for (int i = 0; i < sessions.getAdapter().getCount(); i++) {
            // Every row whose service is 1 is clicked; the loop does not stop at the first one.
            if (((com.gallarel.luyoubao.model.ModouRouterService) sessions.getAdapter().getItem(i)).getService() == 1) {
                sessions.performItemClick(null, i, 0);
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        final RouterStatusActivity_ screen = Robolectric.buildActivity(RouterStatusActivity_.class, next).setup().get();
        waitFor("the menu", () -> screen.getMenu().getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Swipes a row of a swipe-menu list open and taps its menu button at the given index. */
    public static void swipeMenuClick(android.widget.ListView list, int position, int index) throws Exception {
        // The row's child index is its adapter position minus the first visible position.
        android.view.ViewGroup row = (android.view.ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        int y = row.getTop() + row.getHeight() / 2;
        // The swipe starts 10 px inside the right edge and moves left.
        int right = list.getWidth() - 10;
        long now = android.os.SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{android.view.MotionEvent.ACTION_DOWN, right}, {android.view.MotionEvent.ACTION_MOVE, right - 40},
                {android.view.MotionEvent.ACTION_MOVE, right - 400}, {android.view.MotionEvent.ACTION_UP, right - 400}}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, step[0], step[1], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        // A second of looper time lets the menu finish opening before its button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((android.view.ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The text of the newest dialog the app showed (alerts, its toast dialogs). */
    public static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty when no dialog has been shown.
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Every text a view tree shows, joined by '|'. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView && view.isShown()) {
            // Only texts that are shown, depth first; each text ends with '|', so "A" and "B" give
            // "A|B|".
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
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
        // A 60 s limit of wall time.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Looper time moves 100 ms on each pass, so the first check follows one idle and
            // delayed messages come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
