package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.gallarel.luyoubao.model.RouterInfo;
import com.gallarel.luyoubao.model.RouterService;
import com.gallarel.luyoubao.model.Service;
import com.gallarel.luyoubao.util.CommonConsts;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.widget.CustomPopMenu;
import com.gallarel.luyoubao.widget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import router.RouterStub;

/**
 * The older version's screens, started by intent after sign-in. They keep their router and sessions in the older
 * router table (MogubaoDb), which each test fills with the signed-in router.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderVersionTest {

    private RouterStub router;
    private Context app;
    private MogubaoDb db;
    private RouterInfo ri;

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
        RouterInfoTable.updateRouterNameAndPassword(db, StandIns.BSSID, "admin", StandIns.PASSWORD);
        ri = RouterInfoTable.fetchDataByMac(db, StandIns.BSSID);
    }

    @After
    public void tearDown() throws Exception {
        router.stop();
        db.close();
        forgetOlderDb();
    }

    /** MogubaoDb keeps one helper for the process, on the application of the test that made it. */
    private static void forgetOlderDb() throws Exception {
        Field instance = MogubaoDb.class.getDeclaredField("mogubaoDb");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void statusListShowsTheConnectedDevicesAndTheLan() throws Exception {
        StateServiceActivity status = openStatus();
        menu(status, R.string.group_status, R.string.action_item_connected_devices);
        waitForText(status, "无线终端（2台）");
        assertTrue(shown(status).contains("有线终端（1台）"));
        assertTrue(router.calls.contains("GET /api/devices/cables") && router.calls.contains("GET /api/devices/wifis"));
        menu(status, R.string.group_internet_info, R.string.action_item_lan_info);
        waitForText(status, "IP地址：" + router.lan.getString("ip"));
        // The pop menu offers its actions again once the read is done.
        assertEquals(View.VISIBLE, status.getPopMenu().getActionsContainer().getVisibility());
        assertEquals(2, ServiceMessageTable.fetchDataByRouterId(db, ri.getId(), 1).size());
    }

    @Test
    public void serviceMorePinsTheSessionAndClearsItsMessages() throws Exception {
        RouterService rs = session(1, "路由器状态");
        CommonUtil.addNewMessage(app, rs, "{\"message_title\":\"提示\",\"contents\":[]}", 0);
        Intent intent = new Intent(app, ServiceMoreActivity.class).putExtra("router_id", ri.getId()).putExtra("service_id", 1);
        final ServiceMoreActivity more = Robolectric.buildActivity(ServiceMoreActivity.class, intent).setup().get();
        StandIns.waitFor("the title", () -> StandIns.texts(more.findViewById(R.id.title)).contains(StandIns.SSID));
        more.findViewById(R.id.btn_maketop).findViewById(R.id.switch_img).performClick();
        assertEquals(2, RouterServiceTable.fetchDataByRouterIdAndServiceId(db, ri.getId(), 1).getState());
        more.clearServiceMessage(null);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清空");
        assertEquals(0, ServiceMessageTable.fetchDataByRouterId(db, ri.getId(), 1).size());
        more.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
    }

    @Test
    public void trafficScreenShowsTheWanCountersAndSharesACapture() throws Exception {
        final InternetFlowActivity flow = Robolectric.buildActivity(InternetFlowActivity.class).setup().get();
        final TextView down = (TextView) flow.findViewById(R.id.download_flow);
        StandIns.waitFor("the counters", () -> router.wan.has("down")
                && down.getText().toString().equals(CommonUtil.formatInternetFlow(router.wan.getInt("down"))));
        flow.findViewById(R.id.btn_share).performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(new File(share.getSharePic()).length() > 0);
        flow.finish();
    }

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

    /** The router's session of the given service in the older tables. */
    private RouterService session(int serviceId, String name) {
        Service service = new Service();
        service.setServiceName(name);
        service.setPackageId("service." + serviceId);
        assertEquals(serviceId, ServiceTable.insert(db, service));
        RouterService rs = new RouterService();
        rs.setRouterId(ri.getId());
        rs.setServiceId(serviceId);
        RouterServiceTable.insert(db, rs);
        return RouterServiceTable.fetchDataByRouterIdAndServiceId(db, ri.getId(), serviceId);
    }

    /** The state session's screen, as started with its session; its menu is up once the phone is on this router. */
    private StateServiceActivity openStatus() throws Exception {
        Intent intent = new Intent(app, StateServiceActivity.class).putExtra("rs", session(1, "路由器状态"));
        final StateServiceActivity status = Robolectric.buildActivity(StateServiceActivity.class, intent).setup().get();
        StandIns.waitFor("the menu", () -> status.getPopMenu() != null && status.getPopMenu().getActionsContainer().getChildCount() > 0);
        return status;
    }

    /** Taps a group of the pop menu, then an item of the list it opens. */
    private static void menu(StateServiceActivity status, int group, int item) throws Exception {
        CustomPopMenu popMenu = status.getPopMenu();
        StandIns.waitFor("the actions", () -> popMenu.getActionsContainer().getVisibility() == View.VISIBLE);
        tapText(popMenu.getActionsContainer(), status.getString(group));
        ListView items = popMenu.getMenuItems();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).equals(item)) {
                items.performItemClick(null, i, 0);
            }
        }
    }

    private static String shown(StateServiceActivity status) {
        return StandIns.texts(status.findViewById(R.id.message_list));
    }

    private static void waitForText(final StateServiceActivity status, final String text) throws Exception {
        StandIns.waitFor("'" + text + "'", () -> shown(status).contains(text));
    }

    /** Taps the last shown text that reads exactly so, through the nearest view that takes the tap. */
    private static void tapText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no '" + text + "' in " + StandIns.texts(root));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        View found = view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()) ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = find(((ViewGroup) view).getChildAt(i), text);
                found = inner != null ? inner : found;
            }
        }
        return found;
    }
}
