/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no registry here serves.
 * A ListView whose rows, swiped left, open the menu that the SwipeMenuCreator fills for the row's view type;
 * a tap on a menu button reaches the OnMenuItemClickListener with the row's position and the button's index.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open, false to close it. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private SwipeMenuLayout mTouchView;
    private float downX;
    private float downY;
    private int startScroll;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    /** The row touched last (null before any touch or off the rows). */
    public SwipeMenuLayout getmTouchView() {
        return mTouchView;
    }

    void onMenuItemClick(SwipeMenuLayout row, int index) {
        if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index)) {
            row.smoothCloseMenu();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            SwipeMenuLayout touched = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
            // Touching another row closes the one left open.
            if (mTouchView != null && mTouchView != touched && mTouchView.isOpen()) {
                mTouchView.smoothCloseMenu();
            }
            mTouchView = touched;
            startScroll = touched == null ? 0 : touched.getScrollX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            // Taken from a button of the row: the rest of the gesture drags the row.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!swiping && startSwipe(ev)) {
                    // The list forgets the press, so no item click or scroll follows the swipe.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    mTouchView.swipeTo(startScroll + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    mTouchView.settle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A move mostly sideways, on a row that has a menu, starts a swipe. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (swiping || mTouchView == null || mTouchView.menu.items.isEmpty()
                || dx <= touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
            return swiping;
        }
        swiping = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /** Hands the app's adapter through, putting each row view into a row with its swipe menu. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            int viewType = adapter.getItemViewType(position);
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content || row.menu.getViewType() != viewType) {
                SwipeMenu menu = new SwipeMenu(viewType);
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeMenuLayout(content, menu, SwipeMenuListView.this);
            } else {
                row.closeMenu();
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
