/*
 * Renames a smart device in a dialog. The caller sets the Device and builds the dialog with the
 * (Context, int) constructor; onCreate then binds the views, prefills the field and attaches the
 * handlers. On confirm the text is validated, the dialog closes and HostHelper.modifyName sends
 * the new name. Its callback shows a toast and, on success, updates the hosting
 * SmartDeviceDetailActivity.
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
import com.gallarel.luyoubao.SmartDeviceDetailActivity;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.model.HostHelper;

public class EditSmartDeviceNameDialog extends Dialog {
	private EditText nameLayout;
	private TextView confirm;
	private TextView cancel;

	private static final String TAG = EditSmartDeviceNameDialog.class.getSimpleName();
	private Context context;

	private Device device;

	public void setDevice(Device device) {
		this.device = device;
	}

	public EditSmartDeviceNameDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public EditSmartDeviceNameDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public EditSmartDeviceNameDialog(Context context) {
		super(context);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_edit_smart_device_name);
		init();
	};

	private void init() {
		initField();

		initData();

		addListener();

	}

	/**
	 * Shows the device's name, or its uid when the name is empty, with the cursor at the end. A
	 * missing device throws, and the catch only logs it.
	 */
	private void initData() {
		try {
			String uid;
			if (TextUtils.isEmpty(device.getName())) {
				uid = device.getUid();
			}else{
				uid = device.getName();
			}
			nameLayout.setText(uid);
			nameLayout.setSelection(uid.length());
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));

		}
	}

	private void initField() {
		nameLayout = (EditText) findViewById(R.id.smart_device_name);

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
				// Empty or whitespace-only text is refused, and the field is reset with the same
				// name-or-uid fallback that initData uses.
				if (TextUtils.isEmpty(nameLayout.getText().toString()) || TextUtils.isEmpty(nameLayout.getText().toString().trim())) {
					CommonUtil.showCustomToast(context, false, "智能终端名称不可为空");
					nameLayout.setText(TextUtils.isEmpty(device.getName())?device.getUid():device.getName());
					
				} else {
					dismiss();
					saveNickname();
				}
			}
		});
	}

	protected void saveNickname() {
		try {
			// A HostHelper is created for the device's uid on each save. Exceptions thrown while
			// setting up the call are only printed, and nothing is shown to the user.
			HostHelper mSocketHelper = new HostHelper(context, device.getUid());
			// The success toast and the activity refresh run only for result 0; any other result
			// shows the failure toast and the old name stays.
			mSocketHelper.modifyName(nameLayout.getText().toString(), new HostHelper.ModifyNameResult() {
				
				@Override
				public void onModifyNameResult(String uid, final int result, final String newName) {
					// The toast is posted through MessageCenter instead of being shown from inside
					// the callback.
					MessageCenter.getInstance().post(new Runnable() {
						
						@Override
						public void run() {
							CommonUtil.showCustomToast(context, result == 0, result == 0 ? "修改智能终端名称成功" : "修改智能终端名称失败");
						}
					});
					// The cast requires the dialog's context to be a SmartDeviceDetailActivity.
					// The refresh receives the name returned by the callback, not the field text.
					if (result == 0) {
						((SmartDeviceDetailActivity) context).refreshSmartDeviceName(newName);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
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
