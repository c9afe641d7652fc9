/*
 * Animates a ViewGroup's height between zero and the height it measures to when unconstrained,
 * growing it to open or shrinking it to close. The constructor measures the view once, so the
 * target height is fixed from then on. setDown and setType should be called before the animation
 * starts. On every frame applyTransformation builds fresh layout params with the scaled height and
 * assigns them to the view.
 */
package com.gallarel.luyoubao.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gallarel.luyoubao.util.LogUtil;

/**
 * 下拉以及收起动画
 */
public class OpenAndCloseAnimation extends Animation {
    private static final String TAG = "OpenAndCloseAnimation";
    private ViewGroup view;
    private int height = 0;
    private boolean isDown = true;
    private String type;

    public OpenAndCloseAnimation(ViewGroup view) {
        this.view = view;
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        // The view's content at construction time decides this height; later changes to the
        // content do not change how far the animation opens or closes.
        height = view.getMeasuredHeight();
        LogUtil.debug(TAG, "second grid height 2:" + height);
    }

    public boolean isDown() {
        return isDown;
    }

    /**
     * @param isDown true 代表下拉 false 代表关闭
     */
    public void setDown(boolean isDown) {
        this.isDown = isDown;
    }

    public void setType(String type) {
        this.type = type;
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // A null type gives LinearLayout params and "FrameLayout" gives FrameLayout params; any
        // other type string leaves the view untouched.
        if (type == null) {
            // New params are created on every frame, so margins or weight from the view's previous
            // params are not kept.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            if (isDown) {
                // Opening example: with height 200 and interpolatedTime 0.25, the height is 50,
                // and it reaches 200 at time 1.
                params.height = (int) (height * interpolatedTime);
            } else {
                // Closing example: with height 200 and time 0.25, the height is 200 - 50 = 150,
                // and it reaches 0 at time 1.
                params.height = height - (int) (height * interpolatedTime);
            }
            view.setLayoutParams(params);
        } else if (type.equals("FrameLayout")) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            if (isDown) {
                params.height = (int) (height * interpolatedTime);
            } else {
                params.height = height - (int) (height * interpolatedTime);
            }

            view.setLayoutParams(params);
        }

        super.applyTransformation(interpolatedTime, t);
    }

}
