/*
 * Drives the Wi-Fi basic-settings screen under Robolectric against the router that StandIns
 * starts, with each test beginning from a signed-in MainActivity_. Screens are moved by hand: a
 * click only records the next Intent, the test builds that activity itself with
 * Robolectric.buildActivity, and an advanced page's result is handed back through receiveResult. A
 * save runs doSave, then the confirm button of the latest dialog, then a wait until the screen
 * finishes. The outcome is read from the router's per-band Wi-Fi JSON, or from router.calls to
 * show no config was posted.
 */
package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import router.RouterStub;

@RunWith(RobolectricTestRunner.class)
public class WifiSettingTest {

    /**
     * Started fresh before each test and stopped after it, so every test sees the router's initial
     * Wi-Fi values.
     */
    private RouterStub router;
    /**
     * The signed-in launcher screen; openWifi reaches the Wi-Fi page from its router tab.
     */
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        // DNS and the router are both up before signIn runs, and get() yields the activity it
        // reached.
        StandIns.startDns();
        router = StandIns.startRouter();
        main = StandIns.signIn().get();
    }

    @After
    public void tearDown() {
        router.stop();
    }

    @Test
    public void savesNameAndPasswordAndTheAdvancedChannel() throws Exception {
        WifiBasicSettingActivity_ wifi = openWifi();
        // The 5G name field already holds the router's value before any edit, so this also checks
        // that the settings were loaded.
        assertEquals("HomeRouter-5G", text(wifi, R.id.input_ssid_5g));
        ((EditText) wifi.findViewById(R.id.input_ssid_2g)).setText("Family");
        ((EditText) wifi.findViewById(R.id.input_password_2g)).setText("goodpass99");

        // The click does not open the page; Robolectric only records the Intent, which is fetched
        // next and used to build the page, so returnResult can answer that same request.
        wifi.findViewById(R.id.jump_to_2g_advance_page).performClick();
        Intent advance = shadowOf(wifi).getNextStartedActivity();
        WifiAdvanceSetting2GActivity_ page = Robolectric.buildActivity(WifiAdvanceSetting2GActivity_.class, advance).setup().get();
        // The dialog method is called directly with no view, as the click handler would.
        page.showNetworkChanelDialog(null);
        // This row is expected to be stored as channel 6, which the assertions below check.
        pick("信道6-2437MHz");
        returnResult(page, wifi, advance);

        // Nothing reaches the router until the confirm alert is accepted.
        wifi.doSave(null);
        confirm();
        // The screen finishing is taken as the sign that the save has gone through.
        StandIns.waitFor("the saved Wi-Fi", wifi::isFinishing);
        JSONObject band = router.wifi.getJSONObject("2g");
        assertEquals("Family", band.getString("ssid"));
        assertEquals("goodpass99", band.getString("password"));
        assertEquals(6, band.getInt("channel"));
        // A freshly opened screen reads back from the router, so the new 2.4G name shows there
        // too.
        assertEquals("Family", text(openWifi(), R.id.ssid_2g));
    }

    @Test
    public void fiveGigRadioTurnsOffWithTheAdvancedPagesChoices() throws Exception {
        WifiBasicSettingActivity_ wifi = openWifi();
        wifi.findViewById(R.id.jump_to_5g_advance_page).performClick();
        Intent advance = shadowOf(wifi).getNextStartedActivity();
        WifiAdvanceSetting5GActivity_ page = Robolectric.buildActivity(WifiAdvanceSetting5GActivity_.class, advance).setup().get();
        // Each dialog is opened and then answered by pick; the labels map to stored codes: "80Mhz"
        // to band_width_mode 2, "11a/n mixed mode" to net_type 8, "50" to power 50.
        page.showChanelBandwidthDialog(null);
        pick("80Mhz");
        page.showNetworkMethodDialog(null);
        pick("11a/n mixed mode");
        page.showTransmissionPowerDialog(null);
        pick("50");
        returnResult(page, wifi, advance);
        // The switch image inside the 5G state row turns the band off, which hides that band's
        // form body.
        wifi.findViewById(R.id.state_5g).findViewById(R.id.switch_img).performClick();
        assertFalse(wifi.findViewById(R.id.basic_body_5g).isShown());

        wifi.doSave(null);
        confirm();
        StandIns.waitFor("the saved Wi-Fi", wifi::isFinishing);
        JSONObject band = router.wifi.getJSONObject("5g");
        assertEquals(2, band.getInt("band_width_mode"));
        assertEquals(8, band.getInt("net_type"));
        assertEquals(50, band.getInt("power"));
        // With the band off, the save still sends its untouched name and its advanced choices,
        // with enabled set to false.
        assertEquals("HomeRouter-5G", band.getString("ssid"));
        assertFalse(band.getBoolean("enabled"));
    }

    @Test
    public void emptyNameOrPasswordIsCaughtByTheForm() throws Exception {
        WifiBasicSettingActivity_ wifi = openWifi();
        EditText ssid = (EditText) wifi.findViewById(R.id.input_ssid_2g);
        EditText password = (EditText) wifi.findViewById(R.id.input_password_5g);
        ssid.setText("");
        password.setText("");
        wifi.doSave(null);
        // getError returns a CharSequence; String.valueOf makes a field with no error read "null",
        // so the assertion fails instead of throwing.
        assertEquals(wifi.getString(R.string.alert_ssid_empty), String.valueOf(ssid.getError()));
        assertEquals(wifi.getString(R.string.alert_wifi_password_empty), String.valueOf(password.getError()));
        // Both errors are raised on one save, and no config call reaches the router.
        assertFalse(router.calls.contains("POST /api/wifi/set_config"));
    }

    @Test
    public void sameNameOnBothBandsIsRefused() throws Exception {
        WifiBasicSettingActivity_ wifi = openWifi();
        ((EditText) wifi.findViewById(R.id.input_ssid_5g)).setText("HomeRouter");
        wifi.doSave(null);
        // The refusal is shown in a dialog, checked by its text.
        assertTrue(StandIns.latestDialogText().contains("请将2.4G与5G设置为不同的网络名称"));
        assertFalse(router.calls.contains("POST /api/wifi/set_config"));
    }

    /** The overview tab's Wi-Fi row, tapped; the screen it starts, run until it shows the router's settings. */
    private WifiBasicSettingActivity_ openWifi() throws Exception {
        // The tab's contents appear after the click, so the row is awaited until it both exists
        // and is shown.
        main.findViewById(R.id.router_tab).performClick();
        StandIns.waitFor("the overview tab", () -> main.findViewById(R.id.to_wifi_setting_page) != null
                && main.findViewById(R.id.to_wifi_setting_page).isShown());
        main.findViewById(R.id.to_wifi_setting_page).performClick();
        // getNextStartedActivity takes the recorded Intent out of the queue, so a second call
        // would not return it again.
        Intent next = shadowOf(main).getNextStartedActivity();
        final WifiBasicSettingActivity_ wifi = Robolectric.buildActivity(WifiBasicSettingActivity_.class, next).setup().get();
        // An empty 2.4G name field means the router's reply has not arrived yet.
        StandIns.waitFor("the Wi-Fi settings", () -> !text(wifi, R.id.input_ssid_2g).isEmpty());
        return wifi;
    }

    /** Taps the row of the open choice list that shows the given text. */
    private static void pick(String item) {
        // Rows are matched by equals on the adapter's items, so those items must be strings equal
        // to the label shown.
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.setting_items);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i))) {
                // Clicks position i with no row view and id 0, enough for an item-click listener
                // that reads the position.
                items.performItemClick(null, i, 0);
                return;
            }
        }
        // A label that is not offered fails the test here instead of passing silently.
        throw new AssertionError("no choice " + item);
    }

    /** The advanced page's back button; its result handed to the screen that asked for it. */
    private static void returnResult(Activity page, WifiBasicSettingActivity_ wifi, Intent request) throws Exception {
        // Back finishes the page with its result; the wait ensures the result code and Intent are
        // set before they are read.
        page.findViewById(R.id.btn_back).performClick();
        StandIns.waitFor("the advanced page to close", page::isFinishing);
        // The original request Intent is passed so the Wi-Fi screen handles the result as the
        // reply to it.
        shadowOf(wifi).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** The confirm button of the save alert. */
    private static void confirm() {
        // type_2_btn_2 is the confirm button of the most recently shown dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.type_2_btn_2).performClick();
    }

    private static String text(Activity activity, int id) {
        // A missing view makes the cast and getText throw, failing the test at once.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
