package com.zenlavex.lib.wiwo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.bo.Timing;
import com.zenlavex.lib.wiwo.constant.TaskType;
import com.zenlavex.lib.wiwo.control.RtControl;
import com.zenlavex.lib.wiwo.core.CmdManage;
import com.zenlavex.lib.wiwo.core.WiwoService;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.dao.TimingDao;
import com.zenlavex.lib.wiwo.dao.VersionDao;
import com.zenlavex.lib.wiwo.data.DBHelper;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.i.WifiSocketControlResult;
import com.zenlavex.lib.wiwo.model.HostHelper;
import com.zenlavex.lib.wiwo.model.Login;
import com.zenlavex.lib.wiwo.model.SearchDevice;
import com.zenlavex.lib.wiwo.model.SocketControl;
import com.zenlavex.lib.wiwo.model.TimingManage;
import com.zenlavex.lib.wiwo.net.NioReceiveThread;
import com.zenlavex.lib.wiwo.net.WiwoSocket;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;
import com.zenlavex.lib.wiwo.util.ControlTools;
import com.zenlavex.lib.wiwo.util.StringUtil;
import com.zenlavex.lib.wiwo.util.WeekUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import wiwostub.SmartSocketStub;

/**
 * The smart-socket library against the stand-in socket on loopback. The phone's Wi-Fi is
 * 127.0.0.1/30, so the library's subnet broadcast goes to 127.0.0.3, where the socket listens.
 * The library's channel is bound to 127.0.0.1:10000 (not to all addresses, as on a phone), so that
 * the socket's port 10000 may sit beside it.
 */
@RunWith(RobolectricTestRunner.class)
public class WiwoLanTest {

    private static final String UID = "616363663233613162326333";
    private static final String PASSWORD = "313233343536373839303132";
    private static DatagramChannel phoneChannel;

    private Context ctx;
    private SmartSocketStub socket;
    /**
     * Stands in for the thread WiwoService would run, and tearDown ends it before the next test
     * starts another.
     */
    private NioReceiveThread receiveThread;
    /**
     * Holds the default zone from before the test, restored in tearDown.
     */
    private TimeZone zone;

