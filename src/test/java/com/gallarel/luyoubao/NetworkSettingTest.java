/*
 * Drives the WAN and LAN setting screens as a user would. Each test runs a status action and taps
 * the setting button of the message that action adds, then builds the setting activity from the
 * intent that tap starts. It then fills the form and saves, and checks what the router stored and
 * what a second screen, built from the same intent, reads back. setUp leaves every test with a
 * signed-in status screen and a running router whose wan, lan, customDns and calls the asserts
 * inspect. Loads are asynchronous, so the helpers wait through StandIns.waitFor. Dialog taps go to
 * ShadowDialog's latest dialog, so each one must follow the tap that opened that dialog.
 */
package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.luyoubao.model.APSurvyItemInfo;
import com.gallarel.luyoubao.util.CommonConsts;
import com.gallarel.luyoubao.widget.CustomPasswordWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import router.RouterStub;

/** The WAN (DHCP, PPPoE, static, wireless relay) and LAN screens, opened from the router status messages. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSettingTest {

    /**
     * Started in setUp and stopped in tearDown; its wan, lan, customDns and calls show what the
     * screens sent.
     */
    private RouterStub router;
    /**
     * Signed-in main screen, used only to open the status screen.
     */
    private MainActivity_ main;
    /**
     * Every fromStatus call runs its action on this one screen, so its message list grows with
     * each action in a test.
     */
    private RouterStatusActivity_ status;

    /**
     * Order matters: DNS, then the router, then sign-in, then the status screen opened from the
     * signed-in main screen.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.startDns();
        router = StandIns.startRouter();
        main = StandIns.signIn().get();
        status = StandIns.openStatus(main);
    }

    /**
     * JUnit runs this after each test, passed or failed, so each test's router is stopped before
     * the next setUp starts another.
     */
    @After
    public void tearDown() {
        router.stop();
    }

    /**
     * PPPoE is index 1 of the type list; account, password and a custom first DNS are saved, and a
     * fresh screen must show all three again.
     */
    @Test
    public void pppoeAccountAndCustomDnsAreSavedAndReadBack() throws Exception {
        // Kept so the second screen opens with the same intent as the first.
        Intent intent = fromStatus(R.string.action_item_wan_info, "SETTING_WAN_INFO");
        WanSettingActivity_ wan = openWan(intent);
        // Before any change the screen shows the router's current type and address: the automatic
        // type and 100.64.10.23.
        assertEquals("自动连接", text(wan, R.id.wan_connnect_type));
        assertEquals("100.64.10.23", text(wan, R.id.wan_ip_address));

        // The form appears only after the pick is handled, hence the wait.
        connectionType(wan, 1);
        StandIns.waitFor("the PPPoE form", () -> wan.findViewById(R.id.pppoe_layout).isShown());
        ((EditText) wan.findViewById(R.id.pppoe_username)).setText("home@isp");
        ((CustomPasswordWidget) wan.findViewById(R.id.pppoe_password)).setText("dialup88");
        // The custom-DNS switch goes on before dns1 is typed; the router's customDns later holds
        // that value.
        toggle(wan, R.id.pppoe_swith_custom_dns);
        ((EditText) wan.findViewById(R.id.pppoe_custom_dns1)).setText("9.9.9.9");
        // save returns only once the screen is finishing, so the asserts below see what the router
        // took.
        save(wan);

        // The type is stored as PPPOE in the WAN settings, while the custom DNS is kept apart in
        // customDns.
        assertEquals("PPPOE", router.wan.getString("type"));
        assertEquals("home@isp", router.wan.getString("account"));
        assertEquals("9.9.9.9", router.customDns.getString("dns1"));
        // Nothing is carried over from the first screen: the dial-up label, password and DNS are
        // read back from the router.
        WanSettingActivity_ again = openWan(intent);
        assertEquals("拨号连接", text(again, R.id.wan_connnect_type));
        assertEquals("dialup88", ((CustomPasswordWidget) again.findViewById(R.id.pppoe_password)).getText().toString());
        assertEquals("9.9.9.9", text(again, R.id.pppoe_custom_dns1));
    }

    @Test
    public void staticAddressIsSaved() throws Exception {
        WanSettingActivity_ wan = openWan(fromStatus(R.string.action_item_wan_info, "SETTING_WAN_INFO"));
        connectionType(wan, 2);
        StandIns.waitFor("the static form", () -> wan.findViewById(R.id.static_layout).isShown());
        // Before typing, the gateway shows the router's current one.
        assertEquals("100.64.10.1", text(wan, R.id.static_gateway));
        ((EditText) wan.findViewById(R.id.static_ip_address)).setText("203.0.113.9");
        ((EditText) wan.findViewById(R.id.static_mask)).setText("255.255.255.0");
        // The address's watcher keeps the gateway in the address's network.
        assertEquals("203.0.113.1", text(wan, R.id.static_gateway));
        ((EditText) wan.findViewById(R.id.static_dns1)).setText("203.0.113.53");
        ((EditText) wan.findViewById(R.id.static_dns2)).setText("1.1.1.1");
        save(wan);

        assertEquals("STATIC", router.wan.getString("type"));
        assertEquals("203.0.113.9", router.wan.getString("ip"));
        assertEquals("203.0.113.1", router.wan.getString("gateway"));
        // The form's MTU was never touched, yet the router ends up with 1500.
        assertEquals(1500, router.wan.getInt("mtu"));
    }

    /**
     * Every save here fails a check, so neither WAN post may reach the router, as the last two
     * asserts require.
     */
    @Test
    public void wanFormsCatchMissingOrWrongInput() throws Exception {
        WanSettingActivity_ wan = openWan(fromStatus(R.string.action_item_wan_info, "SETTING_WAN_INFO"));
        // With custom DNS on and dns1 left empty, doSave puts an error on that field instead of
        // sending.
        toggle(wan, R.id.dhcp_swith_custom_dns);
        wan.doSave(null);
        // error gives the field's error as text to compare with the expected message.
        assertEquals(wan.getString(R.string.alert_custom_dns1_empty), error(wan, R.id.dhcp_custom_dns1));

        connectionType(wan, 1);
        StandIns.waitFor("the PPPoE form", () -> wan.findViewById(R.id.pppoe_layout).isShown());
        ((EditText) wan.findViewById(R.id.pppoe_username)).setText("");
        wan.doSave(null);
        assertEquals(wan.getString(R.string.alert_pppoe_username_empty), error(wan, R.id.pppoe_username));
        // A failed PPPoE check both marks the field and opens a dialog carrying the illegal-data
        // text.
        assertTrue(StandIns.latestDialogText().contains(wan.getString(R.string.data_illegal)));

        connectionType(wan, 2);
        StandIns.waitFor("the static form", () -> wan.findViewById(R.id.static_layout).isShown());
        ((EditText) wan.findViewById(R.id.static_ip_address)).setText("203.0.113.300");
        // An octet of 300 makes the address invalid before any other static check.
        wan.doSave(null);
        assertTrue(StandIns.latestDialogText().contains(wan.getString(R.string.illegal_ip_address)));
        ((EditText) wan.findViewById(R.id.static_ip_address)).setText("203.0.113.9");
        ((EditText) wan.findViewById(R.id.static_gateway)).setText("198.51.100.1");
        ((EditText) wan.findViewById(R.id.static_dns2)).setText("1.1.1.1");
        wan.doSave(null);
        // With a valid address, a gateway in 198.51.100.x is refused for not sharing the address's
        // network.
        assertTrue(StandIns.latestDialogText().contains(wan.getString(R.string.different_between_ipaddress_with_gateway)));
        assertFalse(router.calls.contains("POST /api/wan/set_config"));
        assertFalse(router.calls.contains("POST /api/wan/custom_dns/set"));
    }

    /**
     * Relay is index 3; switching it on lists the networks in reach, and joining one with its
     * password makes the router report AP_CLIENT.
     */
    @Test
    public void relayJoinsANetworkWithItsPassword() throws Exception {
        Intent intent = fromStatus(R.string.action_item_wan_info, "SETTING_WAN_INFO");
        final WanSettingActivity_ wan = openWan(intent);
        connectionType(wan, 3);
        // Waits both for the form and for the apClientStatus read to have reached the router.
        StandIns.waitFor("the relay's state", () -> wan.findViewById(R.id.apclient_layout).isShown()
                && router.calls.contains("GET /api/apclient/apClientStatus"));
        // Switching the relay on fills the network list; its adapter is null until then.
        toggle(wan, R.id.status_app_client);
        StandIns.waitFor("the networks in reach", () -> networks(wan).getAdapter() != null);
        // Upstairs is the first network in reach, before anything is joined.
        assertEquals("Upstairs", network(wan, 0).getSsid());
        join(wan, "Neighbour", "neighbour88");
        // Success is read from the dialog text, not from a return value.
        StandIns.waitFor("the relay's connection", () -> StandIns.latestDialogText().contains("无线中继连接成功"));
        assertEquals("AP_CLIENT", router.wan.getString("connect_type"));

        // A fresh screen shows the relay label and moves the joined network to the top.
        final WanSettingActivity_ again = openWan(intent);
        assertEquals("无线中继", text(again, R.id.wan_connnect_type));
        // The current-network mark may not exist until the list is built, so it is checked for
        // null before its visibility.
        StandIns.waitFor("the joined network first", () -> networks(again).getAdapter() != null
                && "Neighbour".equals(network(again, 0).getSsid()) && again.findViewById(R.id.is_current_ap) != null
                && again.findViewById(R.id.is_current_ap).getVisibility() == View.VISIBLE);
        // Switching the relay off on the new screen returns the router's connect_type to DHCP.
        toggle(again, R.id.status_app_client);
        StandIns.waitFor("the relay off", () -> "DHCP".equals(router.wan.getString("connect_type")));
    }

    /**
     * A wrong password brings the failure dialog; an open network is then joined by confirming,
     * without typing a password.
     */
    @Test
    public void relayRefusesAWrongPasswordAndJoinsAnOpenNetworkOnConfirm() throws Exception {
        final WanSettingActivity_ wan = openWan(fromStatus(R.string.action_item_wan_info, "SETTING_WAN_INFO"));
        connectionType(wan, 3);
        StandIns.waitFor("the relay's state", () -> router.calls.contains("GET /api/apclient/apClientStatus"));
        toggle(wan, R.id.status_app_client);
        StandIns.waitFor("the networks in reach", () -> networks(wan).getAdapter() != null);
        join(wan, "Neighbour", "guess");
        StandIns.waitFor("the refusal", () -> StandIns.latestDialogText().contains("无线中继连接失败"));

        // A null password makes join confirm the open-network dialog instead of filling one in.
        join(wan, "CoffeeShop", null);
        StandIns.waitFor("the relay's connection", () -> StandIns.latestDialogText().contains("无线中继连接成功"));
    }

    @Test
    public void lanAddressAndDhcpRangeAreSavedAndReadBack() throws Exception {
        Intent intent = fromStatus(R.string.action_item_lan_info, "SETTING_LAN_INFO");
        LanSettingActivity_ lan = openLan(intent);
        // The range prefix comes from the router's LAN address, 192.168.1. at first.
        assertEquals("192.168.1.", text(lan, R.id.ip_start_prefix));
        ((EditText) lan.findViewById(R.id.lan_ip_address)).setText("192.168.8.1");
        assertEquals("192.168.8.", text(lan, R.id.ip_stop_prefix));
        ((EditText) lan.findViewById(R.id.lan_ip_start)).setText("50");
        ((EditText) lan.findViewById(R.id.lan_ip_stop)).setText("150");
        // The save asks for a confirmation, and the screen finishes once the router took the
        // setting.
        lan.btnLanSave(null);
        confirm();
        StandIns.waitFor("the saved LAN", lan::isFinishing);

        assertEquals("192.168.8.1", router.lan.getString("ip"));
        assertEquals("192.168.8.50", router.lan.getString("ipaddr_start"));
        LanSettingActivity_ again = openLan(intent);
        assertEquals("192.168.8.1", text(again, R.id.lan_ip_address));
        assertEquals("150", text(again, R.id.lan_ip_stop));
    }

    /**
     * A reversed range (200 to 100) is refused first, then an empty address; no LAN post is made.
     */
    @Test
    public void lanFormCatchesAnEmptyAddressAndAReversedRange() throws Exception {
        LanSettingActivity_ lan = openLan(fromStatus(R.string.action_item_lan_info, "SETTING_LAN_INFO"));
        ((EditText) lan.findViewById(R.id.lan_ip_start)).setText("200");
        ((EditText) lan.findViewById(R.id.lan_ip_stop)).setText("100");
        // The address is still the router's here, so only the range check can fail.
        lan.btnLanSave(null);
        assertTrue(StandIns.latestDialogText().contains(lan.getString(R.string.alert_ip_end_bigger_than_ip_start)));
        ((EditText) lan.findViewById(R.id.lan_ip_address)).setText("");
        lan.btnLanSave(null);
        // Each refusal is read from the latest dialog's text.
        assertTrue(StandIns.latestDialogText().contains(lan.getString(R.string.alert_ip_empty)));
        assertFalse(router.calls.contains("POST /api/lan/set_lan_config"));
    }


    /** Runs a status action, taps the setting button of the message it adds and returns the intent that starts. */
    private Intent fromStatus(int action, String button) throws Exception {
        // The action adds to the status list a message carrying the setting button.
        status.doAction(status.getString(action));
        // The button's title comes from the shared actions map, keyed by the button name given.
        final String title = CommonConsts.MESSAGE_ACTIONS_MAP.get(button);
        StandIns.waitFor(title, () -> find(status.findViewById(R.id.message_list), title) != null);
        View tapped = find(status.findViewById(R.id.message_list), title);
        // The matching text may sit inside the clickable view, so parents are climbed until one
        // has a click listener.
        while (!tapped.hasOnClickListeners()) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        // Robolectric records the started intent instead of launching it, and this returns that
        // intent.
        return shadowOf(status).getNextStartedActivity();
    }

    /**
     * Depth-first, children in order; returns the first TextView whose text equals the given one,
     * or null.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * setup runs the activity through create, start and resume; the filled connection-type label
     * marks the router's WAN settings as loaded.
     */
    private static WanSettingActivity_ openWan(Intent intent) throws Exception {
        final WanSettingActivity_ wan = Robolectric.buildActivity(WanSettingActivity_.class, intent).setup().get();
        StandIns.waitFor("the WAN settings", () -> !text(wan, R.id.wan_connnect_type).isEmpty());
        return wan;
    }

    /**
     * The LAN settings count as loaded once the range end is filled.
     */
    private static LanSettingActivity_ openLan(Intent intent) throws Exception {
        final LanSettingActivity_ lan = Robolectric.buildActivity(LanSettingActivity_.class, intent).setup().get();
        StandIns.waitFor("the LAN settings", () -> !text(lan, R.id.lan_ip_stop).isEmpty());
        return lan;
    }

    /** The connection-type row, tapped, and the type at the given place of its list picked. */
    private static void connectionType(WanSettingActivity_ wan, int index) {
        // The item click below goes to the latest dialog's list, so it must follow this tap
        // directly.
        wan.findViewById(R.id.layout_wan_connect_type).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_items)).performItemClick(null, index, 0);
    }

    /**
     * Switch widgets take the tap on their inner switch_img view, not on the outer view.
     */
    private static void toggle(Activity activity, int switchView) {
        activity.findViewById(switchView).findViewById(R.id.switch_img).performClick();
    }

    /** The save button, the alert's confirm, and the screen closing once the router took the setting. */
    private static void save(final WanSettingActivity_ wan) throws Exception {
        wan.doSave(null);
        confirm();
        StandIns.waitFor("the saved WAN", wan::isFinishing);
    }

    private static void confirm() {
        // Taps the second button of the latest two-button dialog; these tests use it to confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.type_2_btn_2).performClick();
    }

    private static ListView networks(WanSettingActivity_ wan) {
        return (ListView) wan.findViewById(R.id.list_ap_client);
    }

    private static APSurvyItemInfo network(WanSettingActivity_ wan, int position) {
        return (APSurvyItemInfo) networks(wan).getAdapter().getItem(position);
    }

    /** Taps a network of the list; types its password in the dialog that asks, or confirms joining an open one. */
    private static void join(WanSettingActivity_ wan, String ssid, String password) {
        // Clicks each position whose SSID matches; with one match, one dialog opens.
        for (int i = 0; i < networks(wan).getAdapter().getCount(); i++) {
            if (ssid.equals(network(wan, i).getSsid())) {
                networks(wan).performItemClick(null, i, 0);
            }
        }
        // An open network asks only for confirmation.
        if (password == null) {
            confirm();
            return;
        }
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.wifi_password)).setText(password);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_login).performClick();
    }

    private static String error(Activity activity, int id) {
        // String.valueOf turns a missing error into "null", so comparing it with a message fails
        // instead of throwing.
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
