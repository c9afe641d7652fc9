package cn.trinea.android.common.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import cn.trinea.android.common.entity.FailedReason;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    private HttpServer server;
    private String base;
    private final List<String> events = new ArrayList<String>();
    private Bitmap loaded;

    @Before
    public void startServer() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] icon = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/icon.png");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? icon.length : -1);
                if (found) {
                    exchange.getResponseBody().write(icon);
                }
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void imageReachesTheListenerOnTheMainThreadThenComesFromMemory() {
        ImageCache cache = newCache();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        assertFalse(cache.get(base + "/icon.png", view));
        awaitEvents(2);
        assertEquals("[notInCache, success:false]", events.toString());
        assertEquals(4, loaded.getWidth());
        assertEquals(3, loaded.getHeight());

        events.clear();
        assertTrue(cache.get(base + "/icon.png", view));
        assertEquals("[success:true]", events.toString());
    }

    @Test
    public void failedFetchReachesTheListener() {
        ImageCache cache = newCache();
        assertFalse(cache.get(base + "/missing.png", new ImageView(RuntimeEnvironment.getApplication())));
        awaitEvents(2);
        assertEquals("[notInCache, failed]", events.toString());
    }

    private ImageCache newCache() {
        ImageCache cache = new ImageCache();
        cache.setOnImageCallbackListener(new ImageMemoryCache.OnImageCallbackListener() {
            @Override
            public void onPreGet(String imageUrl, View view) {
            }

            @Override
            public void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                loaded = loadedImage;
                events.add("success:" + isInCache);
            }

            @Override
            public void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                events.add("failed");
            }

            @Override
            public void onGetNotInCache(String imageUrl, View view) {
                events.add("notInCache");
            }
        });
        return cache;
    }

    private void awaitEvents(int count) {
        long deadline = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
