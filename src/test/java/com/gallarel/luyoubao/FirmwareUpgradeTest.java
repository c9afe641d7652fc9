package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.model.ModouRouterService;
import com.gallarel.luyoubao.util.CommonConsts;
import com.gallarel.luyoubao.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import router.RouterStub;

/** Router firmware upgrade, both screens, as the router status screen's menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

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
    public void sdkFlowDownloadsUpgradesAndThenOffersNothing() throws Exception {
        ActivityController<MainActivity_> main = StandIns.signIn();
        ModouRouter stored = ModouRouterTable.findRouterByMac(StandIns.BSSID);
        stored.setRomVersion("1.1.20");
        ModouRouterTable.updateRouter(stored);
        router.firmware.put("version", "1.1.20");
        Intent upgrade = openRomUpgrade(main.get());
        assertEquals(VersionManagementActivity.class.getName(), upgrade.getComponent().getClassName());

        // Robolectric only records a started intent, so the test builds the activity from it;
        // setup takes it through create, start and resume.
        final VersionManagementActivity screen = Robolectric.buildActivity(VersionManagementActivity.class, upgrade).setup().get();
        StandIns.waitFor("the new version", () -> screen.findViewById(R.id.new_version_tip).isShown());
        assertEquals("当前固件版本：1.1.20", text(screen, R.id.version_tip));
        assertEquals("检测到新固件版本 1.6.12", text(screen, R.id.new_version_info));
        click(screen.getWindow().getDecorView(), "立即升级");
        // Each wait needs both the flag and a percent above 0, since an empty label reads as 0 in
        // progress.
        StandIns.waitFor("the download", () -> CommonUtil.getRomDownloading(screen) && progress(screen, R.id.download_progress_tip) > 0);
        StandIns.waitFor("the upgrade", () -> CommonUtil.getRomUpgrading(screen) && progress(screen, R.id.upgrade_progress_tip) > 0);
        // By the time upgrade progress shows, the download flag is already cleared, so the two
        // phases do not overlap.
        assertFalse(CommonUtil.getRomDownloading(screen));
        StandIns.waitFor("the reboot notice", () -> StandIns.latestDialogText().contains("路由器正在重启"));
        assertEquals("100%", text(screen, R.id.upgrade_progress_tip));
        assertFalse(CommonUtil.getRomUpgrading(screen));

        // Dismissing the reboot notice is what closes the page. The test then checks that the page
        // asked the router to clear its global upgrade status.
        ShadowDialog.getLatestDialog().dismiss();
        StandIns.waitFor("the page to close", screen::isFinishing);
        assertTrue(router.calls.contains("GET /api/system/clear_upgrade_global_status"));
        final VersionManagementActivity again = Robolectric.buildActivity(VersionManagementActivity.class, upgrade).setup().get();
        StandIns.waitFor("already the latest", () -> again.findViewById(R.id.already_the_latest).isShown());
        assertEquals("当前固件版本：1.6.12", text(again, R.id.version_tip));
    }

    @Test
    public void opFlowStartsAndFollowsTheStatusToItsEnd() throws Exception {
        // With the stored record left as sign-in made it, the status screen starts the OP screen
        // instead.
        Intent upgrade = openRomUpgrade(StandIns.signIn().get());
        assertEquals(OPVersionManagementActivity2_.class.getName(), upgrade.getComponent().getClassName());

        final OPVersionManagementActivity2_ screen = Robolectric.buildActivity(OPVersionManagementActivity2_.class, upgrade).setup().get();
        StandIns.waitFor("the new version", () -> "立即更新".equals(text(screen, R.id.status_button_label)));
        assertEquals("检测到新版本 1.6.12", text(screen, R.id.status_label));
        assertEquals(router.firmware.getString("releasenote"), text(screen, R.id.release_note));
        screen.findViewById(R.id.status_button).performClick();
        // The status label passes through the download phase, then the upgrade phase, then its
        // final text. After that the button offers a reboot and the reboot notice is up.
        StandIns.waitFor("the download", () -> text(screen, R.id.status_label).startsWith("下载中"));
        StandIns.waitFor("the upgrade", () -> text(screen, R.id.status_label).startsWith("升级中"));
        StandIns.waitFor("the end", () -> "升级完成（100%）".equals(text(screen, R.id.status_label)));
        assertEquals("重启路由器", text(screen, R.id.status_button_label));
        assertTrue(StandIns.latestDialogText().contains("路由器正在重启"));

        final OPVersionManagementActivity2_ again = Robolectric.buildActivity(OPVersionManagementActivity2_.class, upgrade).setup().get();
        StandIns.waitFor("already the latest", () -> "已经是最新版本".equals(text(again, R.id.status_label)));
    }

    @Test
    public void sdkFlowWarnsOfADownWanAndRetriesADownloadAndAnUpgradeThatFailed() throws Exception {
        ActivityController<MainActivity_> main = StandIns.signIn();
        ModouRouter stored = ModouRouterTable.findRouterByMac(StandIns.BSSID);
        stored.setRomChannel("");
        ModouRouterTable.updateRouter(stored);
        // A blank WAN address brings the network warning on opening, and zero free storage makes
        // the first download fail.
        router.wan.put("ip", "");
        router.firmware.put("free", 0);
        final VersionManagementActivity screen = Robolectric.buildActivity(VersionManagementActivity.class, openRomUpgrade(main.get())).setup().get();
        StandIns.waitFor("the new version", () -> screen.findViewById(R.id.new_version_tip).isShown());
        assertTrue(StandIns.latestDialogText().contains("外网不通，请检查网络连接"));

        click(screen.getWindow().getDecorView(), "立即升级");
        StandIns.waitFor("the download error", () -> StandIns.latestDialogText().contains("存储空间不足，请重试"));
        // Storage is freed with no further tap, so reaching the upgrade shows that the screen
        // retried the download by itself.
        router.firmware.put("free", 67108864);
        StandIns.waitFor("the upgrade", () -> progress(screen, R.id.upgrade_progress_tip) > 0);
        synchronized (router.firmware) {
            // the router loses the upgrade: its progress now answers code 2
            router.firmware.put("phase", "downloaded");
        }
        // The lost upgrade shows as an error dialog, after which the screen tries again and still
        // reaches the reboot notice.
        StandIns.waitFor("the upgrade error", () -> StandIns.latestDialogText().contains("upgraded nothing"));
        StandIns.waitFor("the reboot notice", () -> StandIns.latestDialogText().contains("路由器正在重启"));
        int downloads = 0;
        int upgrades = 0;
        for (String call : router.calls.toArray(new String[0])) {
            downloads += call.equals("GET /api/system/download_version_upgrade") ? 1 : 0;
            upgrades += call.equals("GET /api/system/upgrade_version") ? 1 : 0;
        }
        assertEquals(2, downloads);
        assertEquals(2, upgrades);
    }

    @Test
    public void opFlowTellsOfTooLittleStorage() throws Exception {
        // Free storage is set to zero before sign-in, so tapping update shows the storage notice
        // and the status label stays at the detected version.
        router.firmware.put("free", 0);
        final OPVersionManagementActivity2_ screen = Robolectric.buildActivity(OPVersionManagementActivity2_.class,
                openRomUpgrade(StandIns.signIn().get())).setup().get();
        StandIns.waitFor("the new version", () -> "立即更新".equals(text(screen, R.id.status_button_label)));
        screen.findViewById(R.id.status_button).performClick();
        StandIns.waitFor("the storage notice", () -> StandIns.latestDialogText().contains("没有足够的存储空间"));
        assertEquals("检测到新版本 1.6.12", text(screen, R.id.status_label));
    }

    /** Main screen, the router status session, its menu's "固件升级": the intent the status screen starts. */
    private static Intent openRomUpgrade(MainActivity_ main) throws Exception {
        // sessions returns null until the list and its adapter exist, so it is checked for null
        // before its row count.
        StandIns.waitFor("the sessions", () -> sessions(main) != null && sessions(main).getAdapter().getCount() > 0);
        ListView list = sessions(main);
        // Clicks every row whose session service is 1, and getNextStartedActivity then takes the
        // status screen intent that the click started.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ModouRouterService) list.getAdapter().getItem(i)).getService() == 1) {
                list.performItemClick(null, i, 0);
            }
        }
        Activity status = Robolectric.buildActivity(RouterStatusActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final View menu = status.findViewById(R.id.bottom_actions_area);
        StandIns.waitFor("the status menu", menu::isShown);
        // MATRIX_STATE_ACTIONS maps a menu-group label's string id to the action string ids in
        // that group. Each group holding the upgrade action is clicked by its label, which opens
        // the dialog used next.
        for (Map.Entry<Integer, java.util.List<Integer>> group : CommonConsts.MATRIX_STATE_ACTIONS.entrySet()) {
            if (group.getValue().contains(R.string.action_item_rom_upgrade)) {
                click(menu, status.getString(group.getKey()));
            }
        }
        // The upgrade action is tapped in the latest dialog, and the intent it starts is returned
        // unbuilt for the test to open.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), status.getString(R.string.action_item_rom_upgrade));
        return shadowOf(status).getNextStartedActivity();
    }

    private static ListView sessions(MainActivity_ main) {
        // Returns null while the fragment has no view, the view has no session list, or the list
        // has no adapter yet, so a wait can poll it.
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.content_container).getView();
        ListView list = tab == null ? null : (ListView) tab.findViewById(R.id.session_list);
        return list == null || list.getAdapter() == null ? null : list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The percent a progress label shows ("37%"), or 0 before it shows any. */
    private static int progress(Activity activity, int id) {
        // For example, "37%" gives 37, "100%" gives 100 and "" gives 0; any other text that is not
        // a number throws NumberFormatException and fails the test.
        String shown = text(activity, id);
        return shown.isEmpty() ? 0 : Integer.parseInt(shown.replace("%", ""));
    }

    /** Taps the shown text, as a finger would: the nearest view that takes clicks. */
    private static void click(View root, String text) {
        // Climbs from the matched text to its nearest ancestor that has a click listener, because
        // the label itself often has none. For example, a TextView inside a clickable LinearLayout
        // gets that parent clicked.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Searches depth first in child order and returns the first shown TextView whose text equals
     * the target exactly, or null if there is none. isShown also excludes views under hidden
     * parents.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