    @BeforeClass
    public static void bindPhone() throws Exception {
        phoneChannel = DatagramChannel.open();
        phoneChannel.configureBlocking(false);
        phoneChannel.bind(new InetSocketAddress("127.0.0.1", 10000));
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // A new process: the library's statics start empty.
        Field helper = DBHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        WiwoGlobal.ipsMap.clear();
        // The session id and device statuses are cleared as well, so no login state carries over
        // from an earlier test.
        WiwoGlobal.sessionId = 0;
        WiwoGlobal.isExitApp = false;
        WiwoService.DEVICE_STATUS_MAP.clear();
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));

        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0xFCFFFFFF;
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

        socket = new SmartSocketStub("127.0.0.3", UID, PASSWORD).start();
        WiwoSocket.receiveChannel = phoneChannel;
        // as WiwoService.onCreate starts it
        receiveThread = new NioReceiveThread(ctx, WiwoSocket.getSocketChannel());
        receiveThread.start();
    }

    @After
    public void tearDown() throws Exception {
        // The exit flag and the interrupt let the receive thread stop, and the join waits for it
        // so it never overlaps the next test's thread.
        socket.close();
        WiwoGlobal.isExitApp = true;
        receiveThread.interrupt();
        receiveThread.join();
        TimeZone.setDefault(zone);
    }

    @Test
    public void searchFindsTheSocketLogsInAndReadsItsTables() {
        final AtomicReference<List<Device>> found = new AtomicReference<>();
        SearchDevice search = new SearchDevice();
        search.setOnSearchDeviceListener(new SearchDevice.SearchDeviceListener() {
            public void onSearch(String uid) {
            }

            public void onSearchFinish(List<Device> devices) {
                // A null list becomes an empty one so that await, which waits for a non-null
                // value, returns and the size check fails instead of timing out.
                found.set(devices == null ? Collections.<Device>emptyList() : devices);
            }

            public void onSearchError(int error) {
            }
        });
        // The search on its own finds, logs in and stores the socket, and afterwards its status,
        // password, zone and address are all recorded.
        search.search(ctx, false);

        List<Device> devices = await(found);
        assertEquals(1, devices.size());
        assertEquals(UID, devices.get(0).getUid());
        assertEquals(SmartSocketStub.MODEL, devices.get(0).getModel());
        assertEquals(-1, devices.get(0).getDeviceType());
        assertEquals(5, (int) WiwoService.DEVICE_STATUS_MAP.get(UID));
        Gateway stored = new GatewayDao(ctx).queryGatewayByUid(UID);
        assertEquals(PASSWORD, stored.getLocalPassword());
        assertEquals(8, stored.getTimeZone());
        assertEquals("127.0.0.3", WiwoGlobal.ipsMap.get(UID));
    }

    @Test
    public void loginThenSwitchOnAndOff() {
        login();
        assertEquals(Integer.valueOf(1), switchSocket(true));
        assertTrue(socket.isOn());
        assertEquals(Integer.valueOf(0), switchSocket(false));
        assertFalse(socket.isOn());
    }

    @Test
    public void addedTimerIsKeptByTheSocketAndReadBack() {
        login();
        final AtomicReference<Integer> result = new AtomicReference<>();
        TimingManage timings = new TimingManage(ctx, UID);
        timings.setOnTimingManageResult(new TimingManage.TimingManageResult() {
            public void onTimingManageResult(String uid, int r) {
                result.set(r);
            }
        });
        // A result of 0 marks success; the timer is checked only after table 3 is read back from
        // the socket.
        timings.addWeek("起床", 7, 30, 0, 1, TaskType.WIFI_SOCKET, 2, 3);
        assertEquals(Integer.valueOf(0), await(result));

        // Reading table 3 fills the local timer table from the socket with one timer carrying the
        // given name, time, weekdays 2 and 3 and command "1".
        readTables(3);
        List<Timing> read = new TimingDao(ctx).queryAllTimingByUid(UID);
        assertEquals(1, read.size());
        assertEquals("起床", read.get(0).getName());
        assertEquals(7, read.get(0).getHour());
        assertEquals(30, read.get(0).getMinute());
        assertEquals(WeekUtil.parseWeeks(2, 3), read.get(0).getWeek());
        assertEquals("1", read.get(0).getCommand());
        // The version table names the timer table's new version; only that table's stored version
        // moves on, the others keep theirs.
        readTables(1);
        assertEquals(2, new VersionDao(ctx).queryVersion(UID, 3).getTableVersion());
        assertEquals(0, new VersionDao(ctx).queryVersion(UID, 2).getTableVersion());
    }

    @Test
    public void renameIsKeptByTheSocketAndReadBack() {
        login();
        final AtomicReference<Integer> result = new AtomicReference<>();
        new HostHelper(ctx, UID).modifyName("客厅插座", new HostHelper.ModifyNameResult() {
            public void onModifyNameResult(String uid, int r, String name) {
                result.set(r);
            }
        });
        assertEquals(Integer.valueOf(0), await(result));
        // Blanking the stored name first shows that the name read back from table 4 came from the
        // socket and not from the local rename.
        new GatewayDao(ctx).updGatewayName(UID, "");

        readTables(4);
        assertEquals("客厅插座", new GatewayDao(ctx).queryGatewayByUid(UID).getName());
    }

    @Test
    public void commandsReachTheSocketAfterItLosesTheLoginOrMoves() throws Exception {
        login();
        // The socket restarts and forgets the login: it answers 2, the library logs in (qg, cl)
        // and sends again, for a table read as for a command.
        restartSocket();
        readTables(4);
        restartSocket();
        assertEquals(Integer.valueOf(1), switchSocket(true));
        assertTrue(socket.isOn());

        // The address known for the socket now belongs to another socket, which leaves a frame for
        // another id unanswered: after the timeout qg finds the socket again and the command goes.
        SmartSocketStub other = new SmartSocketStub("127.0.0.2", "000000000000000000000001", PASSWORD).start();
        try {
            WiwoGlobal.ipsMap.put(UID, "127.0.0.2");
            assertEquals(Integer.valueOf(0), switchSocket(false));
            assertFalse(socket.isOn());
            assertEquals("127.0.0.3", WiwoGlobal.ipsMap.get(UID));
        } finally {
            other.close();
        }
    }

    @Test
    public void sessionIsKeptWhereTheResendPutsItAndTheFrameParsesBack() {
        WiwoGlobal.setSessinoId(ctx, 0x0A0B0C0D);
        // A frame built with the session and a frame built with 0 and then patched must match byte
        // for byte.
        byte[] built = CmdManage.getSocketCtrlCmd(UID, 1, 0x0A0B0C0D);
        assertArrayEquals(built, ControlTools.updateSessionId(ctx, CmdManage.getSocketCtrlCmd(UID, 1, 0)));
        // The frame as read here holds a length field equal to its size at offset 2, the text
        // "dc", the 12-byte uid from offset 6 as 24 hex characters, and the session from offset
        // 18, just after the uid (6 + 12).
        assertEquals(built.length, StringUtil.byte2Int(built, 2));
        assertEquals("dc", StringUtil.bytesToString(built, 2, 4));
        assertEquals(UID, StringUtil.bytesToHexString(built, 6, 12));
        assertEquals(0x0A0B0C0D, StringUtil.bytes2Int2(built, 18));
        // a session id with its top bit set reads as negative: no frame is made
        WiwoGlobal.setSessinoId(ctx, 0x8A0B0C0D);
        assertNull(ControlTools.updateSessionId(ctx, built));
    }

    @Test
    public void exitBroadcastEndsTheReceiveThread() throws Exception {
        // The broadcast is delivered on the main looper, so the looper is idled before the thread
        // is given up to 5 s to end.
        BroadcastUtil.sendBroadcast(ctx, 258, NioReceiveThread.ME);
        shadowOf(Looper.getMainLooper()).idle();
        receiveThread.join(5000);
        assertFalse(receiveThread.isAlive());
    }

    private void restartSocket() throws Exception {
        socket.close();
        socket = new SmartSocketStub("127.0.0.3", UID, PASSWORD).start();
    }

    /** The socket as an earlier search stored it. */
    private void storeKnownSocket() {
        Gateway gateway = new Gateway();
        gateway.setUid(UID);
        gateway.setLocalPassword(PASSWORD);
        gateway.setModel(SmartSocketStub.MODEL);
        gateway.setUdpIp("127.0.0.3");
        GatewayDao dao = new GatewayDao(ctx);
        dao.updGateways(Collections.singletonList(gateway));
        dao.initData(ctx, Collections.singletonList(gateway));
    }

    /** Opening the device list: every stored socket is found (qg), logged in (cl) and read (rt). */
    private void login() {
        storeKnownSocket();
        final AtomicReference<Integer> result = new AtomicReference<>();
        Login login = new Login(ctx);
        login.setLoginDataListener(new Login.LoginListener() {
            public void onLoginResult(String uid, int r) {
                result.set(r);
            }

            public void onLoginFinish() {
            }
        });
        login.login();
        // A login result of 0 is success, and onLoginFinish plays no part here.
        assertEquals(Integer.valueOf(0), await(result));
    }

    private void readTables(int... tableNos) {
        final AtomicReference<Integer> result = new AtomicReference<>();
        new RtControl() {
            public void onRtResult(String uid, int r) {
                result.set(r);
            }
        }.rt(ctx, UID, tableNos);
        // The callback result must be 0 for the read to count as done.
        assertEquals(Integer.valueOf(0), await(result));
    }

    /** The on/off state reported to the caller, or an error code as a negative number. */
    private Integer switchSocket(boolean on) {
        final AtomicReference<Integer> result = new AtomicReference<>();
        SocketControl control = new SocketControl(ctx);
        control.setOnControlResultListener(new WifiSocketControlResult() {
            public void onSuccess(String uid, int onOff) {
                result.set(onOff);
            }

            public void onFailure(String uid, int errorCode) {
                // Error codes are negated so that a failure cannot be mistaken for the 0 or 1 of a
                // success.
                result.set(-errorCode);
            }
        });
        if (on) {
            control.on(UID);
        } else {
            control.off(UID);
        }
        Integer state = await(result);
        // the list shows the state stored for the socket
        until(() -> new GatewayDao(ctx).queryStatusByUid(UID) == (on ? 1 : 0) || state != (on ? 1 : 0));
        return state;
    }

    private static <T> T await(AtomicReference<T> box) {
        // The callback must set a non-null value, or this waits out the full limit.
        until(() -> box.get() != null);
        return box.get();
    }

    /** Runs the main looper, its clock in step with the library's threads, until done. */
    private static void until(Callable<Boolean> done) {
        // Each round advances the looper 10 ms and sleeps 10 ms, with a 20 s wall-time limit. The
        // timeout Error passes the catch, and other exceptions are wrapped.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("not done in 20 s");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
