/*
 * Dialog with one tappable text that closes the dialog and opens the login activity, passing a
 * "type" extra of "none_normal". The constructors only keep the context; onCreate inflates the
 * layout, then finds the text view and attaches its listener, in that order, because the listener
 * needs the view found after inflation.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallarel.luyoubao.LoginActivity_;
import com.gallarel.luyoubao.R;

public class AddDeviceByMenualOperationDialog extends Dialog{

	private static final String TAG = AddDeviceByMenualOperationDialog.class.getSimpleName();

	/**
	 * Used by the click listener to build the intent and start the login activity.
	 */
	private Context context;
	private TextView addByHand;
	public AddDeviceByMenualOperationDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public AddDeviceByMenualOperationDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public AddDeviceByMenualOperationDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_add_device_by_manual_operation);
		init();
	}

	private void init() {
		initField();
		addListener();
	}

	private void initField() {
		addByHand= (TextView)findViewById(R.id.add_by_hand);
	}

	private void addListener() {
		addAddByHandClickListener();
	}

	private void addAddByHandClickListener() {
		addByHand.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				// Dismissing before starting the activity means the dialog is not still showing
				// when the user returns.
				AddDeviceByMenualOperationDialog.this.dismiss();
				Intent intent = new Intent(context,LoginActivity_.class);
				intent.putExtra("type", "none_normal");
				context.startActivity(intent);
			}
		});
	}

}
