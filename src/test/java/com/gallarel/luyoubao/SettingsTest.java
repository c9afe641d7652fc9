/*
 * Checks the settings and about screens and the two notices the main screen starts for a result
 * when the router cannot be used. Each screen is built from the intent the previous one started,
 * so navigation is checked by intent rather than by a live activity stack. assertPage builds the
 * in-app browser from such an intent and checks its title and loaded URL. The about test decodes
 * the QR bitmap with ZXing. The notice tests pass the notice's result back to the main screen and
 * expect it to finish.
 */
package com.gallarel.luyoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import router.RouterStub;

/** Settings and about screens, the web pages they open, and the notices the main screen opens for an unusable router. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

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
    public void settingsOpenTheHelpPageAndAboutUs() throws Exception {
        MainActivity_ main = StandIns.discover().get();
        main.findViewById(R.id.btn_setting).performClick();
        // peekNextStartedActivity leaves the intent in place; getNextStartedActivity below then
        // consumes it.
        StandIns.waitFor("the settings screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        SettingActivity_ setting = Robolectric.buildActivity(SettingActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("魔豆路由宝 1.0", ((TextView) setting.findViewById(R.id.current_version)).getText().toString());
        setting.findViewById(R.id.setting_item_faq).performClick();
        assertPage(setting, "常见问题", "http://forum.example/thread-9127-1-1.html");
        setting.findViewById(R.id.setting_item_contact_us).performClick();
        assertEquals(AboutUsActivity_.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutUsDialsOpensItsSiteAndShowsItsQrCode() throws Exception {
        AboutUsActivity_ about = Robolectric.buildActivity(AboutUsActivity_.class).setup().get();
        about.findViewById(R.id.web_click_content).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number as a tel URI, compared whole.
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());
        about.findViewById(R.id.web_click_icon).performClick();
        assertPage(about, "官方网站", "http://www.vendor.example");

        about.findViewById(R.id.weibo_view_img_container).performClick();
        ImageView code = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.qrcode);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride of the bitmap's width, the packed
        // ARGB form RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // decode throws when it finds no code, which fails the test, and otherwise yields the
        // encoded text compared below.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("http://weibo.com/examplevendor", text);
    }

    @Test
    public void unsupportedRouterNoticeLinksTheShopAndItsBackClosesTheApp() throws Exception {
        StandIns.joinWifi("127.0.0.2");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Intent request = awaitNotice(main);
        NoneModouRouterActivity_ notice = Robolectric.buildActivity(NoneModouRouterActivity_.class, request).setup().get();
        notice.findViewById(R.id.buy_modou).performClick();
        assertPage(notice, "购买", "http://m.router-shop.example");
        notice.findViewById(R.id.back).performClick();
        returnFrom(notice, request, main);
    }

    @Test
    public void accessModeNoticeClosesTheAppOnceOpened() throws Exception {
        router.stop();
        StandIns.joinWifi("127.0.0.1");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Intent request = awaitNotice(main);
        JkModeNoneOpenActivity_ notice = Robolectric.buildActivity(JkModeNoneOpenActivity_.class, request).setup().get();
        notice.findViewById(R.id.btn_open_jkmode).performClick();
        returnFrom(notice, request, main);
    }

    private static Intent awaitNotice(MainActivity_ main) throws Exception {
        // The peek waits without consuming; the get then consumes the request so its intent can
        // start the notice.
        StandIns.waitFor("the notice", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** The notice finishes and its result reaches the main screen, which closes. */
    private static void returnFrom(Activity notice, Intent request, MainActivity_ main) {
        assertTrue(notice.isFinishing());
        // receiveResult passes the notice's result code and data to the main screen's result
        // handling as if the request had returned.
        shadowOf(main).receiveResult(request, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        assertTrue(main.isFinishing());
    }

    /** The screen opened the in-app browser, which shows the title and loads the page. */
    private static void assertPage(Activity from, String title, String url) {
        InteralWebBrowerActivity_ page = Robolectric.buildActivity(InteralWebBrowerActivity_.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The WebView's shadow records the last URL passed to it, which is checked instead of
        // loading a page.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.content_webview)).getLastLoadedUrl());
    }
}
