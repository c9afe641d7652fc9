/*
 * Shows one router client passed in the "device" extra and offers three actions: edit its name,
 * whitelist it, or blacklist it after a confirm dialog. The whitelist and blacklist actions each
 * send only the device MAC to a background task. The name editor is started for a result, and the
 * name it returns updates both the shown label and the nickname in info. Closing always reports
 * RESULT_OK to the caller.
 */
package com.gallarel.luyoubao;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.background.MatrixAddToBlackTask;
import com.gallarel.luyoubao.background.MatrixAddToWhiteTask;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.widget.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_device_detail)
public class DeviceDetailActivity extends BasicActivity {
	/**
	 * Request code for the name editor; onActivityResult applies a returned name only when the
	 * code matches.
	 */
	public static final int REFRESH_DEVICE_NAME_AFTER_BACK = 10001;
	
	@ViewById(R.id.connect_type)
	TextView connectType;
	
	@ViewById(R.id.device_name)
	TextView deviceName;
	
	@ViewById(R.id.device_ip)
	TextView deviceIp;
	
	@ViewById(R.id.device_mac)
	TextView deviceMac;
	
	@ViewById(R.id.device_product)
	TextView product;
	
	@ViewById(R.id.btn_add_to_white)
	LinearLayout btnAddToWhite;
	
	@ViewById(R.id.btn_add_to_black)
	LinearLayout btnAddToBlack;
	
	/**
	 * Null until showDeviceData reads the extra, and stays null if the extra is missing or the
	 * read fails.
	 */
	private DeviceInfo info;
	
	@Click(R.id.top_navigation_bar_left_btn)
	void doBack() {
		finish();
	}
	
	@Click(R.id.btn_add_to_black)
	void addToBlack() {
		// Guards against info left null by a failed showDeviceData.
		if (info != null)
			showAddToBlackDialog(info);
	}
	
	@Click(R.id.btn_add_to_white)
	void addToWhite() {
		if (info != null) {
			MatrixAddToWhiteTask task = new MatrixAddToWhiteTask(context);
			Map<String, Object> post = new HashMap<String, Object>();
			// The MAC is the only field sent to identify the device.
			post.put("mac", info.getDeviceMac());
			task.setPost(post);
			task.execute();
		}
	}
	
	@Click(R.id.btn_edit_device_name)
	void jumpToEditNamePage() {
		Intent intent = new Intent(context, EditDeviceNameActivity_.class);
		// The editor reads the device back under the same "device" key.
		intent.putExtra("device", info);
		startActivityForResult(intent, REFRESH_DEVICE_NAME_AFTER_BACK);
	}
	
	private void showAddToBlackDialog(final DeviceInfo info) {
		final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
		dialog.setTitle("加入黑名单");
		dialog.setMessage("加入黑名单后，将立即断开该终端的连接状况，并且禁止接入路由器。");
		dialog.setDialogType(CustomDialog.CustomDialogEnum.TYPE_2);
		dialog.setBtn1Label(context.getResources().getString(R.string.btn_cancel));
		dialog.setBtn2Label("确认");
		dialog.setBtn1ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Only the confirm button runs the blacklist task, after dismissing the dialog; the cancel
		// button only dismisses it.
		dialog.setBtn2ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				MatrixAddToBlackTask task = new MatrixAddToBlackTask(context);
				Map<String, Object> post = new HashMap<String, Object>();
				post.put("mac", info.getDeviceMac());
				task.setPost(post);
				task.execute();
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
		CommonUtil.showTopDialog(context, dialog, true);
	}
	
	@AfterViews
	void showDeviceData() {
		try {
			CommonUtil.setStatusBarTintColor(this);
			info = (DeviceInfo) getIntent().getSerializableExtra("device");
			// A non-empty nickname wins over the device name; an empty or null nickname falls back
			// to the device name.
			deviceName.setText(TextUtils.isEmpty(info.getNickname()) ? info.getDeviceName() : info.getNickname());
			connectType.setText(getConnectType(info));
			deviceIp.setText(info.getDeviceIp());
			deviceMac.setText(info.getDeviceMac());
			product.setText(info.getCnName());
			// The whitelist button shows only for tags "check" or "gray"; any other tag, including
			// null, hides it.
			btnAddToWhite.setVisibility("check".equals(info.getTag()) || "gray".equals(info.getTag()) ? View.VISIBLE : View.GONE);
			// the device running this app cannot blacklist itself
			if (CommonUtil.getCurrentMac(context).equalsIgnoreCase(info.getDeviceMac())) {
				btnAddToBlack.setVisibility(View.GONE);
			} else {
				btnAddToBlack.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// Any failure, such as a missing extra, is printed and leaves the later fields unset.
			e.printStackTrace();
		}
	}
	
	private String getConnectType(DeviceInfo info) {
		String type = "";
		// Maps the numeric type to a label, e.g. 2 gives "WiFi 2.4G"; any value other than 1, 2 or
		// 3 gives an empty string.
		switch (info.getConnectType()) {
		case 1:
			type = "有线"; 
			break;
		case 2:
			type = "WiFi 2.4G";
			break;
		case 3:
			type = "WiFi 5G";
			break;
		default:
		}
		return type;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The editor's finish always sets RESULT_OK, so this branch runs even when the user backs
		// out without saving.
		if (resultCode == RESULT_OK && requestCode == REFRESH_DEVICE_NAME_AFTER_BACK) {
			try {
				String name = data.getStringExtra("name");
				// Comparing with the shown text leaves info untouched when the name did not
				// change.
				if (!this.deviceName.getText().toString().equals(name)) {
					info.setNickname(name);
					this.deviceName.setText(name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void finish() {
		// Always RESULT_OK with an empty intent, so the caller cannot tell how this screen was
		// closed.
		setResult(RESULT_OK, new Intent());
		super.finish();
	}

}
