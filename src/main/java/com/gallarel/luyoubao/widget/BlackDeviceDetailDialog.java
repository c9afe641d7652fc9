/*
 * Dialog showing a DeviceInfo's nickname and MAC, with a close button and a button that runs
 * MatrixRemoveFromBlackTask for that device. The device must be given through setDi before the
 * dialog is first shown, because onCreate copies its fields into the views once. Both buttons
 * dismiss the dialog; the remove button then sends a post map holding only the device MAC.
 */
package com.gallarel.luyoubao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.task.matrix.MatrixRemoveFromBlackTask;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class BlackDeviceDetailDialog extends Dialog{

	private static final String TAG = BlackDeviceDetailDialog.class.getSimpleName();

	private TextView btnClose;
	private Context context;
	private EditText hostname;
	private TextView mac,devicename;
	private DeviceInfo di;
	private TextView btnRemoveFromBlack;
	
	/**
	 * The views are filled from this device only in onCreate, so setting it afterwards does not
	 * refresh them.
	 */
	public void setDi(DeviceInfo di) {
		this.di = di;
	}


	public BlackDeviceDetailDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public BlackDeviceDetailDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public BlackDeviceDetailDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_list_item_pop);
		init();
	}

	private void init() {
		// initField runs first because initData and the listeners use the views it looks up.
		initField();
		initData();
		addListener();
	}

	private void initData() {
		// With no device set, the views keep their layout defaults.
		if(di != null){
			try {
				// The editable host name and the device-name label both show the nickname.
				hostname.setText(di.getNickname());
				mac.setText(di.getDeviceMac());
				devicename.setText(di.getNickname());
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.debug(TAG,CommonUtil.wholeExceptionInfo(e));
			}
		}
	}

	private void initField() {
		btnClose = (TextView)findViewById(R.id.btn_close);
		
		hostname = (EditText)findViewById(R.id.host_name);
		mac = (TextView)findViewById(R.id.mac);
		devicename = (TextView)findViewById(R.id.devicename);
		btnRemoveFromBlack = (TextView)findViewById(R.id.btn_remove_from__black);
	}

	private void addListener() {
		addBtnCloseClickListener();
		addBtnRemoveFromBlackListener();
	}

	private void addBtnRemoveFromBlackListener() {
		btnRemoveFromBlack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				BlackDeviceDetailDialog.this.dismiss();
				MatrixRemoveFromBlackTask task = new MatrixRemoveFromBlackTask(context);
				// The task takes its request body from this map.
				Map<String,Object> post = new HashMap<String,Object>();
				post.put("mac", di.getDeviceMac());
				task.setPost(post);
				task.execute();
			}
		});
	}

	private void addBtnCloseClickListener() {
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				// Hides any soft keyboard opened for the host-name field before closing.
				CommonUtil.hideKeybord(BlackDeviceDetailDialog.this.context,hostname);
				BlackDeviceDetailDialog.this.dismiss();
			}
		});
	}
}
