/*
 * Exercises the older screens against the router started in setUp: the state session's message
 * list, device management, the plug-in store, the gray-device poll service, session settings, the
 * traffic view and router details. Before each test, setUp drops MogubaoDb's process-wide instance
 * by reflection, so a new one opens on this test's application. It then inserts the signed-in
 * router into RouterInfoTable. ri is that row read back, and its id keys the session and message
 * rows the screens read and write. Screens are driven by tapping shown texts found in their view
 * trees, and StandIns.waitFor covers asynchronous loads.
 */
package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.luyoubao.db.MogubaoDb;
import com.gallarel.luyoubao.db.RouterInfoTable;
import com.gallarel.luyoubao.db.RouterServiceTable;
import com.gallarel.luyoubao.db.ServiceMessageTable;
import com.gallarel.luyoubao.db.ServiceTable;
import com.gallarel.luyoubao.enumeration.RouterType;
import com.gallarel.luyoubao.model.PlugInInfo;
import com.gallarel.luyoubao.model.RouterInfo;
import com.gallarel.luyoubao.model.RouterService;
import com.gallarel.luyoubao.model.Service;
import com.gallarel.luyoubao.model.ServiceMessage;
import com.gallarel.luyoubao.service.GrayDeviceCheckService;
import com.gallarel.luyoubao.util.CommonConsts;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.gallarel.luyoubao.widget.CustomPopMenu;
import com.gallarel.luyoubao.widget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import router.DevicesApi;
import router.RouterStub;
import router.SystemApi;

