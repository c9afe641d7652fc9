/*
 * Checks the older SQLite tables reached through the MogubaoDb singleton: a router row becomes
 * online once credentials are stored against its 5G MAC, a session and a message are added for it,
 * and the session list is read back with the router's state and its latest message time.
 */
package com.gallarel.luyoubao.db;

import static org.junit.Assert.assertEquals;

import com.gallarel.luyoubao.enumeration.RouterType;
import com.gallarel.luyoubao.model.RouterInfo;
import com.gallarel.luyoubao.model.RouterService;
import com.gallarel.luyoubao.model.ServiceMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MogubaoDbTest {

    @Test
    public void olderTablesListLoggedInRoutersWithTheirLatestMessages() {
        MogubaoDb db = MogubaoDb.getInstance(RuntimeEnvironment.getApplication());
        RouterInfo info = new RouterInfo();
        info.setMac2g("AA:BB:CC:00:00:01");
        info.setMac5g("AA:BB:CC:00:00:02");
        info.setSsid("小米路由器");
        info.setRouterType(RouterType.TYPE_MATRIX.toString());
        RouterInfoTable.insert(db, info);
        // Keyed by the 5G MAC; storing credentials is what puts the row in the online list.
        RouterInfoTable.updateRouterNameAndPassword(db, "AA:BB:CC:00:00:02", "admin", "secret");

        List<RouterInfo> online = RouterInfoTable.getOnlineRouterList(db);
        assertEquals(1, online.size());
        // The online list fills each row's sort letter from its SSID; for this SSID it is "X".
        assertEquals("X", online.get(0).getSortLetters());
        int routerId = online.get(0).getId();

        RouterService rs = new RouterService();
        rs.setRouterId(routerId);
        rs.setServiceId(1);
        RouterServiceTable.insert(db, rs);
        ServiceMessage sm = new ServiceMessage();
        sm.setRouterId(routerId);
        sm.setServiceId(1);
        sm.setmContent("路由器已连接");
        sm.setTime(5000L);
        ServiceMessageTable.insert(db, sm);

        // The session carries router state 1 and takes its sort time from the message at 5000.
        List<RouterService> sessions = RouterServiceTable.fetchDataByState(db);
        assertEquals(1, sessions.size());
        assertEquals(1, sessions.get(0).getRouterState());
        assertEquals(5000L, sessions.get(0).getSortTime());
        // The last modified message for router and service 1 is the only one added.
        assertEquals("路由器已连接", ServiceMessageTable.fetchLastModifiedData(db, routerId, 1).getmContent());
    }
}
