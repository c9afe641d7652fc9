/*
 * Shows one blacklisted device from the "device" intent extra and lets the user remove it from the
 * blacklist. Removal runs as a background task that posts the device MAC. finish always returns
 * RESULT_OK, so a caller checking the result reloads its list.
 */
package com.gallarel.luyoubao;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.gallarel.luyoubao.background.MatrixRemoveFromBlackTask;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_black_device_detail)
public class BlackDeviceDetailActivity extends BasicActivity {

	@ViewById(R.id.device_name)
	TextView deviceName;
	
	@ViewById(R.id.device_mac)
	TextView deviceMac;
	
	@ViewById(R.id.connect_type)
	TextView connectType;

	private DeviceInfo info;

	@Click(R.id.black_device_back)
	void doBack() {
		finish();
	}

	@Click(R.id.btn_move_black)
	void removeFromBlack(){
		// info stays null if showDeviceData failed, and then the button does nothing.
		if (info != null){
			removeFromBlacks(info);
		}
	}
	
	private void removeFromBlacks(DeviceInfo di) {
		MatrixRemoveFromBlackTask rfbt = new MatrixRemoveFromBlackTask(context);
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("mac", di.getDeviceMac());
		rfbt.setPost(post);
		rfbt.execute();
	}

	@AfterViews
	void showDeviceData() {
		try{
			CommonUtil.setStatusBarTintColor(this);
			info = (DeviceInfo) getIntent().getSerializableExtra("device");
			// Shows the nickname when set, otherwise the device name.
			deviceName.setText(TextUtils.isEmpty(info.getNickname()) ? info.getDeviceName() : info.getNickname());
			connectType.setText(getConnectType(info));
			deviceMac.setText(info.getDeviceMac());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps connect type 1 to wired, 2 to 2.4 GHz Wi-Fi and 3 to 5 GHz Wi-Fi; any other value gives
	 * an empty label.
	 */
	private String getConnectType(DeviceInfo di){
		switch (di.getConnectType()) {
		case 1:
			return "有线";
		case 2:
			return "WiFi 2.4G";
		case 3:
			return "WiFi 5G";
		default:
			return "";
		}
	}

	@Override
	public void finish() {
		// RESULT_OK is returned even when nothing was removed.
		setResult(RESULT_OK, new Intent());
		super.finish();
	}

}
