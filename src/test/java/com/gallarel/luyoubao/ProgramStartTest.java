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
        assertTrue(CommonUtil.getCookie(main).startsWith(RouterStub.COOKIE_NAME + "="));
        final ModouRouter stored = ModouRouterTable.findRouterByMac(StandIns.BSSID);
        assertEquals(1, stored.getState());
        StandIns.waitFor("the sessions", () -> sessionRows(main) == 2);
        assertEquals(2, ModouRouterServiceTable.findDataByRouter(stored.getId()).size());
    }

    /** Rows of the session list on the main screen's current tab. */
    private static int sessionRows(MainActivity_ main) {
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
        ListView list = tab == null ? null : (ListView) tab.findViewById(R.id.session_list);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        ActivityController<MainActivity_> main = StandIns.discover();
        LoginActivity_ login = StandIns.openLogin(main);
        StandIns.login(login, "wrong");
        StandIns.waitFor("the login error", () -> StandIns.latestDialogText().contains(login.getString(R.string.login_error)));
        assertEquals(0, ModouRouterTable.findRouterByMac(StandIns.BSSID).getRecordState());
    }

    @Test
    public void emptyPasswordIsCaughtByTheForm() throws Exception {
        ActivityController<MainActivity_> main = StandIns.discover();
        LoginActivity_ login = StandIns.openLogin(main);
        StandIns.login(login, "");
        assertTrue(StandIns.latestDialogText().contains(login.getString(R.string.password_empty_alert)));
        assertFalse(router.calls.contains("POST /api/auth/login"));
    }
}
