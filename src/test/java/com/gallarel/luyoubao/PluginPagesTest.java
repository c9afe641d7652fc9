/*
 * Drives a plug-in's screens through Robolectric against the RouterStub started in setUp. Each
 * test signs in, opens the plug-in's page from its session row, and follows every intent a screen
 * starts by building the next activity from that intent. Results from child screens are handed
 * back with receiveResult. After each save, routerConfig reads the plug-in's config straight from
 * the router with the app's cookie, so the assertions check what reached the router and not only
 * what the screens show. The helpers find views by their shown text or row label rather than by
 * position.
 */
package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.luyoubao.model.ModouRouterService;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import router.RouterStub;

/** A plug-in's pages, opened from its session: the main page's data and menus, commands, config pages. */
@RunWith(RobolectricTestRunner.class)
public class PluginPagesTest {

    /**
     * Created fresh for each test and stopped in tearDown; its calls list holds requests as
     * "METHOD path" strings, which the tests search.
     */
    private RouterStub router;

    @Before
    public void setUp() throws Exception {
        StandIns.startDns();
        router = StandIns.startRouter();
    }

    @After
    public void tearDown() {
        // Stopping the router after each test means the next test's startRouter begins from a new
        // one.
        router.stop();
    }

    @Test
    public void mainPageShowsTheDataAndRunsCommands() throws Exception {
        // The message rows come from the router's data for the plug-in, so "已拦截广告：128" is read
        // through messages, which joins every row's texts.
        final PluginMainActivity_ page = openSession(StandIns.signIn().get(), "com.router.adblock");
        assertTrue(messages(page).contains("已拦截广告：128"));
        View menu = page.findViewById(R.id.plugin_pop_menu);
        // startsWith allows for more visible items after the first three; visibleTexts ends each
        // text with '|'.
        assertTrue(visibleTexts(menu).startsWith("过滤设置|更新规则|更多|"));

        // One command is checked twice: first its own result message, then the page read again,
        // which now reports rule version 2.
        clickText(menu, "更新规则");
        StandIns.waitFor("the command's result", () -> messages(page).contains("更新规则：执行成功"));
        StandIns.waitFor("the page read again", () -> messages(page).contains("规则库版本：2"));

        clickText(menu, "更多");
        // "更多" opens a dialog, and the second command is tapped inside that latest dialog's decor
        // view; its effect shows as the counter dropping to 0.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清零统计");
        StandIns.waitFor("the second command", () -> messages(page).contains("已拦截广告：0"));
    }

