/*
 * Robolectric tests of the plug-in screens, run against a RouterStub. Each test signs in, opens
 * the store tab or the installed-plug-in pages and clicks through them. It then checks the UI (row
 * buttons, counts, finishing activities), the requests the router recorded, the router's plug-in
 * table and the local session rows. setUp starts DNS and then the router; tearDown stops the
 * router after every test. The helpers find rows by display name and look up router and database
 * state for the assertions.
 */
package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.luyoubao.db.ModouRouterServiceTable;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.db.ModouServiceTable;
import com.gallarel.luyoubao.model.AppInfo;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.model.ModouRouterService;
import com.gallarel.luyoubao.model.ModouService;
import com.gallarel.luyoubao.util.CommonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import router.RouterStub;

/** The store tab, the installed plug-ins and their detail pages, against the stand-in router's plug-in table. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {

    /**
     * A new one is made for each test. Its calls list records requests as "METHOD path", and its
     * plugins JSON array is the installed-plug-in table that installed() reads.
     */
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
    public void storeMarksInstalledAndUpgradableAndInstallsFromTheList() throws Exception {
        // Marks external storage as mounted so the SD-card image cache can be used; the icon check
        // below depends on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final MainActivity_ main = StandIns.signIn().get();
        main.findViewById(R.id.appstore_tab).performClick();
        // The store loads asynchronously, so this waits instead of asserting at once. The
        // ad-blocking plug-in shows upgrade and port mapping shows download, so exactly one
        // upgradable plug-in gives the badge count of "1" checked next.
        StandIns.waitFor("the upgrade mark", () -> shows(storeList(main), "广告过滤", R.id.btn_action_upgrade));
        assertTrue(shows(storeList(main), "端口映射", R.id.btn_action_download));
        assertEquals("1", main.getNeedUpgradeAppCount().getText().toString());
        final AppInfo adblock = new AppInfo();
        adblock.setName("adblock");
        // Only the name is set; the test relies on that being enough for the cache lookup.
        StandIns.waitFor("the icon in the image cache", () -> CommonUtil.getImageCacheFromSdcard(main, adblock) != null);

        // row() builds a fresh view from the adapter, so the click lands on the button the adapter
        // creates for that plug-in's position.
        row(storeList(main), "端口映射").findViewById(R.id.btn_action_download).performClick();
        StandIns.waitFor("the installed mark", () -> shows(storeList(main), "端口映射", R.id.btn_action_open));
        assertTrue(router.calls.contains("GET /api/plugin/store_info"));
        // in progress for three polls, then done: the app stops asking
        assertEquals(4, router.calls.stream().filter(c -> c.endsWith("plugin_install_status")).count());
        assertEquals("1.0.3", installed("com.router.portmap").getString("version"));
        // Installing also has to create the local router-service session row for the new plug-in.
        assertNotNull(session("com.router.portmap"));
    }

    @Test
    public void olderRomReadsTheCloudStoreAndTheDetailPageInstalls() throws Exception {
        final MainActivity_ main = StandIns.signIn().get();
        // Lowering the stored ROM version of the phone's router makes the store read the cloud
        // listing. The checks below confirm this: /apps/all is called and /api/plugin/store_info
        // is not.
        ModouRouter mr = ModouRouterTable.findRouterByMac(StandIns.BSSID);
        mr.setRomVersion("1.6.09");
        mr.update(mr.getId());
        main.findViewById(R.id.appstore_tab).performClick();
        StandIns.waitFor("the upgrade mark", () -> shows(storeList(main), "广告过滤", R.id.btn_action_upgrade));
        assertTrue(router.calls.contains("GET /apps/all"));
        assertFalse(router.calls.contains("GET /api/plugin/store_info"));

        row(storeList(main), "端口映射").performClick();
        // Tapping the row itself, not its button, starts the detail page. It is built by hand from
        // the captured intent because Robolectric does not launch started activities.
        Intent started = shadowOf(main).getNextStartedActivity();
        final AppDetailActivity_ detail = Robolectric.buildActivity(AppDetailActivity_.class, started).setup().get();
        assertEquals("端口映射", ((TextView) detail.findViewById(R.id.app_name)).getText().toString());
        detail.findViewById(R.id.btn_download).performClick();
        // The detail page finishes itself once the install completes, so isFinishing marks the end
        // of the install.
        StandIns.waitFor("the install", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertNotNull(installed("com.router.portmap"));
        assertNotNull(session("com.router.portmap"));
        // Passes the detail result back to the main screen as the framework would; that is what
        // makes the store row switch to the installed mark.
        shadowOf(main).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        StandIns.waitFor("the installed mark", () -> shows(storeList(main), "端口映射", R.id.btn_action_open));
    }

    @Test
    public void installedPluginUpgradesFromItsDetailPage() throws Exception {
        InstalledAppDetailActivity_ detail = openInstalled(StandIns.signIn().get(), "广告过滤");
        final View upgrade = detail.findViewById(R.id.btn_upgrade);
        StandIns.waitFor("the upgrade button", () -> upgrade.getVisibility() == View.VISIBLE);
        // The upgrade button shows only after the detail page has asked the router about this
        // single plug-in.
        assertTrue(router.calls.contains("GET /apps/single"));
        upgrade.performClick();
        StandIns.waitFor("the upgrade", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("1.2.0", installed("com.router.adblock").getString("version"));
    }

    @Test
    public void uninstallAsksThenDropsThePluginAndItsSession() throws Exception {
        MainActivity_ main = StandIns.signIn().get();
        // Waiting for the session first makes the later null check prove that uninstalling removed
        // it, not that it never existed.
        StandIns.waitFor("the plug-in's session", () -> session("com.router.adblock") != null);
        InstalledAppDetailActivity_ detail = openInstalled(main, "广告过滤");
        detail.findViewById(R.id.btn_uninstall).performClick();
        assertTrue(StandIns.latestDialogText().contains("确定卸载广告过滤吗？"));
        // The second button of the two-button dialog confirms; the uninstall only goes ahead after
        // it is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.type_2_btn_2).performClick();
        StandIns.waitFor("the uninstall", detail::isFinishing);
        assertNull(installed("com.router.adblock"));
        assertNull(session("com.router.adblock"));
    }

    @Test
    public void detailOpensThePluginsSession() throws Exception {
        InstalledAppDetailActivity_ detail = openInstalled(StandIns.signIn().get(), "广告过滤");
        final View open = detail.findViewById(R.id.btn_open_session);
        StandIns.waitFor("the session button", () -> open.getVisibility() == View.VISIBLE);
        open.performClick();
        // The plug-in page is started asynchronously. peek waits without consuming the intent, and
        // the next line then takes it.
        StandIns.waitFor("the plug-in page", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PluginMainActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.router.adblock", intent.getStringExtra("package_id"));
        ModouRouterService rs = (ModouRouterService) intent.getSerializableExtra("rs");
        // The passed session must be the one stored for this plug-in on the phone's router,
        // matched by id.
        assertEquals(session("com.router.adblock").getId(), rs.getId());
    }

    /** The overview tab's installed-plug-ins entry, then the row of the plug-in with that display name. */
    private static InstalledAppDetailActivity_ openInstalled(MainActivity_ main, String name) throws Exception {
        // Opens the overview tab. The count view may not exist until that tab is inflated, hence
        // the null check; exactly one installed plug-in is expected.
        main.findViewById(R.id.router_tab).performClick();
        StandIns.waitFor("the overview's plug-in count", () -> main.findViewById(R.id.installed_apps_count) != null
                && "1".equals(((TextView) main.findViewById(R.id.installed_apps_count)).getText().toString()));
        main.findViewById(R.id.to_installed_apps_page).performClick();
        InstalledAppsActivity_ apps = Robolectric.buildActivity(InstalledAppsActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) apps.findViewById(R.id.app_list);
        StandIns.waitFor("the installed plug-ins", () -> row(list, name) != null);
        // performItemClick needs the position, so the adapter is scanned. Every row with a
        // matching display name is clicked, which is one row when names are unique.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((AppInfo) list.getAdapter().getItem(i)).getDisplay_name())) {
                list.performItemClick(row(list, name), i, i);
            }
        }
        // Builds the detail page from the intent the installed-apps list started last.
        return Robolectric.buildActivity(InstalledAppDetailActivity_.class, shadowOf(apps).getNextStartedActivity()).setup().get();
    }

    /** The router's table entry of the installed plug-in, or null. */
    private JSONObject installed(String packageId) throws Exception {
        // A linear search of the router's array by package_id. The object returned is the array's
        // own entry, so it reflects the router's current version.
        for (int i = 0; i < router.plugins.length(); i++) {
            if (packageId.equals(router.plugins.getJSONObject(i).getString("package_id"))) {
                return router.plugins.getJSONObject(i);
            }
        }
        return null;
    }

    /** The session of the plug-in with the router the phone is on, or null. */
    static ModouRouterService session(String packageId) {
        // Finds the router by the phone's BSSID, then the service by package id; if there is no
        // service row, the result is null.
        ModouRouter mr = ModouRouterTable.findRouterByMac(StandIns.BSSID);
        ModouService service = ModouServiceTable.findByPackageId(packageId);
        return service == null ? null : ModouRouterServiceTable.findDataByRouterAndService(mr.getId(), service.getId());
    }

    private static ListView storeList(MainActivity_ main) {
        // The store tab is the fragment in content_container. Before its view exists this returns
        // null, so waitFor keeps polling instead of failing.
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
        return tab == null ? null : (ListView) tab.findViewById(R.id.app_list);
    }

    /** The list's row (fresh from its adapter) for the plug-in of that display name, or null. */
    static View row(ListView list, String name) {
        // A null list or adapter gives null, which lets callers poll before the screen is ready.
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (name.equals(((AppInfo) adapter.getItem(i)).getDisplay_name())) {
                // getView with no convertView builds a new row on each call, so the state read
                // follows the adapter's current data and not a stale on-screen child.
                return adapter.getView(i, null, list);
            }
        }
        return null;
    }

    /** Whether the plug-in's row shows that action button. */
    private static boolean shows(ListView list, String name, int id) {
        View row = row(list, name);
        View button = row == null ? null : row.findViewById(id);
        // Both the button and its parent must be visible, because a row can hide a button by
        // hiding its container.
        return button != null && button.getVisibility() == View.VISIBLE
                && ((View) button.getParent()).getVisibility() == View.VISIBLE;
    }
}
