package com.jeremyfeinstein.slidingmenu.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

    @Test
    public void closedListenerRunsOnceTheContentIsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingMenu slidingMenu = new SlidingMenu(activity);
        slidingMenu.addView(new View(activity));
        View content = new View(activity);
        slidingMenu.addView(content);
        activity.setContentView(slidingMenu);
        slidingMenu.setBehindWidth(200);
        final int[] closed = {0};
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                closed[0]++;
            }
        });

        slidingMenu.showMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(200f, content.getTranslationX(), 0f);
        assertEquals(0, closed[0]);

        slidingMenu.showContent();
        assertFalse(slidingMenu.isMenuShowing());
        assertEquals(0, closed[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, content.getTranslationX(), 0f);
        assertEquals(1, closed[0]);
    }
}
