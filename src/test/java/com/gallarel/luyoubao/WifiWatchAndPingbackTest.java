/*
 * Each test runs against the router that StandIns starts. The first signs in, opens the status
 * screen for the home router's status session and feeds it two Wi-Fi state broadcasts: one for
 * another access point, then one for the home one. The second opens the launcher directly and lets
 * a worker thread die with an uncaught exception, then checks what the router's cloud side
 * recorded. Recorded events are lists of string maps, scanned by type under the list's own lock.
 */
package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.gallarel.luyoubao.db.ModouRouterServiceTable;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.model.ModouRouterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

import router.RouterStub;

/** The Wi-Fi change watch on the router screens, and the usage and crash pingbacks that reach the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiWatchAndPingbackTest {

    private RouterStub router;

    @Before
    public void setUp() throws Exception {
        StandIns.startDns();
        router = StandIns.startRouter();
    }

    @After
    public void tearDown() {
        router.stop();
    }

    @Test
    public void anotherWifiOnTheStatusScreenRaisesTheAlertUntilTheRouterIsBack() throws Exception {
        MainActivity_ main = StandIns.signIn().get();
        // The home router row is the one recorded under the BSSID that StandIns uses.
        int home = ModouRouterTable.findRouterByMac(StandIns.BSSID).getId();
        ModouRouterService status = null;
        // The loop keeps the last session with service 1 and stays null if there is none.
        for (ModouRouterService rs : ModouRouterServiceTable.findDataByRouter(home)) {
            status = rs.getService() == 1 ? rs : status;
        }
        // The status screen gets that session as the "rs" extra.
        Robolectric.buildActivity(RouterStatusActivity_.class,
                new Intent(main, RouterStatusActivity_.class).putExtra("rs", status)).setup();

        // A connected broadcast for a different BSSID is the change that must raise the alert.
        RuntimeEnvironment.getApplication().sendBroadcast(networkState("02:99:88:77:66:55"));
        StandIns.waitFor("the alert", () -> StandIns.latestDialogText().contains("无线网络已切换"));
        // The alert is captured now, so the later check is on this dialog and not on one shown
        // afterwards.
        Dialog alert = ShadowDialog.getLatestDialog();
        // Rejoining the home BSSID must close that same alert.
        RuntimeEnvironment.getApplication().sendBroadcast(networkState(StandIns.BSSID));
        StandIns.waitFor("the alert closed", () -> !alert.isShowing());
    }

    @Test
    public void pageOpensAndCrashesReachTheCloud() throws Exception {
        StandIns.joinWifi("127.0.0.1");
        Robolectric.buildActivity(MainActivity_.class).setup();
        StandIns.waitFor("the page-open pingback", () -> type(router.cloud.pingbacks, "APP_PAGE_OPEN") != null);
        // The page-open message ends with a fixed phrase after the page's name.
        assertTrue(type(router.cloud.pingbacks, "APP_PAGE_OPEN").get("msg").endsWith("has been opened"));

        // The thread throws with nothing catching it, so the app's uncaught-exception handling
        // reports it.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("lost the router");
        }, "worker");
        worker.start();
        worker.join();
        // Read straight after join with no waiting, so the crash record must exist once the thread
        // has ended.
        Map<String, String> crash = type(router.cloud.crashes, "APP_CRASH");
        // The message begins "thread <name>: " followed by the exception's toString.
        assertTrue(crash.get("msg").startsWith("thread worker: java.lang.IllegalStateException: lost the router"));
        assertEquals("1.0", crash.get("version"));
    }

    private static Map<String, String> type(java.util.List<Map<String, String>> events, String type) {
        // Locks the list so the scan does not overlap with events being added to it.
        synchronized (events) {
            for (Map<String, String> event : events) {
                if (type.equals(event.get("type"))) {
                    return event;
                }
            }
        }
        // Null means no event of this type has been recorded yet, which waitFor treats as not
        // ready.
        return null;
    }

    /** The system's broadcast: Wi-Fi connected, to the access point of this BSSID. */
    private static Intent networkState(String bssid) {
        // A connected Wi-Fi NetworkInfo; the BSSID in the Intent extra is what tells one access
        // point from another.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info).putExtra(WifiManager.EXTRA_BSSID, bssid);
    }
}
