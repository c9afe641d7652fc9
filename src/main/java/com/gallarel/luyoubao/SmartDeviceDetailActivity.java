/*
 * Shows one device received in the "device" intent extra, with its icon, name and uid, and offers
 * renaming, deleting and timer settings. A rename or a delete sets
 * callPreviousActivityToDoSomething, and the finish override turns that flag into RESULT_OK so the
 * list screen refetches. A delete also closes this screen once its success toast is dismissed.
 */
package com.gallarel.luyoubao;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.model.HostHelper;

/**
 * 智能设备详情
 */
public class SmartDeviceDetailActivity extends BasicActivity {
	private static final String TAG = "SmartDeviceDetailActivity";
	private ImageView smartDeviceIcon;
	private TextView smartDeviceName;
	private TextView smartDeviceUid;
	/**
	 * Set by a rename or a delete and read only by finish.
	 */
	private boolean callPreviousActivityToDoSomething=false;
	
	private Device device;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_device_detail);
		init();
	}
	
	/** 
	 * 初始化
	 */
	private void init(){
		initField();
		initDevice();
	}

	/** 
	 * 初始化接收过来的智能设备
	 */
	private void initDevice() {
		try {
			Intent intent = getIntent();
			// If the extra is missing, device stays null and the next line throws; the catch
			// leaves the views as the layout defines them.
			if (intent.hasExtra("device")) {
				device = (Device) intent.getSerializableExtra("device");
			}
			
			// Type -1 gets the socket icon and 255 gets the other icon; any other type keeps the
			// image from the layout.
			if (device.getDeviceType()==-1) {
				smartDeviceIcon.setImageResource(R.drawable.zenlavex_icon_socket);
			} else if (device.getDeviceType() == 255) {
				smartDeviceIcon.setImageResource(R.drawable.zenlavex_icon_allone);
			}
			// An empty or null name falls back to the uid, so the name view is never left blank
			// while a uid exists.
			smartDeviceName.setText(TextUtils.isEmpty(device.getName()) ? device.getUid() : device.getName());
			smartDeviceUid.setText(device.getUid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initField() {
		smartDeviceIcon = (ImageView) findViewById(R.id.smart_device_icon);
		smartDeviceName = (TextView) findViewById(R.id.smart_device_name);
		smartDeviceUid = (TextView) findViewById(R.id.smart_device_uid);
	}
	/** 
	 * 返回
	 */
	public void doBack(View view){
		finish();
	}
	
	/** 
	 * 编辑设备名称
	 * 
	 * @param view
	 */
	public void doEditSmartDeviceName(View view) {
		CommonUtil.showEditSmartDeviceNameDialog(context, device);
	}

	/**
	 * 删除智能设备
	 * 
	 * @param view
	 */
	public void deleteSmartDevice(View view) {
		// Only opens the confirmation dialog; the Device overload below performs the actual
		// delete.
		CommonUtil.showSmartDeviceDeleteAlertDialog(context, device);
	}
	
	/**
	 * 删除智能设备
	 * 
	 * @param device
	 */
	public void deleteSmartDevice(final Device device) {
		try {
			HostHelper mSocketHelper = new HostHelper(context, device.getUid());
			mSocketHelper.delete(new HostHelper.DeleteResult() {
				
				@Override
				public void onDeleteResult(String uid, int result) {
					// The flag is set before the toast so that the finish triggered on dismiss
					// returns RESULT_OK.
					callPreviousActivityToDoSomething=true;
					Dialog deleteSucceed=CommonUtil.showCustomToast(context, true,
							getResources().getString(R.string.success_delete_smart_device));
					deleteSucceed.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});	
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * 刷新设备名称
	 * @param newName
	 */
	public void refreshSmartDeviceName(String newName){
		// The flag is set before setName, so the list screen refetches even if setName throws.
		callPreviousActivityToDoSomething=true;
		try {
			device.setName(newName);
			smartDeviceName.setText(newName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void finish() {
		// Without the flag no result is set, so the list screen receives RESULT_CANCELED and keeps
		// its list.
		if (callPreviousActivityToDoSomething) {
			setResult(RESULT_OK, new Intent());
		}
		super.finish();
	}
	
	/**
	 * 定时器设置
	 */
	public void doTimerScheduleSetting(View v){
		LogUtil.debug(TAG, "doTimerScheduleSetting");
		// Opened with startActivity and not for a result, so timer changes made there do not set
		// the flag.
		Intent intent=new Intent(this, ZenlavexSmartDeviceTimerSetting.class);
		intent.putExtra("device", device);
		startActivity(intent);
	}
}
