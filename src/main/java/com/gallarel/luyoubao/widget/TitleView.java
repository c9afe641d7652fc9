/*
 * Builds a compound title from two stacked text lines, inflated from widget_title_view and
 * appended as this layout's child. Only the (Context, AttributeSet) constructor, the one used for
 * XML inflation, runs the inflation. The setters write straight into the inflated text views, so
 * they rely on that inflation having happened.
 */
package com.gallarel.luyoubao.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.R;

public class TitleView extends LinearLayout {

	private Context context;
	private String topTitle;
	private String bottomTitle;

	private TextView topLayout;
	private TextView bottomLayout;

	public void setTopTitle(String text) {
		topTitle = text;
		topLayout.setText(text);
	}

	public void setBottomTitle(String text) {
		bottomTitle = text;
		bottomLayout.setText(text);
	}

	public TitleView(Context context) {
		super(context);
		this.context = context;
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	@TargetApi(11)
	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private void init() {
		initLayout();
	}

	private void initLayout() {
		// 加载标题
		View titleView = LayoutInflater.from(context).inflate(R.layout.widget_title_view, null);
		// The view is inflated with no parent, so the root layout parameters in the XML are
		// dropped and addView gives it LinearLayout defaults.
		addView(titleView);

		topLayout = (TextView) titleView.findViewById(R.id.title_top);
		bottomLayout = (TextView) titleView.findViewById(R.id.title_bottom);
	}

}
