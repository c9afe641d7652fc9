/*
 * Robolectric tests of the app's self-update. The router's cloud part serves a version file, a
 * release note and a package. The tests check the note dialog, the started UpdateService, the
 * downloaded file, the installer intent, the notification and sharing. setUp fixes the cloud
 * answer, mounts external storage for the download and joins Wi-Fi before any screen starts. Each
 * test sets cloud.version to decide whether a newer version exists.
 */
package com.gallarel.luyoubao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.gallarel.luyoubao.service.UpdateService;
import com.gallarel.luyoubao.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import router.RouterStub;

/** The app's self-update: the version file from the cloud stand-in over https, the release note, the download. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private RouterStub router;
    /**
     * The application under test; services and activities started from any screen are read from
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIns.startDns();
        router = StandIns.startRouter();
        // The release note and package bytes are fixed here; the version is left for each test to
        // set.
        router.cloud.release = "修复若干问题";
        router.cloud.apk = "the new package".getBytes("UTF-8");
        // Mounted storage lets the update be written under the external storage directory, where
        // the first test looks for it by path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Joined before any activity starts, so every screen begins on Wi-Fi.
        StandIns.joinWifi("127.0.0.1");
    }

    @After
    public void tearDown() {
        router.stop();
    }

    @Test
    public void mainScreenShowsTheReleaseNoteAndDownloadsTheNewVersion() throws Exception {
        router.cloud.version = "1.1";
        Robolectric.buildActivity(MainActivity_.class).setup();
        // The note shows the version, a newline, then the release text, and the contains check
        // matches all of that at once.
        StandIns.waitFor("the release note", () -> StandIns.latestDialogText().contains("1.1\n修复若干问题"));
        // No click is made: once the note is shown, the main screen has already started the
        // download service, and its intent is captured here.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());

        // Robolectric does not run started services, so the service is created and given a single
        // start command with start id 1.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        StandIns.waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        // The download goes to a fixed path under external storage. The installer intent must
        // point to that file, and its bytes must equal the served package.
        File apk = new File(Environment.getExternalStorageDirectory(), "luyoubao/version/com.gallarel.luyoubao_update.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertArrayEquals(router.cloud.apk, Files.readAllBytes(apk.toPath()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The completion notification has id 0, and its channel must be registered with the
        // NotificationManager.
        Notification done = shadowOf(nm).getNotification(0);
        assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(nm.getNotificationChannel(done.getChannelId()));
    }

    @Test
    public void settingsMarksTheNewVersionAndItsItemStartsOneDownload() throws Exception {
        ActivityController<SettingActivity_> controller = openSettings();
        final SettingActivity_ setting = controller.get();
        setting.findViewById(R.id.setting_item_upgrade).performClick();
        // With no newer version served, a manual check answers that the app is already up to date.
        StandIns.waitFor("the answer", () -> StandIns.latestDialogText().contains("当前已是最新版本"));

        router.cloud.version = "1.1";
        // Pausing and resuming makes the screen run its silent check again against the newer
        // version just set.
        controller.pause().resume();
        StandIns.waitFor("the new-version tip", () -> setting.findViewById(R.id.new_tip).getVisibility() == View.VISIBLE);
        assertEquals("1.1", ((TextView) setting.findViewById(R.id.new_version)).getText().toString());
        // The silent check only marks the settings item; a null started service shows that no
        // download began.
        assertNull("the silent check downloads nothing", shadowOf(app).getNextStartedService());

        setting.findViewById(R.id.setting_item_upgrade).performClick();
        StandIns.waitFor("the release note", () -> StandIns.latestDialogText().contains("修复若干问题"));
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // While that download runs, asking again shows the note and starts no second one.
        CommonUtil.setUpadating(app, true);
        // The first note is dismissed so the wait below cannot pass on it; it needs a dialog that
        // shows again.
        ShadowDialog.getLatestDialog().dismiss();
        setting.findViewById(R.id.setting_item_upgrade).performClick();
        StandIns.waitFor("the release note again", () -> ShadowDialog.getLatestDialog().isShowing()
                && StandIns.latestDialogText().contains("修复若干问题"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void releaseNoteIsShared() throws Exception {
        router.cloud.version = "1.1";
        SettingActivity_ setting = openSettings().get();
        setting.findViewById(R.id.setting_item_upgrade).performClick();
        StandIns.waitFor("the release note", () -> StandIns.latestDialogText().contains("修复若干问题"));
        // Share opens a confirmation dialog. Confirming it sends the note through a chooser that
        // wraps a send intent with the version and the text.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_confirm).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("1.1\n修复若干问题"));
    }

    /** The setting button in the main screen's menu, once the screen's own version check is done. */
    private ActivityController<SettingActivity_> openSettings() throws Exception {
        // Serves 1.0 while the main screen runs its startup check, so that check finds no update
        // and starts no download. The test's own version is restored only after the version
        // request has been seen.
        String cloudVersion = router.cloud.version;
        router.cloud.version = "1.0";
        // Discovery offers the router in the menu, which it opens.
        MainActivity_ main = StandIns.discover().get();
        StandIns.waitFor("the main screen's check", () -> router.calls.contains("GET /android/version_luyoubao.json"));
        router.cloud.version = cloudVersion;
        main.findViewById(R.id.btn_setting).performClick();
        StandIns.waitFor("the settings screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        // Robolectric does not launch started activities, so the settings screen is built from the
        // intent the menu started.
        return Robolectric.buildActivity(SettingActivity_.class, shadowOf(main).getNextStartedActivity()).setup();
    }
}
