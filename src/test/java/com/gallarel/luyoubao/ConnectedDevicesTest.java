/*
 * Robolectric tests of the connected-devices screens, run against the router's device list. Each
 * test seeds devices or security settings and opens the list from the overview tab. It then drives
 * blocking, unblocking, approval and renaming through dialogs and detail screens. Assertions read
 * list rows as text and the tag the router stores for each MAC. Results of finished screens are
 * handed back by hand through returnTo.
 */
package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import router.DevicesApi;
import router.RouterStub;

/** Connected devices, their blacklist, block, unblock, trust and rename. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedDevicesTest {

    /**
     * The device shown in row 1 of the default list, right after the phone's own row, at
     * 192.168.1.101.
     */
    private static final String LAPTOP = "A0:B1:C2:D3:E4:02";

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

    /** The overview tab's connected-devices row opens the list, as a tap on it does. */
    private ConnectedDevicesActivity_ openDevices() throws Exception {
        // Each call signs in anew and builds the list screen from the intent that the overview row
        // started.
        MainActivity_ main = StandIns.signIn().get();
        main.findViewById(R.id.router_tab).performClick();
        StandIns.waitFor("the overview tab", () -> main.findViewById(R.id.to_connected_devices_page) != null);
        main.findViewById(R.id.to_connected_devices_page).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ConnectedDevicesActivity_.class, intent).setup().get();
    }

    /** The names the list shows, in its order, once it shows the given number of rows. */
    static String shown(ListView list, int rows) throws Exception {
        // Waits for the adapter to reach the expected count first, so the rows read are the final
        // ones, e.g. 3 for the default list.
        StandIns.waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            // Rows are joined as StandIns.texts renders them; the first test relies on fields
            // separated by "|".
            sb.append(StandIns.texts(row(list, i)));
        }
        return sb.toString();
    }

    private static View row(ListView list, int position) {
        // populateItems lays the adapter's rows out as children so that getChildAt works. It runs
        // on every call, which picks up changed data.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static View rowOf(ListView list, String ip) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (StandIns.texts(row(list, i)).contains(ip)) {
                return row(list, i);
            }
        }
        // An address that is not listed fails the test with that address in the message.
        throw new AssertionError(ip + " not listed");
    }

    /** Follows what the screen started and runs it. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the started component before building it, so a wrong target fails here and not at
        // a later lookup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void listsConnectedAndBlockedDevicesAndOpensTheirDetails() throws Exception {
        // Adds a fourth device tagged black. It must appear only under the black tab, so the
        // normal tab still shows 3 rows.
        router.devices.put(DevicesApi.device("192.168.1.103", "A0:B1:C2:D3:E4:04", "tablet", 2, "black"));
        ConnectedDevicesActivity_ screen = openDevices();
        ListView list = screen.findViewById(R.id.devices_list);
        String normal = shown(list, 3);
        // The phone itself comes first, shown as an unknown device marked as this device, at
        // 192.168.1.100.
        assertTrue(normal, normal.startsWith(screen.getString(R.string.unknown_device) + "|本机|192.168.1.100|"));
        assertTrue(normal, normal.contains("192.168.1.102") && !normal.contains("192.168.1.103"));
        row(list, 1).performClick();
        assertEquals(LAPTOP, ((android.widget.TextView) next(screen, DeviceDetailActivity_.class).get()
                .findViewById(R.id.device_mac)).getText().toString());

        screen.findViewById(R.id.segment_blacks).performClick();
        shown(list, 1);
        row(list, 0).performClick();
        assertEquals("A0:B1:C2:D3:E4:04", ((android.widget.TextView) next(screen, BlackDeviceDetailActivity_.class).get()
                .findViewById(R.id.device_mac)).getText().toString());
    }

    /** Hands a finished screen's result back to the screen that started it for one. */
    private static void returnTo(Activity caller, Intent started, Activity finished) {
        // Fails unless the screen really finished before its result is delivered to the caller.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * The tag the router stores for a MAC (black, white or gray in these tests); null when the MAC
     * is not present.
     */
    private static String tag(RouterStub router, String mac) throws Exception {
        for (int i = 0; i < router.devices.length(); i++) {
            if (mac.equals(router.devices.getJSONObject(i).getString("mac"))) {
                return router.devices.getJSONObject(i).getString("tag");
            }
        }
        return null;
    }

    @Test
    public void blocksAfterConfirmingAndUnblocksFromTheBlackTab() throws Exception {
        ConnectedDevicesActivity_ screen = openDevices();
        ListView list = screen.findViewById(R.id.devices_list);
        shown(list, 3);
        // On a normal row the operation area asks for confirmation before blocking.
        row(list, 1).findViewById(R.id.operation_area).performClick();
        assertTrue(StandIns.latestDialogText().contains("加入黑名单后"));
        ShadowDialog.getLatestDialog().findViewById(R.id.type_2_btn_2).performClick();
        StandIns.waitFor("the block", () -> StandIns.latestDialogText().contains(screen.getString(R.string.success_add_to_blacks)));
        // After the block the list drops from 3 rows to 2, and the laptop's address is gone from
        // it.
        assertFalse(shown(list, 2).contains("192.168.1.101"));
        assertEquals("black", tag(router, LAPTOP));

        screen.findViewById(R.id.segment_blacks).performClick();
        shown(list, 1);
        // On the black tab the same area unblocks at once, with no confirmation dialog to press.
        row(list, 0).findViewById(R.id.operation_area).performClick();
        StandIns.waitFor("the unblock", () -> StandIns.latestDialogText().contains(screen.getString(R.string.success_remove_from_blacks)));
        shown(list, 0);
        assertEquals("white", tag(router, LAPTOP));
    }

    @Test
    public void trustsADeviceWaitingForApproval() throws Exception {
        // With security enabled, a gray-tagged device waits for approval and is listed as well,
        // giving 4 rows.
        router.security.put("enabled", true);
        router.devices.put(DevicesApi.device("192.168.1.104", "A0:B1:C2:D3:E4:05", "guest-phone", 2, "gray"));
        ConnectedDevicesActivity_ screen = openDevices();
        ListView list = screen.findViewById(R.id.devices_list);
        shown(list, 4);
        // Devices waiting for approval come right after the phone itself.
        row(list, 1).performClick();
        // peek leaves the intent for next() to consume and keeps a reference to it for returnTo.
        Intent started = shadowOf(screen).peekNextStartedActivity();
        DeviceDetailActivity_ detail = next(screen, DeviceDetailActivity_.class).get();
        detail.findViewById(R.id.btn_add_to_white).performClick();
        StandIns.waitFor("the approval", detail::isFinishing);
        assertEquals("white", tag(router, "A0:B1:C2:D3:E4:05"));
        returnTo(screen, started, detail);
        // Once the result comes back, the row for the approved device shows the block button of a
        // trusted device.
        StandIns.waitFor("the device shown as trusted", () -> rowOf(list, "192.168.1.104").findViewById(R.id.btn_add_to_black).isShown());
    }

    @Test
    public void renamesADevice() throws Exception {
        ConnectedDevicesActivity_ screen = openDevices();
        ListView list = screen.findViewById(R.id.devices_list);
        shown(list, 3);
        row(list, 1).performClick();
        Intent toDetail = shadowOf(screen).peekNextStartedActivity();
        DeviceDetailActivity_ detail = next(screen, DeviceDetailActivity_.class).get();
        detail.findViewById(R.id.btn_edit_device_name).performClick();
        // The detail screen's started intent is kept so that the edit screen's result can be
        // returned to it.
        Intent toEdit = shadowOf(detail).peekNextStartedActivity();
        EditDeviceNameActivity_ edit = next(detail, EditDeviceNameActivity_.class).get();
        ((EditText) edit.findViewById(R.id.device_name)).setText("书房电脑");
        edit.findViewById(R.id.top_navigation_bar_right_btn).performClick();
        StandIns.waitFor("the rename", edit::isFinishing);
        returnTo(detail, toEdit, edit);
        assertEquals("书房电脑", ((android.widget.TextView) detail.findViewById(R.id.device_name)).getText().toString());
        // The back button finishes the detail screen with its result, and returnTo hands it to the
        // list, which then shows the new name.
        detail.findViewById(R.id.top_navigation_bar_left_btn).performClick();
        returnTo(screen, toDetail, detail);
        StandIns.waitFor("the new name in the list", () -> StandIns.texts(row(list, 1)).contains("书房电脑"));
    }

    @Test
    public void anEmptyNameIsRefusedByTheForm() throws Exception {
        ConnectedDevicesActivity_ screen = openDevices();
        ListView list = screen.findViewById(R.id.devices_list);
        shown(list, 3);
        row(list, 1).performClick();
        DeviceDetailActivity_ detail = next(screen, DeviceDetailActivity_.class).get();
        detail.findViewById(R.id.btn_edit_device_name).performClick();
        EditDeviceNameActivity_ edit = next(detail, EditDeviceNameActivity_.class).get();
        EditText name = edit.findViewById(R.id.device_name);
        name.setText("");
        edit.findViewById(R.id.top_navigation_bar_right_btn).performClick();
        // The form itself rejects the empty name: the field carries the error, the screen stays
        // open and no edit_hostname request reaches the router.
        assertEquals("设备名称不可为空", String.valueOf(name.getError()));
        assertFalse(edit.isFinishing());
        assertFalse(router.calls.contains("POST /api/devices/edit_hostname"));
    }
}
