/*
 * Covers app start and sign-in against RouterStub: how MainActivity_ reacts to the Wi-Fi it joins,
 * logging in, logging in again after a lapsed session, and the router and session lists on the
 * main screen. Tests check both the views and the local tables ModouRouterTable and
 * ModouRouterServiceTable that the app writes. Each test gets its router from setUp and stops it
 * in tearDown; the probe test stops it early so the app gets no answer.
 */
package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.luyoubao.db.ModouRouterServiceTable;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import router.RouterStub;

@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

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
    public void findsTheRouterAndOffersIt() throws Exception {
        // The router read during discovery is stored; found by that MAC it carries ROM version
        // "1.6.10" and StandIns.BSSID as its getMac2G value.
        MainActivity_ main = StandIns.discover().get();
        assertEquals(StandIns.SSID, ((TextView) main.findViewById(R.id.new_router_name)).getText().toString());
        ModouRouter found = ModouRouterTable.findRouterByMac("02:11:22:33:44:56");
        assertEquals("1.6.10", found.getRomVersion());
        assertEquals(StandIns.BSSID, found.getMac2G());
    }

    @Test
    public void anotherMakersRouterIsNotSupported() throws Exception {
        StandIns.joinWifi("127.0.0.2");
        final MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        StandIns.waitFor("the unsupported-router notice", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(NoneModouRouterActivity_.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accessModeOffWhenTheProbeFails() throws Exception {
        router.stop();
        StandIns.joinWifi("127.0.0.1");
        final MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        StandIns.waitFor("the access-mode notice", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(JkModeNoneOpenActivity_.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logsInAndListsTheRoutersSessions() throws Exception {
        final MainActivity_ main = StandIns.signIn().get();
        // The stored cookie starts with RouterStub.COOKIE_NAME, which routerConfig and later calls
        // send back.
        assertTrue(CommonUtil.getCookie(main).startsWith(RouterStub.COOKIE_NAME + "="));
        final ModouRouter stored = ModouRouterTable.findRouterByMac(StandIns.BSSID);
        // The stored router's state becomes 1 after login, and its two sessions appear both in the
        // list and in the session table.
        StandIns.waitFor("the router logged in", () -> ModouRouterTable.findById(stored.getId()).getState() == 1);
        StandIns.waitFor("the sessions", () -> sessionRows(main) == 2);
        assertEquals(2, ModouRouterServiceTable.findDataByRouter(stored.getId()).size());
    }

    @Test
    public void lapsedSessionLogsInAgainSilently() throws Exception {
        final MainActivity_ main = StandIns.signIn().get();
        StandIns.waitFor("the sessions", () -> sessionRows(main) == 2);
        // Calls made before the session expires are skipped, so only requests after mark count as
        // the new login.
        final int mark = router.calls.size();
        router.expireSession();
        // The router tab's request meets the expired session; a login POST must then follow
        // without any login screen being built.
        main.findViewById(R.id.router_tab).performClick();
        StandIns.waitFor("a login after the refused call",
                () -> router.calls.subList(mark, router.calls.size()).contains("POST /api/auth/login"));
        // Leaving the tab and coming back loads the overview again; "3" devices shows the request
        // succeeds after the new login.
        main.findViewById(R.id.session_tab).performClick();
        main.findViewById(R.id.router_tab).performClick();
        StandIns.waitFor("the device count", () -> "3".equals(text(main, R.id.devices_count)));
    }

    @Test
    public void overviewCountsDevicesAndPlugins() throws Exception {
        final MainActivity_ main = StandIns.signIn().get();
        main.findViewById(R.id.router_tab).performClick();
        // Both counts come from the router: 3 devices and 1 installed plug-in.
        StandIns.waitFor("the counts", () -> "3".equals(text(main, R.id.devices_count)) && "1".equals(text(main, R.id.installed_apps_count)));
    }

    @Test
    public void routerListSelectsRenamesAndDeletes() throws Exception {
        final MainActivity_ main = StandIns.signIn().get();
        // A second router is saved straight into the table with record state 1 and one session,
        // then refreshLayout makes the list show both.
        ModouRouter other = new ModouRouter();
        other.setNickname("Office");
        other.setSsid("Office");
        other.setMac2G("02:99:00:00:00:01");
        other.setMac5G("02:99:00:00:00:02");
        other.setRecordState(1);
        other.save();
        com.gallarel.luyoubao.model.ModouRouterService session = new com.gallarel.luyoubao.model.ModouRouterService();
        session.setRouter(other.getId());
        session.setService(1);
        session.save();
        main.refreshLayout();
        final ListView routers = (ListView) main.findViewById(R.id.router_list);
        StandIns.waitFor("both routers", () -> routers.getAdapter() != null && routers.getAdapter().getCount() == 2);
        // The menu is opened before row 1 is tapped; the header then shows "Office".
        main.findViewById(R.id.btn_open_menu).performClick();
        shadowOf(routers).performItemClick(1);
        StandIns.waitFor("the office router", () -> "Office".equals(text(main, R.id.current_router_name)));

        // Rename, from the overview tab.
        main.findViewById(R.id.router_tab).performClick();
        // The overview's views appear only after it loads, so the rename link is waited for.
        StandIns.waitFor("the overview", () -> main.findViewById(R.id.to_router_name_page) != null);
        main.findViewById(R.id.to_router_name_page).performClick();
        EditRouterNameActivity_ edit = Robolectric.buildActivity(EditRouterNameActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((TextView) edit.findViewById(R.id.router_name)).setText("Study");
        // The top bar's right button saves; the new nickname is checked in the table, not on
        // screen.
        edit.findViewById(R.id.top_navigation_bar_right_btn).performClick();
        StandIns.waitFor("the new name", () -> "Study".equals(ModouRouterTable.findById(other.getId()).getNickname()));

        // Delete the selected router in the last row, with its sessions and messages.
        ModouRouter home = ModouRouterTable.findRouterByMac(StandIns.BSSID);
        // The delete button shows only once its state is set, and the confirm dialog is found by
        // its "删除" text before type_2_btn_2 is tapped.
        StandIns.waitFor("the delete button", () -> main.findViewById(R.id.btn_delete_router).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btn_delete_router).performClick();
        StandIns.waitFor("the confirm", () -> StandIns.latestDialogText().contains("删除"));
        ((com.gallarel.luyoubao.widget.CustomDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .findViewById(R.id.type_2_btn_2).performClick();
        StandIns.waitFor("the router gone", () -> ModouRouterTable.findById(other.getId()) == null);
        // Deleting the router also leaves no session rows for its id.
        assertEquals(0, ModouRouterServiceTable.findDataByRouter(other.getId()).size());
        // Once the toast closes, the list reloads with the remaining router selected and its sessions shown.
        StandIns.waitFor("the home router", () -> routers.getAdapter().getCount() == 1 && sessionRows(main) == 2);
        assertEquals(home.getNickname(), text(main, R.id.current_router_name));
        View row = routers.getAdapter().getView(0, null, routers);
        // The remaining row is drawn with router_item_selected, checked through the resource id
        // the background drawable was made from.
        assertEquals(R.drawable.router_item_selected,
                shadowOf(row.findViewById(R.id.content_body).getBackground()).getCreatedFromResId());
    }

    @Test
    public void sessionsArePinnedUnpinnedAndDeleted() throws Exception {
        final MainActivity_ main = StandIns.signIn().get();
        StandIns.waitFor("the sessions", () -> sessionRows(main) == 2);
        final int home = ModouRouterTable.findRouterByMac(StandIns.BSSID).getId();
        ListView list = StandIns.sessionList(main);
        // swipeMenuClick takes the list, row and menu item: item 0 on row 1 pins that session, and
        // the first row the table returns then has state 2.
        StandIns.swipeMenuClick(list, 1, 0);
        assertEquals(2, ModouRouterServiceTable.findDataByRouter(home).get(0).getState());
        // Item 0 on the first row unpins it, putting state 1 back.
        StandIns.swipeMenuClick(StandIns.sessionList(main), 0, 0);
        assertEquals(1, ModouRouterServiceTable.findDataByRouter(home).get(0).getState());
        // The row count is taken before deleting, so the check is relative to it.
        int rows = ModouRouterServiceTable.findDataByRouter(home).size();
        // Item 1 deletes, but only after type_2_btn_2 in the confirm dialog is tapped.
        StandIns.swipeMenuClick(StandIns.sessionList(main), 1, 1);
        ((com.gallarel.luyoubao.widget.CustomDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .findViewById(R.id.type_2_btn_2).performClick();
        StandIns.waitFor("one session fewer", () -> ModouRouterServiceTable.findDataByRouter(home).size() == rows - 1);
    }

    /**
     * Returns null when the id is not in the current layout, so waitFor conditions like
     * "3".equals(...) stay false instead of throwing.
     */
    private static String text(MainActivity_ main, int id) {
        View view = main.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }


    /** Rows of the session list on the main screen's current tab. */
    private static int sessionRows(MainActivity_ main) {
        ListView list = StandIns.sessionList(main);
        // -1 while the list or its adapter is missing, so checks such as == 2 keep waiting.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // Discovery only; the login screen is then opened from the main screen's controller.
        ActivityController<MainActivity_> main = StandIns.discover();
        LoginActivity_ login = StandIns.openLogin(main);
        StandIns.login(login, "wrong");
        StandIns.waitFor("the login error", () -> StandIns.latestDialogText().contains(login.getString(R.string.login_error)));
        // After the refused login the stored router's record state stays 0.
        assertEquals(0, ModouRouterTable.findRouterByMac(StandIns.BSSID).getRecordState());
    }

    @Test
    public void emptyPasswordIsCaughtByTheForm() throws Exception {
        ActivityController<MainActivity_> main = StandIns.discover();
        LoginActivity_ login = StandIns.openLogin(main);
        StandIns.login(login, "");
        // The empty password is caught before any request: the alert is already shown right after
        // login returns, and no login POST is in calls.
        assertTrue(StandIns.latestDialogText().contains(login.getString(R.string.password_empty_alert)));
        assertFalse(router.calls.contains("POST /api/auth/login"));
    }
}
