/*
 * Shows one router client's details in a dialog and lets the user rename it or add it to the
 * blacklist. The caller must pass a DeviceInfo through setDi and build the dialog with the
 * (Context, int) constructor before showing it. onCreate then inflates the layout, and init binds
 * the views, fills them from the DeviceInfo and attaches the click handlers, in that order. The
 * edit and blacklist buttons share state through their labels: the edit button's text tells
 * whether the nickname field is being edited, and while it is, the blacklist button turns into a
 * cancel button.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.task.matrix.MatrixAddToBlackTask;
import com.gallarel.luyoubao.task.matrix.MatrixEditDeviceHostNameTask;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class DeviceDetailDialog extends Dialog {

	private TextView conType;
	private TextView ip;
	private TextView mac;

	private static final String TAG = DeviceDetailDialog.class.getSimpleName();
	private TextView btnClose;
	private TextView btnEditName;
	private TextView btnAddToBlack;
	private EditText hostname;
	private Context context;
	/**
	 * Device shown by the dialog. initField and every click handler read it without a null check,
	 * so it has to be set before onCreate runs.
	 */
	private DeviceInfo di;
	private TextView devicename;
	private LinearLayout pageLoading;
	
	public LinearLayout getPageLoading() {
		return pageLoading;
	}

	public void setDi(DeviceInfo di) {
		this.di = di;
	}

	public DeviceDetailDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Only this constructor stores context, which the toasts, the keyboard calls and both tasks
	 * use.
	 */
	public DeviceDetailDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public DeviceDetailDialog(Context context) {
		super(context);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.online_list_item_pop);
		init();
	};

	private void init() {
		initField();

		initData();

		addListener();

	}

	private void initData() {
		if (di != null) {
			try {
				hostname.setText(di.getNickname());
				// Maps the connection type code: 1 shows wired, 2 shows 2.4G and 3 shows 5G. Any
				// other code leaves the layout's own text in place.
				switch (di.getConnectType()) {
				case 1:
					conType.setText("有线");
					break;
				case 2:
					conType.setText("2.4G");
					break;
				case 3:
					conType.setText("5G");
					break;
				default:
					break;
				}
				ip.setText(di.getDeviceIp());
				mac.setText(di.getDeviceMac());
				devicename.setText(di.getDeviceName());
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));

			}
		}
	}

	private void initField() {
		btnClose = (TextView) findViewById(R.id.btn_close);
		hostname = (EditText) findViewById(R.id.host_name);

		conType = (TextView) findViewById(R.id.connect_type);
		ip = (TextView) findViewById(R.id.ip);
		mac = (TextView) findViewById(R.id.mac);
		devicename = (TextView) findViewById(R.id.devicename);
		btnAddToBlack = (TextView) findViewById(R.id.btn_add_to_black);
		// Hides the blacklist button when the device's MAC matches the phone's current MAC,
		// ignoring case, so the phone's own entry cannot be blacklisted from here.
		btnAddToBlack.setVisibility(CommonUtil.getCurrentMac(context)
				.equalsIgnoreCase(di.getDeviceMac()) ? View.GONE : View.VISIBLE);
		btnEditName = (TextView) findViewById(R.id.btn_edit_name);
		pageLoading = (LinearLayout) findViewById(R.id.page_loading);
	}

	private void addListener() {
		addBtnCloseClickListener();

		addBtnAddToBlackListener();

		addBtnEditnameClickListner();

		addDeviceNameClickListener();

	}

	private void addDeviceNameClickListener() {

		devicename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtil.showCustomToast(context, true,
						di.getDeviceName());
			}
		});

	}

	private void addBtnEditnameClickListner() {
		btnEditName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button label serves as the mode flag: the save label means the field is
				// being edited, and any other label starts editing.
				if ("保存".equals(btnEditName.getText().toString())) {
					// An empty field is rejected with a toast and the stored nickname is put back,
					// while edit mode stays on.
					if (TextUtils.isEmpty(hostname.getText())) {
						CommonUtil.showCustomToast(context, false,
								"终端昵称不可为空");
						hostname.setText(di.getNickname());
					} else {
						btnEditName.setText("修改终端昵称");
						hostname.setEnabled(false);
						CommonUtil.hideKeybord(context, hostname);
						// Sends the new nickname for this MAC, passing this dialog to the task,
						// then closes the dialog without waiting for the result.
						MatrixEditDeviceHostNameTask medhnt = new MatrixEditDeviceHostNameTask(
								context);
						medhnt.setDialog(DeviceDetailDialog.this);
						medhnt.setMac(di.getDeviceMac());
						medhnt.setHostname(hostname.getText().toString());
						medhnt.execute();

						dismiss();
					}

				} else {
					btnEditName.setText("保存");
					// While editing, the blacklist button becomes a cancel button, and its
					// listener checks for this label.
					btnAddToBlack.setText("取消");
					hostname.setEnabled(true);
					CommonUtil.showKeybord(context, hostname);
					// The cursor goes to the end of the field's current text.
					hostname.setSelection(hostname.getText().length());
				}
			}
		});

	}

	private void addBtnAddToBlackListener() {
		btnAddToBlack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel label turns editing off and restores both labels. The blacklist label
				// closes this dialog and opens the confirmation.
				if ("取消".equals(btnAddToBlack.getText().toString())) {
					hostname.setEnabled(false);
					btnEditName.setText("修改终端昵称");
					btnAddToBlack.setText("加入黑名单");
				} else if ("加入黑名单".equals(btnAddToBlack.getText().toString())) {
					dismiss();
					showAlertDialog();
				}
			}
		});

	}

	private void addBtnCloseClickListener() {
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtil.hideKeybord(context, hostname);
				dismiss();
			}
		});
	}

	protected void showAlertDialog() {

		// Confirmation dialog: button 1 only closes it, while button 2 closes it and sends the
		// device's MAC under the key mac to MatrixAddToBlackTask.
		final CustomDialog dialog = new CustomDialog(context,
				R.style.CustomDialog);
		dialog.setTitle("加入黑名单");
		dialog.setMessage("加入黑名单后，将立即断开该终端的连接状况，并且禁止接入路由器。");
		dialog.setDialogType(CustomDialog.CustomDialogEnum.TYPE_2);

		dialog.setBtn1Label(context.getResources().getString(
				R.string.btn_cancel));
		dialog.setBtn2Label("确认");
		dialog.setBtn1ClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		dialog.setBtn2ClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				MatrixAddToBlackTask matahbt = new MatrixAddToBlackTask(context);
				Map<String, Object> post = new HashMap<String, Object>();
				post.put("mac", di.getDeviceMac());
				matahbt.setPost(post);
				matahbt.execute();
			}

		});
		dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
		dialog.show();
		CommonUtil.setDialogAttribute(context, dialog);
	}

}
