/*
 * Pairs with the height animation to switch visibility: when opening it shows the view as the
 * animation starts, and when closing it sets the view to GONE once the animation ends, so the
 * collapsed view takes no space.
 */
package com.gallarel.luyoubao.animation;

import android.view.View;
import android.view.animation.Animation;

public class OpenAndCloseAnimationListener implements Animation.AnimationListener {
    private View view;
    private boolean isDown = true;

    public OpenAndCloseAnimationListener(View view, boolean isDown) {
        this.view = view;
        this.isDown = isDown;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!isDown) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (isDown) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
