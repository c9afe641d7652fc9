/*
 * Runs the security session against a RouterStub that has protection on and one guest device
 * tagged gray. openSession signs in, waits until the login's check has added the session with
 * service 2 to the main screen's list, taps it and builds the screen from the started intent.
 * Tests then tap buttons in the newest message, or items under the bottom menu's first group. Each
 * outcome is checked both in the messages and in the tag the stub holds for the guest's MAC.
 */
package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gallarel.luyoubao.model.ModouRouterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import router.DevicesApi;
import router.RouterStub;

/** The security session (anti-freeloading): join requests and the blacklist. */
@RunWith(RobolectricTestRunner.class)
public class SecurityServiceTest {

    /**
     * The guest's MAC differs from the phone's own, so the request is for another device.
     */
    private static final String GUEST = "A0:B1:C2:D3:E4:05";

    private RouterStub router;

    @Before
    public void setUp() throws Exception {
        StandIns.startDns();
        router = StandIns.startRouter();
        // Anti-freeloading is on, and a guest's phone is waiting for approval.
        router.security.put("enabled", true);
        // Gray is the tag the tests treat as waiting: allowing leaves white and refusing leaves
        // black.
        router.devices.put(DevicesApi.device("192.168.1.104", GUEST, "guest-phone", 2, "gray"));
    }

    @After
    public void tearDown() {
        router.stop();
    }

    /** The login's security check adds the session; a tap on its row in the session list opens it. */
    private SecurityServiceActivity_ openSession() throws Exception {
        MainActivity_ main = StandIns.signIn().get();
        // The security row appears only after the login's check, so it is awaited rather than read
        // at once.
        StandIns.waitFor("the security session", () -> securityRow(main) >= 0);
        ListView sessions = main.getSupportFragmentManager().findFragmentById(R.id.content_container).getView()
                .findViewById(R.id.session_list);
        // performItemClick with a null view still runs the list's item click listener for that
        // position.
        sessions.performItemClick(null, securityRow(main), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SecurityServiceActivity_.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the started intent so that it gets the extras the tap set.
        return Robolectric.buildActivity(SecurityServiceActivity_.class, intent).setup().get();
    }

    private static int securityRow(MainActivity_ main) {
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
        ListView list = tab == null ? null : (ListView) tab.findViewById(R.id.session_list);
        // The loop condition rechecks list and adapter each time, so -1 comes back until both
        // exist.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (((ModouRouterService) list.getAdapter().getItem(i)).getService() == 2) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the newest message to contain the text, and returns its row. */
    private static View lastMessage(ListView messages, String text) throws Exception {
        StandIns.waitFor("a message with " + text, () -> StandIns.texts(last(messages)).contains(text));
        return last(messages);
    }

    private static View last(ListView messages) {
        // An empty list returns the list itself; its text has no message, so lastMessage keeps
        // waiting.
        if (messages.getAdapter() == null || messages.getAdapter().getCount() == 0) {
            return messages;
        }
        // populateItems lays out the adapter's rows, so the last child is the newest message.
        shadowOf(messages).populateItems();
        return messages.getChildAt(messages.getChildCount() - 1);
    }

    /** Taps a message's action button by its title. */
    private static void tap(View message, String title) {
        ViewGroup actions = message.findViewById(R.id.actions_container);
        for (int i = 0; i < actions.getChildCount(); i++) {
            // A button matches when any text in it contains the title.
            if (StandIns.texts(actions.getChildAt(i)).contains(title)) {
                actions.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + title);
    }

    /** Opens the bottom menu's group and picks one of its items. */
    private static void menu(SecurityServiceActivity_ screen, String item) {
        ViewGroup groups = screen.getMenu().findViewById(R.id.actions_container);
        // Only the first group is opened; both items the tests pick are under it.
        groups.getChildAt(0).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.actions);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (StandIns.texts(items.getChildAt(i)).contains(item)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /**
     * Returns null when no device has the MAC, which fails the equality checks that use it.
     */
    private String tag(String mac) throws Exception {
        for (int i = 0; i < router.devices.length(); i++) {
            if (mac.equals(router.devices.getJSONObject(i).getString("mac"))) {
                return router.devices.getJSONObject(i).getString("tag");
            }
        }
        return null;
    }

    @Test
    public void allowsAJoinRequest() throws Exception {
        SecurityServiceActivity_ screen = openSession();
        ListView messages = screen.findViewById(R.id.message_list);
        View request = lastMessage(messages, "Mac地址：" + GUEST);
        tap(request, "允许该终端接入");
        lastMessage(messages, "Mac地址：" + GUEST + "）：" + screen.getString(R.string.success_allow_device));
        // Allowing the request changes the guest's tag in the stub to white.
        assertEquals("white", tag(GUEST));
    }

    @Test
    public void menuAsksAgainAfterIgnoreThenDeniesAndShowsTheBlacklist() throws Exception {
        SecurityServiceActivity_ screen = openSession();
        ListView messages = screen.findViewById(R.id.message_list);
        tap(lastMessage(messages, "Mac地址：" + GUEST), "忽略提醒");
        // Ignoring only changes the button's text; the tag stays gray, so the device is still
        // pending.
        assertTrue(StandIns.texts(last(messages)).contains(screen.getString(R.string.ignore_join_button_after_click)));
        assertEquals("gray", tag(GUEST));

        menu(screen, screen.getString(R.string.action_item_to_allow));
        // The menu lists the pending devices again, and refusing from that message turns the tag
        // black.
        tap(lastMessage(messages, "待允许接入的终端（1台）"), "拒绝该终端");
        lastMessage(messages, screen.getString(R.string.success_refuse_device));
        assertEquals("black", tag(GUEST));

        menu(screen, screen.getString(R.string.action_item_blacks));
        // The blacklist message leads to the device list. That screen is built from the intent and
        // its list is checked with ConnectedDevicesTest's helper.
        tap(lastMessage(messages, "黑名单中的终端（1台）"), "已连接终端信息");
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConnectedDevicesActivity_.class.getName(), intent.getComponent().getClassName());
        ConnectedDevicesActivity_ devices = Robolectric.buildActivity(ConnectedDevicesActivity_.class, intent).setup().get();
        ConnectedDevicesTest.shown(devices.findViewById(R.id.devices_list), 1);
    }
}
