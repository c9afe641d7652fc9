/*
 * Loading dialog with an optional tip line, shown only if setLoadingText was called with non-empty
 * text before the dialog is created.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gallarel.luyoubao.R;

public class CircleLoadingDialog extends Dialog {

	private String loadingText;
	private TextView loadingTip;

	public void setLoadingText(String loadingText) {
		this.loadingText = loadingText;
	}

	public CircleLoadingDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public CircleLoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public CircleLoadingDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.dialog_circle_loading);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		initView();
	}

	/**
	 * The tip starts hidden. Null or "" keeps it gone, and any other text makes it visible and
	 * sets it. This runs once in onCreate, so later setLoadingText calls do not update the view.
	 */
	private void initView() {
		this.loadingTip = (TextView) this.findViewById(R.id.loading_tip);
		this.loadingTip.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(this.loadingText)) {
			this.loadingTip.setVisibility(View.VISIBLE);

			this.loadingTip.setText(this.loadingText);
		}
	}
}
