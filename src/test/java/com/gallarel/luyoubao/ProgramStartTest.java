package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.model.ModouRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        StandIns.joinWifi("127.0.0.1");
        final MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        StandIns.waitFor("the new-router banner",
                () -> main.findViewById(R.id.new_router_add_layout).getVisibility() == View.VISIBLE);
        assertEquals(StandIns.SSID, ((TextView) main.findViewById(R.id.new_router_name)).getText().toString());
        ModouRouter found = ModouRouterTable.findRouterByMac("02:11:22:33:44:56");
        assertEquals("1.6.10", found.getRomVersion());
        assertEquals(StandIns.BSSID, found.getMac2G());
    }
}
