/*
 * Exercises QosActivity_ against RouterStub after signing in: the smart QoS switch, the mode
 * choice, device priority and per-device speed limits. Most changes are checked twice, first by
 * the request in router.calls and then by opening a fresh QosActivity_ and reading what the router
 * now returns. pick and pickInLatestDialog drive the list dialogs the screen opens, and the
 * speed-limit helpers act on the list's first row, the phone's own device.
 */
package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.luyoubao.model.QosSpeedlimitConfigInfo;
import com.gallarel.luyoubao.model.QosVipConfigInfo;
import com.gallarel.luyoubao.widget.SpeedlimitSetDialog;
import com.gallarel.luyoubao.widget.SwitchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import router.RouterStub;

/** The QoS screen as the status screen's bottom menu opens it, against the stand-in router. */
@RunWith(RobolectricTestRunner.class)
public class QosTest {

    private RouterStub router;
    /**
     * Signed in once per test in setUp and used as the context of every QosActivity_ intent.
     */
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        StandIns.startDns();
        router = StandIns.startRouter();
        main = StandIns.signIn().get();
    }

    @After
    public void tearDown() {
        router.stop();
    }

    @Test
    public void smartQosIsSwitchedOnAndReadBack() throws Exception {
        QosActivity_ qos = open();
        // The switch is tapped only after the smart state has been requested, so the tap changes
        // the loaded state.
        StandIns.waitFor("the smart QoS state", () -> router.calls.contains("GET /api/qos/get_smart"));
        qos.findViewById(R.id.qos_state).findViewById(R.id.switch_img).performClick();
        StandIns.waitFor("the smart QoS update", () -> router.calls.contains("POST /api/qos/set_smart"));
        // A second screen, built after the update, must read smart QoS back as on.
        final SwitchView again = (SwitchView) open().findViewById(R.id.qos_state);
        StandIns.waitFor("smart QoS read back on", again::isChecked);
    }

    @Test
    public void pickedModeShowsItsPanelAndIsReadBack() throws Exception {
        QosActivity_ qos = open();
        // Position 3 picks the game mode; its panel shows at once, before the update has reached
        // the router.
        pick(qos, R.id.qos_method_layout, 3);
        assertEquals(View.VISIBLE, qos.findViewById(R.id.game_layout).getVisibility());
        StandIns.waitFor("the mode update", () -> router.calls.contains("POST /api/qos/set_mode"));
        final QosActivity_ again = open();
        StandIns.waitFor("the game panel", () -> again.findViewById(R.id.game_layout).getVisibility() == View.VISIBLE);
        assertEquals("游戏模式", ((TextView) again.findViewById(R.id.qos_method)).getText().toString());
    }

    @Test
    public void devicePriorityIsChangedAndReadBack() throws Exception {
        QosActivity_ qos = open();
        // Position 1 shows the priority list, with the phone first, marked as this device and at
        // level "中".
        pick(qos, R.id.qos_method_layout, 1);
        final ListView list = (ListView) qos.findViewById(R.id.qos_devices);
        StandIns.waitFor("the priority list", () -> list.getAdapter() != null);
        assertEquals(StandIns.PHONE_MAC, ((QosVipConfigInfo) list.getAdapter().getItem(0)).getMac());
        View phone = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, phone.findViewById(R.id.is_current_device).getVisibility());
        assertEquals("中", text(phone, R.id.current_vip_level));
        phone.performClick();
        // Item 0 of the level dialog is the top level: read back, the phone has prio 1 and shows
        // "高".
        pickInLatestDialog(0);
        StandIns.waitFor("the priority update", () -> router.calls.contains("POST /api/qos/set_prio"));

        final ListView again = (ListView) open().findViewById(R.id.qos_devices);
        StandIns.waitFor("the priority list read back", () -> again.getAdapter() != null);
        QosVipConfigInfo first = (QosVipConfigInfo) again.getAdapter().getItem(0);
        assertEquals(StandIns.PHONE_MAC, first.getMac());
        assertEquals(1, first.getPrio());
        assertEquals("高", text(again.getAdapter().getView(0, null, again), R.id.current_vip_level));
    }

    @Test
    public void speedLimitIsSetThenRemoved() throws Exception {
        QosActivity_ qos = open();
        pick(qos, R.id.qos_method_layout, 2);
        final ListView list = (ListView) qos.findViewById(R.id.speedlimit_devices);
        StandIns.waitFor("the speed-limit list", () -> list.getAdapter() != null);
        // The phone's own device is kept on top, ahead of the connection-type order.
        assertEquals(StandIns.PHONE_MAC, limitAt(list, 0).getMac());
        // Three devices are listed in the speed-limit list.
        assertEquals(3, list.getAdapter().getCount());

        SpeedlimitSetDialog dialog = openLimitDialog(list);
        // Limits are typed in Kb/s; the tip shows 2048 as "约2.0Mb/s", that is 2048 / 1024, while
        // 512 stays "512Kb/s" on the row.
        type(dialog, R.id.download_value, "2048");
        assertEquals("约2.0Mb/s", ((TextView) dialog.findViewById(R.id.download_tip)).getText().toString());
        type(dialog, R.id.upload_value, "512");
        // Tapping btn_login submits both values; the row is read again from the adapter until the
        // limit is active.
        dialog.findViewById(R.id.btn_login).performClick();
        StandIns.waitFor("the limit read back", () -> limitAt(list, 0).isActive());
        assertEquals(512, limitAt(list, 0).getUp());
        assertEquals(2048, limitAt(list, 0).getDown());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("上传：512Kb/s", text(row, R.id.speedlimit_up));
        assertEquals("下载：2.0Mb/s", text(row, R.id.speedlimit_down));

        // btn_reset removes the limit through rm_bandwidth, and the row's upload then reads
        // "上传：不限速".
        openLimitDialog(list).findViewById(R.id.btn_reset).performClick();
        StandIns.waitFor("the limit removed", () -> !limitAt(list, 0).isActive());
        assertTrue(router.calls.contains("POST /api/qos/rm_bandwidth"));
        assertEquals("上传：不限速", text(list.getAdapter().getView(0, null, list), R.id.speedlimit_up));
    }

    @Test
    public void speedLimitDialogChecksItsInput() throws Exception {
        QosActivity_ qos = open();
        pick(qos, R.id.qos_method_layout, 2);
        final ListView list = (ListView) qos.findViewById(R.id.speedlimit_devices);
        StandIns.waitFor("the speed-limit list", () -> list.getAdapter() != null);
        SpeedlimitSetDialog dialog = openLimitDialog(list);
        // An empty upload value sets an error on the field and keeps the dialog open.
        type(dialog, R.id.upload_value, "");
        dialog.findViewById(R.id.btn_login).performClick();
        assertEquals("上传限速不可为空", ((EditText) dialog.findViewById(R.id.upload_value)).getError().toString());
        assertTrue(dialog.isShowing());
        // Both at zero means no limit; with none set on the router, nothing is sent.
        type(dialog, R.id.upload_value, "0");
        dialog.findViewById(R.id.btn_login).performClick();
        // With both values at zero the dialog closes and neither set_bandwidth nor rm_bandwidth is
        // sent.
        assertFalse(dialog.isShowing());
        assertFalse(router.calls.contains("POST /api/qos/set_bandwidth"));
        assertFalse(router.calls.contains("POST /api/qos/rm_bandwidth"));
    }

    /** QosActivity_ started with the intent the status screen's QoS menu item builds. */
    private QosActivity_ open() throws Exception {
        // Returns once the mode text is filled, which is when the screen has its QoS data.
        QosActivity_ qos = Robolectric.buildActivity(QosActivity_.class, new Intent(main, QosActivity_.class)).setup().get();
        final TextView mode = (TextView) qos.findViewById(R.id.qos_method);
        StandIns.waitFor("the QoS mode", () -> mode.getText().length() > 0);
        return qos;
    }

    /** Taps a row of the screen and picks an item of the list dialog it opens. */
    private static void pick(QosActivity_ qos, int row, int position) {
        qos.findViewById(row).performClick();
        pickInLatestDialog(position);
    }

    private static void pickInLatestDialog(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = (ListView) dialog.findViewById(R.id.content_items);
        // The row's own view from getView is passed with the position, so the click handler gets a
        // real row.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, 0);
    }

    private static SpeedlimitSetDialog openLimitDialog(ListView list) {
        // Taps the first row, the phone's device, and returns the dialog it opened; assertNotNull
        // fails the test if none opened.
        list.performItemClick(null, 0, 0);
        SpeedlimitSetDialog dialog = (SpeedlimitSetDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads from the current adapter on each call, so waits see the list as reloaded after a save.
     */
    private static QosSpeedlimitConfigInfo limitAt(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return (QosSpeedlimitConfigInfo) adapter.getItem(position);
    }
}