    @Test
    public void subPageChecksItsFieldsAndSavesTheConfig() throws Exception {
        MainActivity_ main = StandIns.signIn().get();
        PluginMainActivity_ page = openSession(main, "com.router.adblock");
        clickText(page.findViewById(R.id.plugin_pop_menu), "过滤设置");
        // The settings item starts PluginSubPageActivity_, which the test builds from that started
        // intent.
        Intent started = shadowOf(page).getNextStartedActivity();
        final PluginSubPageActivity_ sub = Robolectric.buildActivity(PluginSubPageActivity_.class, started).setup().get();
        View fields = sub.findViewById(R.id.view_container);
        // The field is found by its row label; "24" is the value the router's config holds before
        // any change.
        EditText interval = input(fields, "更新间隔(小时)");
        assertEquals("24", interval.getText().toString());
        interval.setText("100");
        // With 100 the save stops at validation: the field gets an error and no config-set request
        // reaches the router.
        sub.btnPluginSettingSave(null);
        assertEquals("更新间隔数据不合法", String.valueOf(interval.getError()));
        assertFalse(router.calls.contains("POST /api/plugin/config/set"));

        interval.setText("12");
        clickText(fields, "过滤级别");
        Dialog levels = ShadowDialog.getLatestDialog();
        ListView items = (ListView) levels.findViewById(R.id.sub_pop_items);
        // Position 2 is the third level in the dialog; after the save the router holds "高" for it.
        items.performItemClick(null, 2, 2);
        clickText(fields, "自定义规则");
        // The rules row starts a multi-line page showing one rule per line; two lines typed there
        // come back to the router joined by a comma.
        Intent listPage = shadowOf(sub).getNextStartedActivity();
        final PluginMutiSettingActivity_ rules = Robolectric.buildActivity(PluginMutiSettingActivity_.class, listPage).setup().get();
        assertEquals("ads.example.com", ((TextView) rules.findViewById(R.id.multi_setting)).getText().toString());
        ((TextView) rules.findViewById(R.id.multi_setting)).setText("ads.example.com\ntrack.example.com");
        rules.findViewById(R.id.btn_save).performClick();
        // The list page is waited on until it finishes, and only then are its result code and
        // intent passed back to the sub page with receiveResult.
        StandIns.waitFor("the list page", rules::isFinishing);
        shadowOf(sub).receiveResult(listPage, shadowOf(rules).getResultCode(), shadowOf(rules).getResultIntent());

        // With 12 the save passes validation, the sub page finishes with RESULT_OK, and the
        // router's "data" holds all three new values.
        sub.btnPluginSettingSave(null);
        StandIns.waitFor("the save", sub::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sub).getResultCode());
        JSONObject data = routerConfig(main, "com.router.adblock").getJSONObject("data");
        assertEquals("12", data.getJSONObject("interval").get("value").toString());
        assertEquals("高", data.getJSONObject("level").get("value"));
        assertEquals("ads.example.com,track.example.com", data.getJSONObject("rules").get("value"));
    }

    @Test
    public void multiConfigListsAddsEditsAndDeletesInstances() throws Exception {
        // The second plug-in is added to the router before signing in, so the sessions loaded at
        // sign-in can include it.
        router.plugins.put(new JSONObject().put("id", "2").put("package_id", "com.router.portmap").put("name", "portmap")
                .put("display_name", "端口映射").put("version", "1.0.3").put("icon_url", "http://appstore.store-host.example/icons/portmap.png"));
        MainActivity_ main = StandIns.signIn().get();
        PluginMainActivity_ page = openSession(main, "com.router.portmap");
        assertTrue(messages(page).contains("当前规则：默认"));
        clickText(page.findViewById(R.id.plugin_pop_menu), "映射规则");
        Intent listIntent = shadowOf(page).getNextStartedActivity();
        PluginMultiConfigActivity_ list = Robolectric.buildActivity(PluginMultiConfigActivity_.class, listIntent).setup().get();
        final ListView configs = (ListView) list.findViewById(R.id.config_list);
        // The config list is loaded from the router after the page opens; it holds one entry
        // before anything is added.
        StandIns.waitFor("the config list", () -> configs.getAdapter() != null && configs.getAdapter().getCount() == 1);

        // The add button's handler is called directly with a null view.
        list.addNewConfig(null);
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        final AddNewPluginConfigActivity_ add = Robolectric.buildActivity(AddNewPluginConfigActivity_.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.config_name)).setText("游戏");
        View fields = add.findViewById(R.id.view_container);
        input(fields, "外部端口").setText("27015");
        input(fields, "内部地址").setText("192.168.1.102");
        input(fields, "内部端口").setText("27015");
        add.findViewById(R.id.btn_config_save_and_execute).performClick();
        StandIns.waitFor("the new config", add::isFinishing);
        // Handing the add page's result back makes the list reload; it grows to two entries with
        // "游戏" at position 0.
        shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        StandIns.waitFor("the longer list", () -> configs.getAdapter().getCount() == 2);
        assertEquals("游戏", configs.getAdapter().getItem(0));

        // Tapping row 0 opens the edit page for "游戏".
        configs.performItemClick(null, 0, 0);
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        final PluginMultiConfigSubPageActivity_ edit = Robolectric.buildActivity(PluginMultiConfigSubPageActivity_.class, editIntent).setup().get();
        final View editFields = edit.findViewById(R.id.view_container);
        // The edit page fills its fields after loading the config, so input returns null until the
        // row exists.
        StandIns.waitFor("the config's fields", () -> input(editFields, "外部端口") != null);
        assertEquals("192.168.1.102", input(editFields, "内部地址").getText().toString());
        // 70000 is refused with an error on the field, while 27016 below is accepted and saved.
        input(editFields, "外部端口").setText("70000");
        edit.findViewById(R.id.btn_config_save).performClick();
        assertEquals("外部端口数据不合法", String.valueOf(input(editFields, "外部端口").getError()));
        input(editFields, "外部端口").setText("27016");
        edit.findViewById(R.id.btn_config_save).performClick();
        // Success shows as a dialog containing "配置成功"; the router then records "游戏" as the current
        // config with ext_port 27016.
        StandIns.waitFor("the saved config", () -> StandIns.latestDialogText().contains("配置成功"));
        JSONObject saved = routerConfig(main, "com.router.portmap").getJSONObject("config");
        assertEquals("游戏", saved.getString("current_config_name"));
        assertEquals("27016", saved.getJSONObject("configs").getJSONObject("游戏").get("ext_port").toString());

        // Removing asks in a dialog; tapping its type_2_btn_2 deletes the config, finishes the
        // page with RESULT_OK, and drops "游戏" from the router's configs.
        edit.findViewById(R.id.btn_config_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.type_2_btn_2).performClick();
        StandIns.waitFor("the delete", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertFalse(routerConfig(main, "com.router.portmap").getJSONObject("config").getJSONObject("configs").has("游戏"));
    }

    /** The session list's row of the plug-in, tapped; the plug-in page it starts, once it shows the plug-in's data. */
    private static PluginMainActivity_ openSession(MainActivity_ main, String packageId) throws Exception {
        // Waits for the session entry of the package, then uses its id to find the row, since the
        // row's position depends on the list's order.
        StandIns.waitFor("the plug-in's session", () -> AppStoreTest.session(packageId) != null);
        final int id = AppStoreTest.session(packageId).getId();
        final ListView sessions = (ListView) main.findViewById(R.id.session_list);
        StandIns.waitFor("the session row", () -> position(sessions, id) >= 0);
        // The click passes both the row's position and the session id, as a real tap on that row
        // would.
        sessions.performItemClick(null, position(sessions, id), id);
        final PluginMainActivity_ page = Robolectric.buildActivity(PluginMainActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Returns once the message list yields any text, so callers can assert on the page's data.
        StandIns.waitFor("the plug-in's data", () -> !messages(page).isEmpty());
        return page;
    }

    /**
     * Linear scan of the adapter by session id; returns -1 while the adapter is null or no row
     * matches, for example ids 7 and 9 searched for 9 give 1.
     */
    private static int position(ListView list, int sessionId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (((ModouRouterService) adapter.getItem(i)).getId() == sessionId) {
                return i;
            }
        }
        return -1;
    }

    /** The texts of the page's messages. */
    private static String messages(PluginMainActivity_ page) {
        ListView list = (ListView) page.findViewById(R.id.message_list);
        StringBuilder sb = new StringBuilder();
        // Each row is made with getView and no recycled view, so rows are read even when the list
        // has not laid them out; their texts are appended one after another.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** The router's config page of the plug-in, read with the app's session. */
    private static JSONObject routerConfig(Context context, String packageId) throws Exception {
        return new JSONObject(InternetUtil.doGet(context, "http://127.0.0.1/api/plugin/config/get?type=MOBILE&id=" + packageId,
                Collections.singletonMap("Cookie", CommonUtil.getCookie(context)), null));
    }

    /** The text field of the config row with that label, or null. */
    private static EditText input(View fields, String label) {
        // Only direct children of fields are checked, each as a row with item_label and
        // item_input; the first row with an equal label and an EditText input wins, else null.
        ViewGroup rows = (ViewGroup) fields;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.item_label);
            View input = rows.getChildAt(i).findViewById(R.id.item_input);
            if (name != null && label.equals(name.getText().toString()) && input instanceof EditText) {
                return (EditText) input;
            }
        }
        return null;
    }

    /** Taps the clickable view around the text. */
    static void clickText(View root, String text) {
        // find gives the first TextView, depth first, whose whole text equals the given text.
        View found = find(root, text);
        // Climbs from the text to the nearest ancestor with a click listener, so a label inside a
        // row triggers the row's handler.
        while (found != null && !found.hasOnClickListeners()) {
            found = found.getParent() instanceof View ? (View) found.getParent() : null;
        }
        if (found == null) {
            // The failure lists the visible texts so the test output shows what could have been
            // tapped.
            throw new AssertionError("nothing to tap shows " + text + " in " + visibleTexts(root));
        }
        found.performClick();
    }

    private static View find(View view, String text) {
        // Pre-order search: the view itself is checked before its children, and the first match in
        // child order is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Texts of a view tree (attached or not) whose views are all visible, joined by '|'. */
    static String visibleTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, because the recursion stops here;
        // e.g. TextViews "A", "B" visible and "C" gone give "A|B|". Only each view's own flag is
        // read, so detached trees work too.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
