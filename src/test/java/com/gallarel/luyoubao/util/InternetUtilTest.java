/*
 * Each test starts a server on a free loopback port, with Wi-Fi shadowed as connected, and calls
 * InternetUtil or CommonUtil against it. The cookie CommonUtil keeps after login is what
 * cookieHeader sends on later calls. The tests cover a silent login from a recorded router row, an
 * explicit login followed by a GET and a POST, a stale cookie leading to NoneLoginException, and
 * no Wi-Fi leading to NoneWifiErrorException with no cookie kept.
 */
package com.gallarel.luyoubao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.app.Activity;

import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.litepal.LitePalApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;

/** A router on 127.0.0.1: login sets a session cookie, /api/ calls need it (else 403). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class InternetUtilTest {

    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String loginBody;

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String body = "{\"code\":0}";
                int status = 200;
                if (ex.getRequestURI().getPath().equals("/api/auth/login")) {
                    // The \A delimiter makes next() return the whole request body in one piece.
                    loginBody = new java.util.Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                    ex.getResponseHeaders().add("Set-Cookie", "sid=s1; Path=/");
                } else if (!"sid=s1".equals(ex.getRequestHeaders().getFirst("Cookie"))) {
                    status = 403;
                }
                // The body is ASCII, so its char count equals the byte length sent.
                ex.sendResponseHeaders(status, body.length());
                ex.getResponseBody().write(body.getBytes("UTF-8"));
                ex.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Tests start with Wi-Fi connected; withoutWifiNothingIsSent switches it off.
        setWifi(true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the Wi-Fi entry Robolectric's ConnectivityManager reports, with both the detailed
        // state and the connected flag following the argument.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    private Map<String, String> cookieHeader() {
        // Read at call time, so it carries whatever cookie the latest login stored.
        return Collections.singletonMap("Cookie", CommonUtil.getCookie(context));
    }

    @Test
    public void silentLoginLogsInToTheRecordedRouterOfTheCurrentBssid() throws Exception {
        // The row's 2.4G MAC matches the BSSID set below, and its record state is 1, so the silent
        // login uses its credentials.
        ModouRouter router = new ModouRouter();
        router.setMac2G("AA:BB:CC:00:00:01");
        router.setUsername("matrix");
        router.setPassword("pw");
        router.setRecordState(1);
        router.save();
        CommonUtil.setBssid(context, "AA:BB:CC:00:00:01");
        // The router address includes the server's port, since it is not on port 80.
        CommonUtil.setRouterIp(context, "127.0.0.1:" + server.getAddress().getPort());
        MessageCenter.initInstance();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        CommonUtil.doSlenceLogin(screen);
        // The login finishes asynchronously; polls up to 100 × 50 ms, idling the main looper each
        // round so work posted there runs.
        for (int i = 0; i < 100 && CommonUtil.getCookie(context).isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals("sid=s1", CommonUtil.getCookie(context));
        // The credentials come from the router row and are sent as JSON fields.
        JSONObject sent = new JSONObject(loginBody);
        assertEquals("matrix", sent.getString("username"));
        assertEquals("pw", sent.getString("password"));
    }

    @Test
    public void loginKeepsTheSessionCookieThatLaterCallsSend() throws Exception {
        InternetUtil.doMatrixLogin(context, base + "/api/auth/login", new JSONObject().put("password", "pw"));

        assertEquals("sid=s1", CommonUtil.getCookie(context));
        // With the stored cookie both calls pass the check and return the raw body text.
        assertEquals("{\"code\":0}", InternetUtil.doGet(context, base + "/api/wan/get_info", cookieHeader(), null));
        assertEquals("{\"code\":0}", InternetUtil.doPost(context, base + "/api/lan/set_lan_config", cookieHeader(), new JSONObject()));
    }

    @Test(expected = NoneLoginException.class)
    public void aLapsedSessionThrowsNoneLogin() throws Exception {
        CommonUtil.setCookie(context, "sid=old");
        // The server answers 403 to a cookie that is not the current one, which surfaces as
        // NoneLoginException.
        InternetUtil.doGet(context, base + "/api/wan/get_info", cookieHeader(), null);
    }

    @Test
    public void withoutWifiNothingIsSent() throws Exception {
        setWifi(false);
        try {
            // Each call must throw before sending; a return would reach fail().
            InternetUtil.doPost(context, base + "/api/auth/login", null, new JSONObject());
            fail();
        } catch (NoneWifiErrorException expected) {
        }
        try {
            InternetUtil.doMatrixLogin(context, base + "/api/auth/login", new JSONObject());
            fail();
        } catch (NoneWifiErrorException expected) {
        }
        // No login went through, so the cookie stays at the empty value it reads back as.
        assertEquals("", CommonUtil.getCookie(context));
    }
}
