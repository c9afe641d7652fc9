/*
 * Stand-in for SwipeMenuListView's row view (com.baoyz.swipemenulistview), which no registry here serves.
 * Holds the adapter's row view and, right of it, the row's menu buttons; scrolling the row left uncovers them.
 */
package com.baoyz.swipemenulistview;

import android.animation.ObjectAnimator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuLayout extends ViewGroup {

    private static final int SLIDE_DURATION = 200;

    final View content;
    final SwipeMenu menu;
    private final LinearLayout menuView;
    int position;
    private boolean open;
    private ObjectAnimator slide;

    SwipeMenuLayout(View content, SwipeMenu menu, final SwipeMenuListView list) {
        super(content.getContext());
        this.content = content;
        this.menu = menu;
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        addView(content);
        menuView = new LinearLayout(getContext());
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.background);
            button.setText(item.title);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            button.setTextColor(item.titleColor);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
        }
        addView(menuView);
    }

    int getMenuWidth() {
        return menuView.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams params = content.getLayoutParams();
        content.measure(widthMeasureSpec, params.height >= 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : heightMeasureSpec);
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
        setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        content.layout(0, 0, width, b - t);
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), b - t);
    }

    public boolean isOpen() {
        return open;
    }

    /** Follows a drag: the row is scrolled by the given amount, within the menu's width. */
    void swipeTo(int x) {
        stopSlide();
        scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
    }

    /** Ends a drag: the menu opens when more than half of it shows, else it closes. */
    void settle() {
        if (getScrollX() > getMenuWidth() / 2) {
            smoothOpenMenu();
        } else {
            smoothCloseMenu();
        }
    }

    void smoothOpenMenu() {
        open = true;
        slideTo(getMenuWidth());
    }

    public void smoothCloseMenu() {
        open = false;
        slideTo(0);
    }

    /** Shows the row closed at once, for a row view that is used again. */
    void closeMenu() {
        stopSlide();
        open = false;
        scrollTo(0, 0);
    }

    private void slideTo(int x) {
        stopSlide();
        slide = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x).setDuration(SLIDE_DURATION);
        slide.start();
    }

    private void stopSlide() {
        if (slide != null) {
            slide.cancel();
            slide = null;
        }
    }
}
