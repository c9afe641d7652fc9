/*
 * Binds DeviceInfo entries to device_item rows showing a type icon, name, connection icon, IP and
 * a marker for the phone's own device, plus an operation control picked by the device tag: black,
 * white, check or gray. A row whose MAC matches CommonUtil.getCurrentMac gets no control. Tapping
 * the operation area asks before running MatrixAddToBlackTask, runs MatrixRemoveFromBlackTask at
 * once, or opens the detail page, depending on which control is shown; tapping the row opens the
 * black-device or the normal detail page. The context must be a ConnectedDevicesActivity, because
 * detail pages are started for result on it.
 */
package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.BlackDeviceDetailActivity_;
import com.gallarel.luyoubao.ConnectedDevicesActivity;
import com.gallarel.luyoubao.DeviceDetailActivity_;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.background.MatrixAddToBlackTask;
import com.gallarel.luyoubao.background.MatrixRemoveFromBlackTask;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.widget.CustomDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicesAdapter extends BaseAdapter {

	private final static String TAG = "DevicesAdapter";
	private Context context;
	private List<DeviceInfo> devices;

	/**
	 * Refreshes the list only for a non-null list; devices stays null until this is called, and
	 * getCount throws while it is null.
	 */
	public void setDevices(List<DeviceInfo> devices) {
		this.devices = devices;
		if (this.devices != null) {
			notifyDataSetChanged();
		}
	}

	public DevicesAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.device_item, null);
			holder = new ViewHolder();
			holder.deviceType = (ImageView) view.findViewById(R.id.icon_device_type);
			holder.deviceName = (TextView) view.findViewById(R.id.device_name);
			holder.connectType = (ImageView) view.findViewById(R.id.device_connect_type);
			holder.currentDevice = (TextView) view.findViewById(R.id.is_current_device);
			holder.deviceIp = (TextView) view.findViewById(R.id.device_ip);

			holder.operationArea = (LinearLayout) view.findViewById(R.id.operation_area);
			holder.btnAddToBlack = (ImageView) view.findViewById(R.id.btn_add_to_black);
			holder.btnRemoveFromBlack = (ImageView) view.findViewById(R.id.btn_remove_from_black);
			holder.needAllow = (RelativeLayout) view.findViewById(R.id.need_allow);
			holder.needCheck = (RelativeLayout) view.findViewById(R.id.need_check);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final DeviceInfo info = (DeviceInfo) getItem(position);
		holder.deviceType.setImageResource(getDeviceType(info));
		holder.deviceName.setText(
				TextUtils.isEmpty(info.getNickname()) ? info.getDeviceName() : info.getNickname());
		// MACs are compared ignoring case, so upper and lower case forms of the same address both
		// mark the phone's own device.
		holder.currentDevice.setVisibility(
				CommonUtil.getCurrentMac(context).equalsIgnoreCase(info.getDeviceMac()) ? View.VISIBLE
						: View.GONE);
		holder.connectType.setImageResource(getConnectType(info));
		holder.deviceIp.setText(info.getDeviceIp());

		// Hides all four controls so a recycled row starts with none; the IP and connection icon
		// are not reset here, so each tag branch sets them itself.
		resetOperationArea(holder);
		// add to black
		// remove from black
		LogUtil.debug(TAG, "device tag:" + info.getTag());
		// A device with a null MAC counts as not the current device and so still gets a control.
		if (info.getDeviceMac() == null || !info.getDeviceMac().equalsIgnoreCase(CommonUtil.getCurrentMac(context))) {// 排除本机
			// black
			if ("black".equalsIgnoreCase(info.getTag())) {
				holder.btnRemoveFromBlack.setVisibility(View.VISIBLE);
				holder.deviceIp.setVisibility(View.GONE);
				holder.connectType.setVisibility(View.GONE);
			} else if ("white".equalsIgnoreCase(info.getTag())) {
				holder.btnAddToBlack.setVisibility(View.VISIBLE);
				holder.deviceIp.setVisibility(View.VISIBLE);
				holder.connectType.setVisibility(View.VISIBLE);
			} else if ("check".equalsIgnoreCase(info.getTag())) {
				holder.needCheck.setVisibility(View.VISIBLE);
				holder.deviceIp.setVisibility(View.VISIBLE);
				holder.connectType.setVisibility(View.VISIBLE);
			} else if ("gray".equalsIgnoreCase(info.getTag())) {
				holder.needAllow.setVisibility(View.VISIBLE);
				holder.deviceIp.setVisibility(View.VISIBLE);
				holder.connectType.setVisibility(View.VISIBLE);
			}
		}
		operationAreaClick(holder, info);
		viewClick(view, info);
		return view;
	}

	private void viewClick(View view, final DeviceInfo info) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("black".equalsIgnoreCase(info.getTag())) {
					jumpToBlackDeviceDetail(info);
				} else {
					jumpToDeviceDetail(info);
				}
			}
		});
	}

	private void jumpToBlackDeviceDetail(DeviceInfo info) {
		Intent intent = new Intent(context, BlackDeviceDetailActivity_.class);
		intent.putExtra("device", info);
		((ConnectedDevicesActivity) context).startActivityForResult(intent, 10002);
	}

	private void jumpToDeviceDetail(DeviceInfo info) {
		Intent intent = new Intent(context, DeviceDetailActivity_.class);
		intent.putExtra("device", info);
		((ConnectedDevicesActivity) context).startActivityForResult(intent, 10001);
	}

	/**
	 * The action is chosen from which control getView made visible; the tag branches are
	 * exclusive, so at most one fires, and a row with no control, such as the current device, does
	 * nothing.
	 */
	private void operationAreaClick(final ViewHolder holder, final DeviceInfo info) {
		holder.operationArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.btnAddToBlack.getVisibility() == View.VISIBLE) {
					LogUtil.debug(TAG, "do add to black");
					showAddToBlackDialog(info);
				}
				if (holder.btnRemoveFromBlack.getVisibility() == View.VISIBLE) {
					LogUtil.debug(TAG, "do remove from black");
					removeFromBlacks(info);
				}
				if (holder.needAllow.getVisibility() == View.VISIBLE
						|| holder.needCheck.getVisibility() == View.VISIBLE) {
					jumpToDeviceDetail(info);
				}
			}
		});
	}

	/**
	 * Sends only the MAC under the key "mac" and runs without a confirmation dialog, unlike adding
	 * to the blacklist.
	 */
	private void removeFromBlacks(DeviceInfo info) {
		MatrixRemoveFromBlackTask task = new MatrixRemoveFromBlackTask(context);
		Map<String, Object> post = new HashMap<String, Object>();
		post.put("mac", info.getDeviceMac());
		task.setPost(post);
		task.execute();
	}

	/**
	 * Adding needs confirmation: button 1 only dismisses, button 2 dismisses and then posts the
	 * device MAC to MatrixAddToBlackTask.
	 */
	protected void showAddToBlackDialog(final DeviceInfo info) {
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
		// The window animation is set before the dialog is shown through CommonUtil.showTopDialog.
		dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
		CommonUtil.showTopDialog(context, dialog, true);
	}

	private void resetOperationArea(ViewHolder holder) {
		holder.btnAddToBlack.setVisibility(View.GONE);
		holder.btnRemoveFromBlack.setVisibility(View.GONE);
		holder.needAllow.setVisibility(View.GONE);
		holder.needCheck.setVisibility(View.GONE);
	}

	/**
	 * Maps connect type 1, 2 and 3 to the wired, 2.4G and 5G icons; any other value returns 0,
	 * which setImageResource treats as no image.
	 */
	private int getConnectType(DeviceInfo info) {
		int res = 0;
		switch (info.getConnectType()) {
		case 1: // 有线
			res = R.mipmap.connection_lan;
			break;
		case 2:// 2.4g
			res = R.mipmap.connection_2g;
			break;
		case 3: // 5g
			res = R.mipmap.connection_5g;
			break;
		default:
			break;
		}
		return res;
	}

	/**
	 * Checks run in order, so a wired device (type 1) always shows the PC icon even when its
	 * vendor is Apple. The vendor match ignores case, but the name must contain lowercase
	 * "android", so "Android-phone" falls through to the unknown icon.
	 */
	private int getDeviceType(DeviceInfo info) {
		if (info.getConnectType() == 1) {
			return R.mipmap.device_type_pc;
		} else if (!TextUtils.isEmpty(info.getVendor()) && info.getVendor().equalsIgnoreCase("Apple")) {
			return R.mipmap.device_type_ios;
		} else if (!TextUtils.isEmpty(info.getDeviceName()) && info.getDeviceName().indexOf("android") >= 0) {
			return R.mipmap.device_type_android;
		}
		return R.mipmap.device_type_unknown;
	}

	/**
	 * Holds the views found once per inflated row; the operation controls are shown or hidden on
	 * each bind.
	 */
	static class ViewHolder {
		private ImageView deviceType;
		private TextView deviceName;
		private ImageView connectType;
		private TextView currentDevice;
		private TextView deviceIp;// ip地址 或 描述

		private LinearLayout operationArea;
		private ImageView btnAddToBlack;// 加入黑名单
		private ImageView btnRemoveFromBlack;// 从黑名单中删除
		private RelativeLayout needAllow;// 未授权提示
		private RelativeLayout needCheck;// 未验证
	}
}
