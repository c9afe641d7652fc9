/*
 * Drives the router status screen against a RouterStub. Each test signs in, opens the status
 * screen from the session list, picks items from the bottom menu and waits for the message list or
 * a dialog to show the expected text, or for the stub to record a call. The helpers send taps as
 * real touch events from the window root, so the app's own touch handling runs. StandIns.waitFor
 * steps the main looper while the app's background work proceeds. Router state and handlers are
 * changed before the menu pick that should observe them.
 */
package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.luyoubao.model.ModouRouterService;
import com.gallarel.luyoubao.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import router.RouterStub;
import router.SystemApi;

/** The router's status session (RouterStatusActivity), opened from the session list after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class RouterStatusTest {

    /**
     * Holds port 80 for the test; stopped in tearDown so the next setUp can start a new stub on
     * the same port.
     */
    private RouterStub router;
    private MainActivity_ main;
    private RouterStatusActivity_ status;

    @Before
    public void setUp() throws Exception {
        // startDns starts one process per JVM and returns at once on later calls, so every setUp
        // may call it.
        StandIns.startDns();
        router = StandIns.startRouter();
        // signIn returns only after discovery, login and the silent re-login on resume, so the
        // status screen opens with a current session cookie.
        main = StandIns.signIn().get();
        // openStatus waits for the two sessions, taps the one with service 1 and returns once the
        // screen's menu is visible.
        status = StandIns.openStatus(main);
    }

    @After
    public void tearDown() {
        router.stop();
    }

    @Test
    public void connectedDevicesLeadToTheDeviceList() throws Exception {
        menu(R.string.group_status, R.string.action_item_connected_devices);
        waitForText("无线终端（2台）");
        assertTrue(shown().contains("有线终端（1台）"));
        // tapAction returns the intent started by the tap, so its target class and extras can be
        // checked.
        Intent next = tapAction("已连接终端信息");
        assertEquals(ConnectedDevicesActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("normal", next.getStringExtra("tag"));
    }

    @Test
    public void wanLanAndWifiInfoLeadToTheirSettings() throws Exception {
        // Set before the menu pick so that the WAN reply carries the custom DNS the message must
        // show.
        router.customDns.put("dns1", "10.9.8.7");
        menu(R.string.group_internet_info, R.string.action_item_wan_info);
        waitForText("DNS1：10.9.8.7");
        assertTrue(shown().contains("上网方式：自动连接\nIP地址：" + router.wan.getString("ip")));
        assertTrue(shown().contains("自定义DNS：开启"));
        assertEquals(WanSettingActivity_.class.getName(), tapAction("设置外网信息").getComponent().getClassName());

        menu(R.string.group_internet_info, R.string.action_item_lan_info);
        waitForText("IP地址：" + router.lan.getString("ip"));
        assertEquals(LanSettingActivity_.class.getName(), tapAction("设置局域网信息").getComponent().getClassName());

        // With 5G turned off before the Wi-Fi info is requested, the message shows the 5G band as
        // off next to the network name and password.
        router.wifi.getJSONObject("5g").put("enabled", false);
        menu(R.string.group_internet_info, R.string.action_item_wifi_info);
        waitForText("无线名称：HomeRouter\n连接密码：12345678");
        assertTrue(shown().contains("5G|状态：关闭"));
        assertEquals(WifiBasicSettingActivity_.class.getName(), tapAction("设置无线网络信息").getComponent().getClassName());
    }

    @Test
    public void wanWithoutInternetOffersItsSettings() throws Exception {
        // An empty WAN IP makes the screen report no connection. The assertion below shows it then
        // never asks for the WAN details.
        router.wan.put("ip", "");
        menu(R.string.group_internet_info, R.string.action_item_wan_info);
        waitForText(status.getString(R.string.content_content_wan_not_connected));
        // router.calls records each request as method and path, so a missing entry means the
        // request never went out.
        assertFalse(router.calls.contains("GET /api/wan/get_info"));
        assertEquals(WanSettingActivity_.class.getName(), tapAction("设置外网信息").getComponent().getClassName());
    }

    @Test
    public void lapsedSessionLogsInAgainSilently() throws Exception {
        String cookie = CommonUtil.getCookie(status);
        // After expiry the next request meets a lapsed session. The first pick shows the login
        // message, the app gets a new cookie, and the second pick succeeds.
        router.expireSession();
        menu(R.string.group_internet_info, R.string.action_item_wan_info);
        waitForText(status.getString(R.string.content_content_login));
        // A changed cookie is how the silent re-login is detected.
        StandIns.waitFor("the new login", () -> !cookie.equals(CommonUtil.getCookie(status)));
        menu(R.string.group_internet_info, R.string.action_item_wan_info);
        waitForText("IP地址：" + router.wan.getString("ip"));
    }

    @Test
    public void rebootsOnConfirm() throws Exception {
        menu(R.string.group_advance, R.string.action_item_reboot);
        waitForText(status.getString(R.string.content_content_reboot));
        // The button's text changes on click before the loading message appears; the two are
        // awaited in that order.
        tapAction("确定");
        waitForText(status.getString(R.string.confirm_reboot_button_after_click));
        waitForText(status.getString(R.string.content_content_reboot_loading));
        // The stub's call log proves the reboot request was sent, not only that the screen moved
        // on.
        StandIns.waitFor("the reboot", () -> router.calls.contains("GET /api/system/reboot"));
    }

    @Test
    public void rebootRefusedByTheRouterIsReported() throws Exception {
        // Replaces the reboot handler with a failure reply. The failure is looked for in the
        // newest dialog, not in the message list.
        router.on("/api/system/reboot", (body, query) -> RouterStub.failure(-1, "upgrading"));
        menu(R.string.group_advance, R.string.action_item_reboot);
        waitForText(status.getString(R.string.content_content_reboot));
        tapAction("确定");
        StandIns.waitFor("the failure", () -> StandIns.latestDialogText().contains(status.getString(R.string.tip_execute_failure)));
    }

    @Test
    public void startsWps() throws Exception {
        menu(R.string.group_advance, R.string.action_item_start_wps);
        waitForText(status.getString(R.string.content_content_wps));
        tapAction("确定");
        waitForText(status.getString(R.string.wps_start_button_after_click));
        waitForText(status.getString(R.string.success_start_wps));
    }

    @Test
    public void wpsFailsWithTheWifiOff() throws Exception {
        // Both bands are off, so the WPS request should fail and the failure message appear.
        router.wifi.getJSONObject("2g").put("enabled", false);
        router.wifi.getJSONObject("5g").put("enabled", false);
        menu(R.string.group_advance, R.string.action_item_start_wps);
        waitForText(status.getString(R.string.content_content_wps));
        tapAction("确定");
        waitForText(status.getString(R.string.failure_start_wps));
    }

    @Test
    public void reportsTheLogWithTheRoutersCode() throws Exception {
        menu(R.string.group_advance, R.string.action_item_log_report);
        waitForText(status.getString(R.string.content_content_log_report));
        tapAction("确定");
        // The expected text joins the success string with the code that SystemApi.ucode gives for
        // this router.
        waitForText(status.getString(R.string.success_log_report) + "，识别码：" + SystemApi.ucode(router));
        // The report must reach the router before the code is fetched.
        assertTrue(router.calls.indexOf("GET /api/logs/report") < router.calls.indexOf("GET /api/system/get_ucode"));
    }

    @Test
    public void logReportOnALapsedSessionFailsAndLogsInAgain() throws Exception {
        String cookie = CommonUtil.getCookie(status);
        menu(R.string.group_advance, R.string.action_item_log_report);
        waitForText(status.getString(R.string.content_content_log_report));
        // The session expires after the confirmation message is shown but before the tap, so the
        // report itself meets the lapsed session.
        router.expireSession();
        tapAction("确定");
        waitForText(status.getString(R.string.failure_log_report));
        StandIns.waitFor("the new login", () -> !cookie.equals(CommonUtil.getCookie(status)));
        // After a failed report no code is fetched.
        assertFalse(router.calls.contains("GET /api/system/get_ucode"));
    }

    @Test
    public void olderFirmwareWithoutWpsOrLogReportSaysSo() throws Exception {
        // Failure code 500 on these two endpoints makes the screen show its not-supported messages
        // instead of plain failures, and again no code is fetched.
        router.on("/api/wifi/start_wps", (body, query) -> RouterStub.failure(500, "unsupported"));
        router.on("/api/logs/report", (body, query) -> RouterStub.failure(500, "unsupported"));
        menu(R.string.group_advance, R.string.action_item_start_wps);
        waitForText(status.getString(R.string.content_content_wps));
        tapAction("确定");
        waitForText(status.getString(R.string.rom_version_not_support_start_wps));
        menu(R.string.group_advance, R.string.action_item_log_report);
        waitForText(status.getString(R.string.content_content_log_report));
        tapAction("确定");
        waitForText(status.getString(R.string.rom_version_not_support_log_report));
        assertFalse(router.calls.contains("GET /api/system/get_ucode"));
    }

    @Test
    public void clearsTheSessionsMessages() throws Exception {
        menu(R.string.group_advance, R.string.action_item_reboot);
        waitForText(status.getString(R.string.content_content_reboot));
        // The clear button asks first; the tap on the dialog's matching text confirms it.
        tap(status.findViewById(R.id.btn_clear));
        StandIns.waitFor("the question", () -> StandIns.latestDialogText().contains("清空"));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清空");
        // The list has no rows once cleared. The reboot was only offered, never confirmed, so the
        // stub has no reboot call.
        StandIns.waitFor("the empty list", () -> messages().getAdapter().getCount() == 0);
        assertTrue(StandIns.latestDialogText().contains(status.getString(R.string.success_data_clear)));
        assertFalse(router.calls.contains("GET /api/system/reboot"));
    }

    @Test
    public void menuOpensQosAndFirmwareScreens() throws Exception {
        menu(R.string.group_advance, R.string.action_item_qos);
        // getNextStartedActivity consumes the intent, so the second pick below reads its own.
        assertEquals(QosActivity_.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
        menu(R.string.group_advance, R.string.action_item_rom_upgrade);
        Intent next = shadowOf(status).getNextStartedActivity();
        assertEquals(OPVersionManagementActivity2_.class.getName(), next.getComponent().getClassName());
        // The firmware screen gets the current session, service 1, the same one openStatus taps.
        assertEquals(1, ((ModouRouterService) next.getSerializableExtra("rs")).getService());
    }


    /**
     * The status screen's message list, which every wait and tap in this class reads.
     */
    private ListView messages() {
        return (ListView) status.findViewById(R.id.message_list);
    }

    /** Taps a group of the bottom menu, then an item of the sheet it opens. */
    private void menu(int group, int item) throws Exception {
        // The group is tapped in the menu bar. The test then waits for the sheet dialog, taps the
        // item within its actions and waits for the sheet to close, so later taps don't land on
        // it.
        tapText(status.getMenu(), status.getString(group));
        StandIns.waitFor("the action sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tapText(ShadowDialog.getLatestDialog().findViewById(R.id.actions), status.getString(item));
        StandIns.waitFor("the sheet to close", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps a button of the newest message that offers it; returns the screen that starts, if any. */
    private Intent tapAction(String title) throws Exception {
        tapText(messages(), title);
        // The always-true condition runs the looper once for 100 ms so the click's effects, such
        // as a started activity, are posted before the intent is read.
        StandIns.waitFor("the tap", () -> true);
        return shadowOf(status).getNextStartedActivity();
    }

    /** Taps the last shown text in the tree that reads exactly so. */
    private static void tapText(View root, String text) {
        // find keeps the last match in tree order, which in the message list is the newest
        // message's copy of a repeated title.
        TextView last = find(root, text);
        if (last == null) {
            throw new AssertionError("no '" + text + "' in " + StandIns.texts(root));
        }
        if (root instanceof ListView) {
            // Scrolls the list, as a finger would, until the text is above the menu that lies over its padded bottom.
            int[] at = new int[2];
            int[] list = new int[2];
            last.getLocationInWindow(at);
            root.getLocationInWindow(list);
            ((ListView) root).scrollListBy(Math.max(0, at[1] + last.getHeight() - list[1] - root.getHeight() + root.getPaddingBottom()));
        }
        tap(last);
    }

    private static TextView find(View view, String text) {
        TextView found = null;
        // Only a shown view whose full text equals the string matches; hidden views and partial
        // matches are skipped.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            found = (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView child = find(((ViewGroup) view).getChildAt(i), text);
                // A later match in the subtree replaces an earlier one, so the result is the last
                // match in depth-first order.
                found = child != null ? child : found;
            }
        }
        return found;
    }

    /** A finger down and up on the middle of the view, dispatched from its window's root. */
    private static void tap(View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Window coordinates of the view's centre; dispatching from the root view puts them in
        // that root's space.
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = target.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so the views receive a short press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String shown() {
        // Texts are joined with '|', so an expected string like 5G|… spans two adjacent views.
        return StandIns.texts(messages());
    }

    private void waitForText(String text) throws Exception {
        // The awaited text also names the wait in the timeout message.
        StandIns.waitFor(text, () -> shown().contains(text));
    }
}
