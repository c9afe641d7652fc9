/*
 * Edits a device's name, first filling the field from its nickname or, if that is empty, its
 * device name. Saving checks that the field is not empty, then sends the MAC and the new host_name
 * to a background task. Closing always returns the field's current text under "name", whether or
 * not a save ran or worked.
 */
package com.gallarel.luyoubao;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.gallarel.luyoubao.background.MatrixEditDeviceHostNameTask;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_edit_device_name)
public class EditDeviceNameActivity extends BasicActivity {
	@ViewById(R.id.device_name)
	EditText deviceName;
	
	private DeviceInfo info;
	
	@Click(R.id.top_navigation_bar_left_btn)
	void doBack() {
		finish();
	}
	
	@Click(R.id.top_navigation_bar_right_btn)
	void doSave() {
		// An empty field only shows an error and sends no request.
		if (TextUtils.isEmpty(this.deviceName.getText()))
			this.deviceName.setError("设备名称不可为空");
		else
			editDeviceNameTask();
	}
	
	private void editDeviceNameTask() {
		MatrixEditDeviceHostNameTask task = new MatrixEditDeviceHostNameTask(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("mac", info.getDeviceMac());
		params.put("host_name", this.deviceName.getText().toString());
		task.setParams(params);
		task.execute();
	}
	
	@Override
	public void finish() {
		Intent intent = new Intent();
		// The text is returned even if no save ran, and the caller shows it as the new name.
		intent.putExtra("name", this.deviceName.getText().toString());
		setResult(RESULT_OK, intent);
		super.finish();
	}
	
	@AfterViews
	void initData() {
		try {
			CommonUtil.setStatusBarTintColor(this);
			info = (DeviceInfo) getIntent().getSerializableExtra("device");
			deviceName.setText(TextUtils.isEmpty(info.getNickname()) ? info.getDeviceName() : info.getNickname());
			// Puts the cursor after the last character so the user can keep typing.
			if (!TextUtils.isEmpty(deviceName.getText()))
				deviceName.setSelection(deviceName.getText().toString().length());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
