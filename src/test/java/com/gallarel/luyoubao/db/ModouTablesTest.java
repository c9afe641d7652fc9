/*
 * Checks the LitePal-backed helpers ModouRouterTable, ModouRouterServiceTable and
 * ModouServiceMessageTable on Robolectric's database, with LitePalApplication as the app so
 * LitePal has a context. Routers are added as saved models and messages as raw rows inserted
 * through Connector. The helpers' lookups, state changes, ordering, renames and deletes are then
 * asserted. Each test gives its routers their own MAC addresses.
 */
package com.gallarel.luyoubao.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.model.ModouRouterService;
import com.gallarel.luyoubao.model.ModouServiceMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.litepal.tablemanager.Connector;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class ModouTablesTest {

    /** As MainActivity.addNewRouter stores the router it has just discovered. */
    private static ModouRouter addRouter(String mac2g, String mac5g) {
        // State 0 is a router that has been found but not logged in, which findAllRouters leaves
        // out.
        ModouRouter router = new ModouRouter();
        router.setMac2G(mac2g);
        router.setMac5G(mac5g);
        router.setSsid("家里的路由器");
        router.setNickname("家里的路由器");
        router.setState(0);
        router.save();
        // Read back by its 2.4G MAC, so the id returned is the stored one.
        return ModouRouterTable.findRouterByMac(mac2g);
    }

    /**
     * Written straight into the table by column name, without the model; modifytime is a
     * millisecond value and decides which message counts as the last.
     */
    private static void addMessage(int router, int service, String content, long modifyTime) {
        ContentValues values = new ContentValues();
        values.put("router", router);
        values.put("service", service);
        values.put("content", content);
        values.put("modifytime", modifyTime);
        Connector.getDatabase().insert("ModouServiceMessage", null, values);
    }

    @Test
    public void routerIsFoundByEitherMacLoggedInResetAndRenamed() {
        ModouRouter router = addRouter("AA:BB:CC:00:00:01", "AA:BB:CC:00:00:02");
        // Either of the router's two MACs finds the same row; an unknown MAC gives null.
        assertEquals(router.getId(), ModouRouterTable.findRouterByMac("AA:BB:CC:00:00:02").getId());
        assertNull(ModouRouterTable.findRouterByMac("AA:BB:CC:00:00:03"));
        // Not logged in yet: recorded, but not listed.
        assertTrue(ModouRouterTable.findAllRouters().isEmpty());

        // MatrixConnectRouterTask.firstLogin
        router.setState(1);
        // The state and record flags, together with the credentials, are what make the router
        // listed.
        router.setRecordState(1);
        router.setUsername("admin");
        router.setPassword("secret");
        // update(id) writes only to the row with that id.
        router.update(router.getId());
        List<ModouRouter> routers = ModouRouterTable.findAllRouters();
        assertEquals(1, routers.size());
        assertEquals("admin", routers.get(0).getUsername());
        assertEquals(1, routers.get(0).getState());

        // resetState puts routers back to state 0, and the row keeps its other fields.
        ModouRouterTable.resetState();
        assertEquals(0, ModouRouterTable.findById(router.getId()).getState());

        // Returns the number of rows changed: 1 for this router, 0 for an id with no row.
        assertEquals(1, ModouRouterTable.updateRouterName("书房", router.getId()));
        assertEquals(0, ModouRouterTable.updateRouterName("书房", router.getId() + 1));
        ModouRouter renamed = ModouRouterTable.findById(router.getId());
        assertEquals("书房", renamed.getNickname());
        // A rename leaves the stored credentials in place.
        assertEquals("secret", renamed.getPassword());
    }

    @Test
    public void sessionsAndMessagesGoWithTheirRouter() {
        int router = addRouter("AA:BB:CC:00:01:01", "AA:BB:CC:00:01:02").getId();
        int other = addRouter("AA:BB:CC:00:02:01", "AA:BB:CC:00:02:02").getId();
        ModouRouterService status = ModouRouterServiceTable.insertRouterService(router, 1);
        ModouRouterService plugin = ModouRouterServiceTable.insertRouterService(router, 5);
        // Adding the same router and service again returns the existing row instead of adding a
        // second.
        assertEquals(status.getId(), ModouRouterServiceTable.insertRouterService(router, 1).getId());
        // The other router's status session is separate and must survive the delete below.
        ModouRouterServiceTable.insertRouterService(other, 1);

        // SessionFragment pins a session with state 2: it is listed first.
        ModouRouterServiceTable.updateState(plugin, 2);
        // The pinned session (state 2, service 5) comes before service 1.
        List<ModouRouterService> sessions = ModouRouterServiceTable.findDataByRouter(router);
        assertEquals(2, sessions.size());
        assertEquals(5, sessions.get(0).getService());
        assertEquals(1, sessions.get(1).getService());
        // The security check turns its session off with state 0, which is stored as well.
        ModouRouterServiceTable.updateState(plugin, 0);
        assertEquals(0, ModouRouterServiceTable.findDataByRouterAndService(router, 5).getState());

        addMessage(router, 5, "新设备请求加入", 1000L);
        addMessage(router, 5, "路由器将重启", 2000L);
        addMessage(other, 1, "另一台路由器", 3000L);
        // Only this router's messages for service 5 are counted, so the other router's message is
        // not among them.
        assertEquals(2, ModouServiceMessageTable.findMessagesByRouterAndService(router, 5).size());
        // The last message is the one with the largest modifytime, 2000 here.
        ModouServiceMessage last = ModouServiceMessageTable.findLastMessage(router, 5);
        assertEquals("路由器将重启", last.getContent());
        // Marking it operated sets the operated text and operation state 1 and keeps its
        // modifytime.
        ModouServiceMessageTable.updateOperatteMsg("已确认", last);
        last = ModouServiceMessageTable.findLastMessage(router, 5);
        assertEquals("已确认", last.getOperatedMsg());
        assertEquals(1, last.getOperationState());
        assertEquals(2000L, last.getModifyTime());

        // MainActivity deletes a router this way.
        ModouServiceMessageTable.deleteMessage(router);
        ModouRouterServiceTable.deleteRouterServiceByRouter(router);
        ModouRouterTable.deleteRouter(router);
        assertNull(ModouRouterTable.findById(router));
        assertTrue(ModouRouterServiceTable.findDataByRouter(router).isEmpty());
        assertTrue(ModouServiceMessageTable.findMessagesByRouterAndService(router, 5).isEmpty());
        // Rows of the other router are left untouched.
        assertEquals(1, ModouRouterServiceTable.findDataByRouter(other).size());
        assertEquals(1, ModouServiceMessageTable.findMessagesByRouterAndService(other, 1).size());
    }
}
