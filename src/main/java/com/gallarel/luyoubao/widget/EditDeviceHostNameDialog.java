/*
 * Lets the user edit one device's host name in a dialog and sends the result with
 * MatrixEditDeviceHostNameTask. The caller sets mac and hostname and must use the (Context, int)
 * constructor, the only one that stores context. onCreate inflates the layout, binds the field and
 * buttons, prefills the field and attaches the confirm and cancel handlers.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.task.matrix.MatrixEditDeviceHostNameTask;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

public class EditDeviceHostNameDialog extends Dialog {
	
	private EditText hostNameLayout;

	private TextView confirm;

	private TextView cancel;

	private static final String TAG = EditDeviceHostNameDialog.class.getSimpleName();
	private Context context;

	private Fragment fragment;
	private String hostname;

	private String mac;



	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public EditDeviceHostNameDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public EditDeviceHostNameDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public EditDeviceHostNameDialog(Context context) {
		super(context);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_edit_device_hostname);
		init();
	};

	private void init() {
		initField();

		initData();

		addListener();

	}

	/**
	 * Prefills the field and puts the cursor after the last character. A null hostname makes
	 * length() throw, which the catch only logs, so the dialog still opens.
	 */
	private void initData() {
		try {
			hostNameLayout.setText(hostname);
			hostNameLayout.setSelection(hostname.length());
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));

		}
	}

	private void initField() {
		hostNameLayout = (EditText) findViewById(R.id.device_host_name);

		confirm = (TextView) findViewById(R.id.btn_login);

		cancel = (TextView) findViewById(R.id.btn_cancel);
	}

	private void addListener() {
		addConfirmClickListener();

		addCancelClickListeer();
	}

	private void addConfirmClickListener() {
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.debug(TAG, "button confirm clicked");
				// Closes the dialog before starting the save; the field's text is still read
				// afterwards by saveNickname.
				dismiss();
				saveNickname();
			}
		});
	}

	/**
	 * Sends the field text as typed, with no empty-text check, for the stored mac. Unlike
	 * DeviceDetailDialog, it passes null as the task's dialog.
	 */
	protected void saveNickname() {
		

		MatrixEditDeviceHostNameTask medhnt = new MatrixEditDeviceHostNameTask(context);
		medhnt.setDialog(null);
		medhnt.setMac(mac);
		medhnt.setHostname(hostNameLayout.getText().toString());
		medhnt.execute();
		
	}

	private void addCancelClickListeer() {
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.debug(TAG, "button cancel clicked");
				dismiss();
			}
		});
	}

}
