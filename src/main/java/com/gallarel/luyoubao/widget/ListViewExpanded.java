package com.gallarel.luyoubao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for use inside a ScrollView.
 */
public class ListViewExpanded extends ListView {

	public ListViewExpanded(Context context) {
		super(context);
	}

	public ListViewExpanded(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With AT_MOST, ListView measures every row and reports their total height, not the height of
	 * one row.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest height a MeasureSpec can carry, so every row is measured and shown.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
