package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import com.gallarel.luyoubao.smartdevices.zenlavex.ZenlavexSmartConfig;
import com.gallarel.luyoubao.widget.CustomToastDialog;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.bo.Timing;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.dao.TimingDao;
import net.simonvt.numberpicker.NumberPicker;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import java.util.Collections;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.luyoubao.widget.SwitchView;
import com.zenlavex.lib.wiwo.core.WiwoService;
import com.zenlavex.lib.wiwo.data.DBHelper;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.net.WiwoSocket;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.time.Duration;
import java.util.concurrent.Callable;

import wiwostub.SmartSocketStub;

/**
 * The smart-device screens, opened by intent, against the stand-in socket on loopback: the phone's
 * Wi-Fi is 127.0.0.5/30, so discovery and pairing broadcasts go to 127.0.0.7, where the socket
 * listens; the library's channel is bound to 127.0.0.5:10000 beside it.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartDevicesTest {

    private static final String UID = "616363663233613162326333";
    private static final String PASSWORD = "313233343536373839303132";
    /** A socket stored earlier that is not on this network. */
    private static final String OTHER = "000000000000000000000001";
    /**
     * Opened once for the class and handed to the library in each setUp, so the port is bound a
     * single time rather than once per test.
     */
    private static DatagramChannel phoneChannel;

    private Context ctx;
    private SmartSocketStub socket;
    /**
     * Set by open when a screen first starts WiwoService; it stays null if no screen started it,
     * and tearDown then has nothing to stop.
     */
    private ServiceController<WiwoService> service;

    @BeforeClass
    public static void bindPhone() throws Exception {
        phoneChannel = DatagramChannel.open();
        phoneChannel.configureBlocking(false);
        phoneChannel.bind(new InetSocketAddress("127.0.0.5", 10000));
    }

    @AfterClass
    public static void closePhone() throws Exception {
        phoneChannel.close();
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // A new process: the library's statics start empty.
        Field helper = DBHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        WiwoGlobal.ipsMap.clear();
        WiwoGlobal.isExitApp = false;
        WiwoSocket.receiveChannel = phoneChannel;

        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0500007F;
        dhcp.netmask = 0xFCFFFFFF;
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // This is the SSID the pairing screen shows and sends to the socket.
        shadowOf(wifi).setSSID("HomeWifi");
        ShadowWifiManager wifiManager = shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE));
        wifiManager.setDhcpInfo(dhcp);
        wifiManager.setConnectionInfo(wifi);
        wifiManager.setScanResults(Collections.emptyList());
        socket = new SmartSocketStub("127.0.0.7", UID, PASSWORD).start();
    }

    @After
    public void tearDown() throws Exception {
        socket.close();
        if (service != null) {
            // The service's threads are read by reflection before destroy. The exit flag and the
            // interrupt let them end, and the join keeps the receive thread from running on into
            // the next test, which reuses the same channel.
            Thread receive = (Thread) field(service.get(), "nioReceiveThread");
            Thread heartbeat = (Thread) field(service.get(), "heartbeatTask");
            WiwoGlobal.isExitApp = true;
            heartbeat.interrupt();
            service.destroy();
            receive.join();
        }
    }

    @Test
    public void listFindsTheSocketOnTheLanBesideAStoredOneAndSwitchesIt() {
        storeGateway(OTHER);
        SmartDeivcesActivity screen = open(SmartDeivcesActivity.class, null);
        ListView list = (ListView) screen.findViewById(R.id.smart_devices);
        until(() -> list.getChildCount() == 2);
        // The order of the two devices in the adapter is not fixed here, so the socket's row is
        // found by its uid.
        int row = UID.equals(((Device) list.getAdapter().getItem(0)).getUid()) ? 0 : 1;
        // No name is stored, so the row shows the uid.
        assertEquals(UID, ((TextView) list.getChildAt(row).findViewById(R.id.device_name)).getText().toString());
        assertFalse(switchOf(list, row).isChecked());

        switchOf(list, row).findViewById(R.id.switch_img).performClick();
        until(socket::isOn);
        idle(500);
        assertTrue(switchOf(list, row).isChecked());

        switchOf(list, row).findViewById(R.id.switch_img).performClick();
        until(() -> !socket.isOn());
        idle(500);
        assertFalse(switchOf(list, row).isChecked());
    }

    @Test
    public void renameOnTheDetailScreenRefusesAnEmptyNameAndKeepsTheNewOne() throws Exception {
        storeKnownSocket();
        SmartDeivcesActivity screen = openLoggedIn();
        ListView list = (ListView) screen.findViewById(R.id.smart_devices);
        // A row click starts the detail screen for a result, and the detail screen is built from
        // that intent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult toDetail = shadowOf(screen).getNextStartedActivityForResult();
        SmartDeviceDetailActivity detail = open(SmartDeviceDetailActivity.class, toDetail.intent);
        TextView shownName = (TextView) detail.findViewById(R.id.smart_device_name);
        assertEquals(UID, shownName.getText().toString());

        detail.doEditSmartDeviceName(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.smart_device_name);
        // A name of only spaces is refused: the toast shows, the field holds the current name
        // again and the dialog stays open.
        name.setText("  ");
        dialog.findViewById(R.id.btn_login).performClick();
        assertEquals("智能终端名称不可为空", toastText());
        assertEquals(UID, name.getText().toString());
        assertTrue(dialog.isShowing());

        // A real name goes to the socket, and the test waits for the detail label to change before
        // checking the success toast.
        name.setText("客厅插座");
        dialog.findViewById(R.id.btn_login).performClick();
        until(() -> "客厅插座".equals(shownName.getText().toString()));
        assertEquals("修改智能终端名称成功", toastText());

        // back on the list, which reads the devices again
        detail.finish();
        // Robolectric does not deliver the result by itself, so the detail screen's result is fed
        // back to the list, which reloads and shows the name now held in the gateway table.
        shadowOf(screen).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        until(() -> list.getChildCount() == 1
                && "客厅插座".equals(((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString()));
        assertEquals("客厅插座", new GatewayDao(ctx).queryGatewayByUid(UID).getName());

        // with the socket gone the rename fails, and the name stays
        socket.close();
        list.performItemClick(list.getChildAt(0), 0, 0);
        SmartDeviceDetailActivity again = open(SmartDeviceDetailActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent);
        again.doEditSmartDeviceName(null);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.smart_device_name)).setText("卧室插座");
        edit.findViewById(R.id.btn_login).performClick();
        until(() -> "修改智能终端名称失败".equals(toastText()));
        assertEquals("客厅插座", ((TextView) again.findViewById(R.id.smart_device_name)).getText().toString());
    }

    @Test
    public void deleteAndClearAllEmptyTheList() {
        storeKnownSocket();
        storeGateway(OTHER);
        SmartDeivcesActivity screen = openLoggedIn();
        ListView list = (ListView) screen.findViewById(R.id.smart_devices);
        until(() -> list.getChildCount() == 2);

        // Long-clicks the second row and confirms in the dialog. The row removed here is the OTHER
        // gateway, whose record then leaves the table.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.type_2_btn_2).performClick();
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals(UID, ((Device) list.getAdapter().getItem(0)).getUid());
        assertEquals(null, new GatewayDao(ctx).queryGatewayByUid(OTHER));

        // Clear-all is confirmed in its dialog, which shows the toast at once and later leaves
        // both the list and the gateway table empty.
        screen.doRemoveAll(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.type_2_btn_2).performClick();
        assertEquals("智能终端已清空", toastText());
        until(() -> list.getAdapter().getCount() == 0);
        assertEquals(null, new GatewayDao(ctx).queryGatewayByUid(UID));
    }

    @Test
    public void timerAddedOnTheTimerScreenIsListedForItsSocketAndDeleted() {
        storeKnownSocket();
        // A timer stored for OTHER must not appear on this socket's timer screen, which starts
        // empty.
        Timing other = new Timing();
        other.setUid(OTHER);
        other.setTimingNo(5);
        other.setCommand("1");
        new TimingDao(ctx).insTiming(other);
        SmartDeivcesActivity screen = openLoggedIn();
        ListView devices = (ListView) screen.findViewById(R.id.smart_devices);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        SmartDeviceDetailActivity detail = open(SmartDeviceDetailActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent);
        detail.doTimerScheduleSetting(null);
        ZenlavexSmartDeviceTimerSetting timers = open(ZenlavexSmartDeviceTimerSetting.class,
                shadowOf(detail).getNextStartedActivity());
        ListView list = (ListView) timers.findViewById(R.id.timer_list);
        until(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());

        // Fills the new-timer form with 07:30, week rows 1 and 3, and the tag 起床. The list later
        // shows the tag followed by the two days in the screen's own order.
        timers.doAddNewTimer(null);
        ((NumberPicker) timers.findViewById(R.id.hour)).setValue(7);
        ((NumberPicker) timers.findViewById(R.id.minute)).setValue(30);
        ListView days = (ListView) timers.findViewById(R.id.week_layout);
        days.performItemClick(null, 1, 0);
        days.performItemClick(null, 3, 0);
        ((EditText) timers.findViewById(R.id.timer_tag)).setText("起床");
        timers.doSave(null);
        until(() -> "定时设置成功".equals(toastText()));
        // Closing the form shows the list again, which then holds the one saved timer.
        timers.doCancel(null);
        until(() -> list.getChildCount() == 1);
        assertEquals("07:30  开启", ((TextView) list.getChildAt(0).findViewById(R.id.timer_time)).getText().toString());
        assertEquals("起床  周三 周一", ((TextView) list.getChildAt(0).findViewById(R.id.timer_repeat)).getText().toString());

        // The long-click deletes the timer with no confirmation, and the table for UID is then
        // empty.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        until(() -> list.getChildCount() == 0);
        assertTrue(new TimingDao(ctx).queryAllTimingByUid(UID).isEmpty());

        // with ten timers stored an eleventh is refused, and no success is shown
        for (int no = 1; no <= 10; no++) {
            Timing stored = new Timing();
            stored.setUid(UID);
            stored.setTimingNo(no);
            stored.setCommand("1");
            new TimingDao(ctx).insTiming(stored);
        }
        timers.doSave(null);
        until(() -> "设置失败".equals(toastText()));
    }

    @Test
    public void pairingSendsTheWifiToTheSocketAndFindsIt() {
        SmartDeivcesActivity screen = open(SmartDeivcesActivity.class, null);
        // The pairing screen is reached through the list's configuration action.
        screen.configZenlavex(null);
        ZenlavexSmartConfig pairing = open(ZenlavexSmartConfig.class, shadowOf(screen).getNextStartedActivity());
        assertEquals("HomeWifi", ((TextView) pairing.findViewById(R.id.ssid)).getText().toString());
        ((EditText) pairing.findViewById(R.id.pwd)).setText("12345678");
        pairing.findViewById(R.id.startConfig_btn).performClick();

        until(() -> "配置成功，查找终端中".equals(toastText()));
        assertEquals("HomeWifi\n12345678", socket.getPairedWifi());
        until(pairing::isFinishing);
        assertEquals(UID, new GatewayDao(ctx).queryGatewayByUid(UID).getUid());
    }

    /** The list with the stored sockets, once the socket has been logged in and read. */
    private SmartDeivcesActivity openLoggedIn() {
        SmartDeivcesActivity screen = open(SmartDeivcesActivity.class, null);
        // 5 is the status the library records for the socket once it has been found and logged in,
        // the same value WiwoLanTest checks after a search.
        until(() -> Integer.valueOf(5).equals(WiwoService.DEVICE_STATUS_MAP.get(UID)));
        ListView list = (ListView) screen.findViewById(R.id.smart_devices);
        until(() -> list.getChildCount() > 0);
        return screen;
    }

    private void storeKnownSocket() {
        storeGateway(UID);
    }

    /** A socket as an earlier search stored it. */
    private void storeGateway(String uid) {
        Gateway gateway = new Gateway();
        gateway.setUid(uid);
        gateway.setLocalPassword(PASSWORD);
        gateway.setModel(SmartSocketStub.MODEL);
        gateway.setUdpIp("127.0.0.7");
        GatewayDao dao = new GatewayDao(ctx);
        dao.updGateways(Collections.singletonList(gateway));
        dao.initData(ctx, Collections.singletonList(gateway));
    }

    private static String toastText() {
        // Returns null when the latest dialog is not the custom toast, so an equality check inside
        // until keeps waiting instead of failing on a cast.
        Dialog toast = ShadowDialog.getLatestDialog();
        return toast instanceof CustomToastDialog
                ? ((TextView) toast.findViewById(R.id.toast_content)).getText().toString() : null;
    }

    private static SwitchView switchOf(ListView list, int row) {
        return (SwitchView) list.getChildAt(row).findViewById(R.id.btn_state_switch);
    }

    /** Starts a screen by intent, and the smart-socket service when the screen asks for it. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent becomes an explicit intent for the screen class.
        T activity = Robolectric.buildActivity(screen, intent != null ? intent : new Intent(ctx, screen)).setup().get();
        // Each call takes the next started service intent off the queue, but only the first one is
        // built, with create and then startCommand; later ones are dropped.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started != null && service == null) {
            service = Robolectric.buildService(WiwoService.class, started).create().startCommand(0, 1);
        }
        return activity;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, not those on its
        // superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void idle(long millis) {
        // The pause goes through until so that the main looper keeps running during it.
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper, its clock in step with the library's threads, until done. */
    private static void until(Callable<Boolean> done) {
        // Each round advances the looper's clock by 10 ms and sleeps 10 ms of real time, so
        // delayed main-thread posts and the library's threads move forward together, with a 30 s
        // wall-time limit. The timeout AssertionError is an Error and passes the catch, while
        // exceptions from the condition or an interrupted sleep are wrapped.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("not done in 30 s");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