/**
 * The older version's screens, started by intent after sign-in. They keep their router and sessions in the older
 * router table (MogubaoDb), which each test fills with the signed-in router.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderVersionTest {

    /**
     * Its calls, wan, lan and devices show what the screens requested or changed.
     */
    private RouterStub router;
    /**
     * The Robolectric application, used for intents and for opening the older database.
     */
    private Context app;
    /**
     * Opened anew for each test, after forgetOlderDb.
     */
    private MogubaoDb db;
    /**
     * The router row as stored, carrying the id the table assigned.
     */
    private RouterInfo ri;

    /**
     * forgetOlderDb must come before getInstance, so the instance is built on this test's
     * application and not on an earlier test's.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.startDns();
        router = StandIns.startRouter();
        StandIns.signIn();
        app = RuntimeEnvironment.getApplication();
        forgetOlderDb();
        db = MogubaoDb.getInstance(app);
        RouterInfo info = new RouterInfo();
        info.setMac2g(StandIns.BSSID);
        info.setMac5g("02:11:22:33:44:56");
        info.setSsid(StandIns.SSID);
        info.setRouterIp(CommonUtil.getRouterIp(app));
        info.setRouterType(RouterType.TYPE_MATRIX.toString());
        info.setRouterVersion("R0/1.0.0");
        info.setState(1);
        RouterInfoTable.insert(db, info);
        // Name and password are set by mac after the insert, so the row needs the same BSSID.
        RouterInfoTable.updateRouterNameAndPassword(db, StandIns.BSSID, "admin", StandIns.PASSWORD);
        // Read back by mac so ri carries the id the table gave the row.
        ri = RouterInfoTable.fetchDataByMac(db, StandIns.BSSID);
    }

    /**
     * The database is closed before its instance is dropped, so the next setUp opens a fresh one.
     */
    @After
    public void tearDown() throws Exception {
        router.stop();
        db.close();
        forgetOlderDb();
    }

    /**
     * Three menu reads each add a message: connected devices (wireless 2, wired 1, from the cables
     * and wifis requests), the LAN address, and the WAN type with its address. The table then
     * holds 3 messages for service 1.
     */
    @Test
    public void statusListShowsTheConnectedDevicesAndTheLan() throws Exception {
        StateServiceActivity status = openStatus();
        menu(status, R.string.group_status, R.string.action_item_connected_devices);
        // The wireless-device line with a count of 2.
        waitForText(status, "无线终端（2台）");
        assertTrue(shown(status).contains("有线终端（1台）"));
        assertTrue(router.calls.contains("GET /api/devices/cables") && router.calls.contains("GET /api/devices/wifis"));
        menu(status, R.string.group_internet_info, R.string.action_item_lan_info);
        waitForText(status, "IP地址：" + router.lan.getString("ip"));
        menu(status, R.string.group_internet_info, R.string.action_item_wan_info);
        // The WAN message joins the type label and the router's address with a newline.
        waitForText(status, "上网方式：自动连接\nIP地址：" + router.wan.getString("ip"));
        // The pop menu offers its actions again once a read is done.
        assertEquals(View.VISIBLE, status.getPopMenu().getActionsContainer().getVisibility());
        // One stored message per read, for this router's service 1.
        assertEquals(3, ServiceMessageTable.fetchDataByRouterId(db, ri.getId(), 1).size());
    }

    /**
     * The screen is finished straight after setup, before its delayed set-up builds the pop menu;
     * finishing must still start the main activity.
     */
    @Test
    public void backRightAfterOpeningTheStatusListReturnsToTheSessions() throws Exception {
        Intent intent = new Intent(app, StateServiceActivity.class).putExtra("rs", session());
        StateServiceActivity status = Robolectric.buildActivity(StateServiceActivity.class, intent).setup().get();
        // Back before the screen's delayed set-up has built its pop menu.
        status.finish();
        // The shadow gives the intent finish started, and its component names MainActivity_.
        assertEquals(MainActivity_.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Confirming the reboot message shows a loading text and sends the reboot request; the message
     * row then keeps the after-click text and 1 as its operated flag.
     */
    @Test
    public void statusListRebootsOnConfirm() throws Exception {
        StateServiceActivity status = openStatus();
        menu(status, R.string.group_advance, R.string.action_item_reboot);
        waitForText(status, status.getString(R.string.content_content_reboot));
        // tapText picks the last shown confirm text, so the tap goes to the newest message's
        // button.
        tapText(status.findViewById(R.id.message_list), "确定");
        waitForText(status, status.getString(R.string.content_content_reboot_loading));
        StandIns.waitFor("the reboot", () -> router.calls.contains("GET /api/system/reboot"));
        // The confirmed message keeps its answer in the older table, in place of its buttons.
        ServiceMessage confirmed = ServiceMessageTable.fetchDataByRouterId(db, ri.getId(), 1).get(0);
        // The operation text replaces the message's buttons once it is confirmed.
        assertEquals(status.getString(R.string.confirm_reboot_button_after_click), confirmed.getOperationMsg());
        assertEquals(1, confirmed.getIsOperated());
    }

    /**
     * Confirming the WPS message sends start_wps and shows the success text.
     */
    @Test
    public void statusListStartsWpsOnConfirm() throws Exception {
        StateServiceActivity status = openStatus();
        menu(status, R.string.group_advance, R.string.action_item_start_wps);
        waitForText(status, status.getString(R.string.content_content_wps));
        tapText(status.findViewById(R.id.message_list), "确定");
        waitForText(status, status.getString(R.string.success_start_wps));
        assertTrue(router.calls.contains("GET /api/wifi/start_wps"));
    }

    /**
     * On confirm the success text appears, followed by the recognize-code format filled with
     * SystemApi.ucode for this router.
     */
    @Test
    public void statusListReportsTheLogOnConfirm() throws Exception {
        StateServiceActivity status = openStatus();
        menu(status, R.string.group_advance, R.string.action_item_log_report);
        waitForText(status, status.getString(R.string.content_content_log_report));
        tapText(status.findViewById(R.id.message_list), "确定");
        waitForText(status, status.getString(R.string.success_log_report)
                + String.format(status.getString(R.string.recognize_code_log_report), SystemApi.ucode(router)));
    }

    /**
     * Two devices are added: one tagged gray, which the list offers to allow, and one tagged
     * black, counted in the tip as 1.
     */
    @Test
    public void deviceManagementAllowsAWaitingDevice() throws Exception {
        router.devices.put(DevicesApi.device("192.168.1.103", "A0:B1:C2:D3:E4:09", "guest-phone", 2, "gray"));
        router.devices.put(DevicesApi.device("192.168.1.104", "A0:B1:C2:D3:E4:0A", "stranger", 2, "black"));
        final DeviceManagementActivity devices = Robolectric.buildActivity(DeviceManagementActivity.class).setup().get();
        final View list = devices.findViewById(R.id.device_list);
        StandIns.waitFor("the waiting device", () -> StandIns.texts(list).contains("guest-phone"));
        // The tip's format gets the count of black devices, 1 here.
        assertEquals(String.format(devices.getString(R.string.tip_black_devices), 1),
                ((TextView) devices.findViewById(R.id.black_device)).getText().toString());
        // Allowing retags the gray device white on the router, and the list then has no allow
        // button left.
        tapText(list, "允许");
        StandIns.waitFor("the list without it", () -> !StandIns.texts(list).contains("允许"));
        assertEquals("white", tag("A0:B1:C2:D3:E4:09"));
    }

    /**
     * The store lists two plug-ins: adblock, which has an id, and portmap, which has none until
     * its operation icon is tapped.
     */
    @Test
    public void storeMarksInstalledPlugInsAndInstalls() throws Exception {
        final AppStoreActivity store = Robolectric.buildActivity(AppStoreActivity.class).setup().get();
        final ListView apps = (ListView) store.findViewById(R.id.app_list_view);
        // Two child rows means both plug-ins are laid out.
        StandIns.waitFor("the store", () -> apps.getAdapter() != null && apps.getChildCount() == 2);
        assertFalse(TextUtils.isEmpty(plugIn(apps, "adblock").getId()));
        assertTrue(TextUtils.isEmpty(plugIn(apps, "portmap").getId()));
        // Climbs from portmap's name text to the row that is a direct child of the list, so the
        // icon found belongs to that row.
        View row = find(apps, "端口映射");
        while (row.getParent() != apps) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.icon_app_operation).performClick();
        StandIns.waitFor("the install", () -> !TextUtils.isEmpty(plugIn(apps, "portmap").getId()));
        // Finishing the store sets RESULT_OK, as the shadow reports.
        store.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
    }

    /**
     * Creates the poll service, then waits up to 20 s for the gray-list message it posts after
     * reading the graylist.
     */
    @Test
    public void grayDevicePollHandsWaitingDevicesOn() throws Exception {
        router.devices.put(DevicesApi.device("192.168.1.103", "A0:B1:C2:D3:E4:09", "guest-phone", 2, "gray"));
        ServiceController<GrayDeviceCheckService> service = Robolectric.buildService(GrayDeviceCheckService.class).create();
        // The message is checked in the queue, not handled, so the loop needs its own deadline.
        long end = System.currentTimeMillis() + 20000;
        // The main looper is held still, so the poll's message waits in the queue.
        while (!MessageCenter.getInstance().hasMessages(CommonConsts.MSG_AFTER_GRAYLIST_INFO_GET)) {
            // Fails the test once 20 s have passed without the message.
            assertTrue("no gray-list message", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // Destroyed before the assert, so the service is stopped even when the graylist request
        // check fails.
        service.destroy();
        assertTrue(router.calls.contains("GET /api/devices/graylist"));
    }

    /**
     * Session settings: pinning sets the link's state to 2, clearing through the dialog empties
     * its messages, and finishing sets RESULT_OK.
     */
    @Test
    public void serviceMorePinsTheSessionAndClearsItsMessages() throws Exception {
        RouterService rs = session();
        // One message with empty contents, so clearing has something to remove.
        CommonUtil.addNewMessage(app, rs, "{\"message_title\":\"提示\",\"contents\":[]}", 0);
        Intent intent = new Intent(app, ServiceMoreActivity.class).putExtra("router_id", ri.getId()).putExtra("service_id", 1);
        final ServiceMoreActivity more = Robolectric.buildActivity(ServiceMoreActivity.class, intent).setup().get();
        StandIns.waitFor("the title", () -> StandIns.texts(more.findViewById(R.id.title)).contains(StandIns.SSID));
        // The pin switch takes the tap on its inner switch_img.
        more.findViewById(R.id.btn_maketop).findViewById(R.id.switch_img).performClick();
        assertEquals(2, RouterServiceTable.fetchDataByRouterIdAndServiceId(db, ri.getId(), 1).getState());
        more.clearServiceMessage(null);
        // The clear dialog's button is found by text in the dialog's own decor view.
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清空");
        assertEquals(0, ServiceMessageTable.fetchDataByRouterId(db, ri.getId(), 1).size());
        more.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
    }

    /**
     * Waits until the router's WAN has a down counter and the download view shows it formatted by
     * CommonUtil.formatInternetFlow; then the share dialog's picture must be a non-empty file.
     */
    @Test
    public void trafficScreenShowsTheWanCountersAndSharesACapture() throws Exception {
        ActivityController<InternetFlowActivity> screen = Robolectric.buildActivity(InternetFlowActivity.class).setup();
        final InternetFlowActivity flow = screen.get();
        final TextView down = (TextView) flow.findViewById(R.id.download_flow);
        StandIns.waitFor("the counters", () -> router.wan.has("down")
                && down.getText().toString().equals(CommonUtil.formatInternetFlow(router.wan.getInt("down"))));
        flow.findViewById(R.id.btn_share).performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(new File(share.getSharePic()).length() > 0);
        // Destroying the controller ends the screen's lifecycle and whatever it started.
        screen.destroy();
    }

    /**
     * The row stored R0/1.0.0, yet the screen shows the stable channel's label with 1.6.10 and
     * hardware R1, so these come from elsewhere than the row; the SSID and password do come from
     * setUp.
     */
    @Test
    public void routerDetailsTakeTheVersionsFromTheTxtRecord() throws Exception {
        Intent intent = new Intent(app, MoreDeviceDetailActivity.class).putExtra("router_id", ri.getId());
        final MoreDeviceDetailActivity detail = Robolectric.buildActivity(MoreDeviceDetailActivity.class, intent).setup().get();
        final TextView software = (TextView) detail.findViewById(R.id.software_version);
        StandIns.waitFor("the versions", () -> software.getText().toString().equals(CommonConsts.ROUTER_CHANNELS.get("stable") + "1.6.10"));
        assertEquals("R1", ((TextView) detail.findViewById(R.id.hardware_version)).getText().toString());
        assertEquals(StandIns.SSID, ((TextView) detail.findViewById(R.id.device_ssid)).getText().toString());
        assertEquals(StandIns.PASSWORD, ((TextView) detail.findViewById(R.id.device_password)).getText().toString());
    }

    /** The router's state session (service 1) in the older tables. */
    private RouterService session() {
        Service service = new Service();
        service.setServiceName("路由器状态");
        service.setPackageId("router.state");
        // The session rows use service id 1, so the insert must return 1.
        assertEquals(1, ServiceTable.insert(db, service));
        RouterService rs = new RouterService();
        rs.setRouterId(ri.getId());
        rs.setServiceId(1);
        RouterServiceTable.insert(db, rs);
        // Read back so the returned session carries the fields the table stored.
        return RouterServiceTable.fetchDataByRouterIdAndServiceId(db, ri.getId(), 1);
    }

    /** MogubaoDb keeps one helper for the process, on the application of the test that made it. */
    private static void forgetOlderDb() throws Exception {
        // Sets the static mogubaoDb field to null by reflection, so the next getInstance builds a
        // new helper.
        Field instance = MogubaoDb.class.getDeclaredField("mogubaoDb");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Linear search of the adapter by name; fails the test if none matches.
     */
    private static PlugInInfo plugIn(ListView apps, String name) {
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            PlugInInfo pi = (PlugInInfo) apps.getAdapter().getItem(i);
            if (name.equals(pi.getName())) {
                return pi;
            }
        }
        throw new AssertionError("no " + name);
    }

    /**
     * Searches the router's device array by mac and returns that device's tag, or fails the test.
     */
    private String tag(String mac) throws Exception {
        for (int i = 0; i < router.devices.length(); i++) {
            if (mac.equals(router.devices.getJSONObject(i).getString("mac"))) {
                return router.devices.getJSONObject(i).getString("tag");
            }
        }
        throw new AssertionError("no " + mac);
    }

    /** The state session's screen, as started with its session; its menu is up once the phone is on this router. */
    private StateServiceActivity openStatus() throws Exception {
        Intent intent = new Intent(app, StateServiceActivity.class).putExtra("rs", session());
        final StateServiceActivity status = Robolectric.buildActivity(StateServiceActivity.class, intent).setup().get();
        // The menu counts as up once the pop menu exists and its actions container has children.
        StandIns.waitFor("the menu", () -> status.getPopMenu() != null && status.getPopMenu().getActionsContainer().getChildCount() > 0);
        return status;
    }

    /** Taps a group of the pop menu, then an item of the list it opens. */
    private static void menu(StateServiceActivity status, int group, int item) throws Exception {
        // Waits for the actions, taps the group by its label, then clicks the list positions whose
        // item equals the boxed item resource id.
        CustomPopMenu popMenu = status.getPopMenu();
        StandIns.waitFor("the actions", () -> popMenu.getActionsContainer().getVisibility() == View.VISIBLE);
        tapText(popMenu.getActionsContainer(), status.getString(group));
        ListView items = popMenu.getMenuItems();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // equals compares each adapter item with the int boxed to Integer, so only an equal
            // Integer matches.
            if (items.getAdapter().getItem(i).equals(item)) {
                items.performItemClick(null, i, 0);
            }
        }
    }

    /**
     * StandIns.texts gathers the message list's texts into one string for contains checks.
     */
    private static String shown(StateServiceActivity status) {
        return StandIns.texts(status.findViewById(R.id.message_list));
    }

    private static void waitForText(final StateServiceActivity status, final String text) throws Exception {
        StandIns.waitFor("'" + text + "'", () -> shown(status).contains(text));
    }

    /** Taps the last shown text that reads exactly so, through the nearest view that takes the tap. */
    private static void tapText(View root, String text) {
        // Fails with every shown text attached, so a missing label shows what was on screen.
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no '" + text + "' in " + StandIns.texts(root));
        }
        // Climbs until a view takes taps, since the text may sit inside the clickable view.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Only a shown TextView with exactly this text matches.
        View found = view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()) ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = find(((ViewGroup) view).getChildAt(i), text);
                // Later matches overwrite earlier ones, so the last match in depth-first order is
                // kept; with several confirm buttons, the newest message's is tapped.
                found = inner != null ? inner : found;
            }
        }
        return found;
    }
}
