/*
 * Shows a password prompt for one access point and, on confirm, closes itself and hands the access
 * point and the typed password to CommonUtil.doApConnect. The caller sets the access point with
 * setApInfo before the confirm button is tapped. onCreate sets the layout, looks up the views and
 * then wires the two buttons, in that order, because the listeners are attached to the views found
 * in that lookup.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.model.APSurvyItemInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

public class ApConnectDialog extends Dialog {

	private EditText wifiPassword;
	private TextView confirm;
	private TextView cancel;
	/**
	 * Read only when confirm is clicked, so setApInfo can be called any time before that click.
	 */
	private APSurvyItemInfo apInfo;
	private Context context;

	public void setApInfo(APSurvyItemInfo apInfo) {
		this.apInfo = apInfo;
	}

	private static final String TAG = ApConnectDialog.class.getSimpleName();

	public ApConnectDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
	}

	public ApConnectDialog(Context context, int defStyle) {
		super(context, defStyle);
		this.context = context;
	}

	public ApConnectDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_ap_connect);
		init();
	}

	private void init() {
		initField();
		addListener();
	}

	/**
	 * Must run after setContentView in onCreate, because findViewById searches the content view.
	 */
	private void initField() {
		this.wifiPassword = (EditText) this.findViewById(R.id.wifi_password);
		this.confirm = (TextView) this.findViewById(R.id.btn_login);
		this.cancel = (TextView) this.findViewById(R.id.btn_cancel);
	}

	private void addListener() {
		addConfirmClickListener();
		addCancelClickListeer();
	}

	private void addConfirmClickListener() {
		this.confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input is passed on as the empty string, so doApConnect gets a String
				// either way rather than the raw Editable.
				LogUtil.debug(TAG, "button confirm clicked");

				// close this dialog
				ApConnectDialog.this.dismiss();

				// connect to ap
				CommonUtil.doApConnect(
						ApConnectDialog.this.context,
						ApConnectDialog.this.apInfo,
						TextUtils.isEmpty(ApConnectDialog.this.wifiPassword
								.getText()) ? "" : ApConnectDialog.this.wifiPassword
								.getText().toString());
			}
		});
	}

	private void addCancelClickListeer() {
		this.cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.debug(TAG, "button cancel clicked");

				ApConnectDialog.this.dismiss();
			}
		});
	}
}
