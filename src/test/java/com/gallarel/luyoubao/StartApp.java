package com.gallarel.luyoubao;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import router.RouterStub;

/**
 * The program's start (not one of the tests): starts the stand-ins (the router's DNS and the router on
 * 127.0.0.1), gives the phone the router's Wi-Fi and launches the launcher screen MainActivity_ under
 * Robolectric, the host. It prints what the screen shows once discovery has offered the router and saves a
 * screenshot as target/start-screen.png. Run: mvn -q -B test -Dtest=StartApp (as root: ports 53 and 80).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns.startDns();
        RouterStub router = StandIns.startRouter();
        try {
            MainActivity_ main = StandIns.discover().get();
            View screen = main.getWindow().getDecorView();
            System.out.println("Screen: " + StandIns.texts(screen));
            // The decor view must be laid out: a zero width or height makes createBitmap throw.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // Native graphics mode draws real pixels into the bitmap.
            screen.draw(new Canvas(shot));
            // Writes into Maven's target directory, which must exist.
            try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png; router calls: " + router.calls);
        } finally {
            // Stops the router even when discovery times out, so port 80 is free again.
            router.stop();
        }
    }
}
