package com.gallarel.luyoubao;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the app's screens: gives subclasses the screen itself as {@code context}.
 */
public class BasicActivity extends Activity {

    protected Context context = this;
}
