package com.gallarel.luyoubao.adapter.animation;

import android.animation.ObjectAnimator;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Wraps a list adapter and slides each row up from the bottom of the list the first time the row
 * is shown. The list view must be set with setListView, or rows show without animation.
 */
public class SwingBottomInAnimationAdapter extends BaseAdapter {

	private static final long ANIMATION_DURATION = 300;

	private final BaseAdapter decoratedAdapter;
	private ListView listView;
	/**
	 * Rows up to this position have been animated once and are shown as they are.
	 */
	private int lastAnimatedPosition = -1;

	public SwingBottomInAnimationAdapter(BaseAdapter decoratedAdapter) {
		this.decoratedAdapter = decoratedAdapter;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return decoratedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return decoratedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return decoratedAdapter.getItemId(position);
	}

	/**
	 * Id and view type calls are forwarded so the list recycles rows as the wrapped adapter
	 * expects.
	 */
	@Override
	public boolean hasStableIds() {
		return decoratedAdapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return decoratedAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return decoratedAdapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return decoratedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return decoratedAdapter.isEnabled(position);
	}

	/**
	 * Observers are kept by the wrapped adapter, so its own notifyDataSetChanged reaches the list.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		decoratedAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		decoratedAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		// Goes to the wrapped adapter, which holds the list's observers.
		decoratedAdapter.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = decoratedAdapter.getView(position, convertView, parent);
		// A row animates only the first time its position is reached going down; scrolling back up
		// shows rows as they are.
		if (listView != null && position > lastAnimatedPosition) {
			lastAnimatedPosition = position;
			// Starts the row one full list height below its place, e.g. a 1200-pixel list moves it
			// from translationY 1200 to 0 over 300 ms.
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", listView.getHeight(), 0);
			animator.setDuration(ANIMATION_DURATION);
			animator.start();
		}
		return view;
	}
}
