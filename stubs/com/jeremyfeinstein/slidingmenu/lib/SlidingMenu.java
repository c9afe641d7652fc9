/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry here serves.
 * Written from the app's calls only. Declared in a layout with two child views: the menu (behind) first, the
 * content (above) second. showMenu() slides the content aside by the behind width to uncover the menu;
 * showContent() slides it back and, once it is back, tells the OnClosedListener.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private static final int SLIDE_DURATION = 250;

    public interface OnClosedListener {
        void onClosed();
    }

    private boolean menuShowing;
    private OnClosedListener onClosedListener;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The menu stays hidden (and untouchable) under the content until it is shown.
        getMenuView().setVisibility(View.INVISIBLE);
    }

    private View getMenuView() {
        return getChildAt(0);
    }

    /** The content view, which slides above the menu. */
    public View getmViewAbove() {
        return getChildAt(1);
    }

    public void setBehindWidth(int width) {
        LayoutParams params = (LayoutParams) getMenuView().getLayoutParams();
        params.width = width;
        getMenuView().setLayoutParams(params);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        View menu = getMenuView();
        menu.setVisibility(View.VISIBLE);
        int width = menu.getLayoutParams().width > 0 ? menu.getLayoutParams().width : getWidth();
        // A new animation cancels a running one; a cancelled slide runs no end action.
        getmViewAbove().animate().translationX(width).setDuration(SLIDE_DURATION);
    }

    public void showContent() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        getmViewAbove().animate().translationX(0).setDuration(SLIDE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                getMenuView().setVisibility(View.INVISIBLE);
                if (onClosedListener != null) {
                    onClosedListener.onClosed();
                }
            }
        });
    }
}
