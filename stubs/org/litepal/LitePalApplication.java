/*
 * Stand-in for LitePal's org.litepal.LitePalApplication (LitePal 1.x, not served by any registry here).
 * An Application that keeps itself as the context the LitePal stand-in opens its database with.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context context;

    public LitePalApplication() {
        context = this;
    }

    /** The application context the database is opened with. */
    public static Context getContext() {
        // Gives null when no application has started yet, unlike LitePal, which throws.
        return context;
    }
}
