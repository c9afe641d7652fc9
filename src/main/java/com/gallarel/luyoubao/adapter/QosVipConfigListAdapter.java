/*
 * Feeds a list view with per-device priority rows and lets the user change a device's priority in
 * place. getView shows the icon, the name, a one-character level label for prio 1 to 3, and a
 * marker when the row's MAC matches the phone's current MAC. Tapping a row opens a CustomPopDialog
 * built from the vip_levels array. The picked entry updates the label, writes the new prio into
 * the row's QosVipConfigInfo, and hands it to updatePrio, which sends ip, mac and prio through a
 * MatrixQosVipSetPrioTask.
 */
package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.background.MatrixQosVipSetPrioTask;
import com.gallarel.luyoubao.model.QosVipConfigInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.widget.CustomPopDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QosVipConfigListAdapter extends BaseAdapter {
	private Context context;
	private List<QosVipConfigInfo> configList;
	
	public void setConfigList(List<QosVipConfigInfo> configList) {
		this.configList = configList;
	}

	public QosVipConfigListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return configList.size();
	}

	@Override
	public Object getItem(int position) {
		return configList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.qos_vip_config_item, null);
			
			holder.deviceType = (ImageView) convertView.findViewById(R.id.device_type_logo);
			holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			holder.currentLevel = (TextView) convertView.findViewById(R.id.current_vip_level);
			holder.currentDevice = (TextView) convertView.findViewById(R.id.is_current_device);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Hidden first because a recycled view may still show the marker from its previous row;
		// the real visibility is set after the click listener is bound.
		holder.currentDevice.setVisibility(View.GONE);
		
		// Final copy so the anonymous listeners below can reach this bind's holder.
		final ViewHolder tmpHolder = holder;
		
		final QosVipConfigInfo configInfo = configList.get(position);
		
		holder.deviceType.setImageResource(getDeviceType(configInfo));
		holder.deviceName.setText(configInfo.getName());
		
		// Prio 1, 2 and 3 map to the labels high, medium and low. Any other value leaves the label
		// text as it was.
		switch (configInfo.getPrio()) {
		case 1:
			holder.currentLevel.setText("高");
			break;
		case 2:
			holder.currentLevel.setText("中");
			break;
		case 3:
			holder.currentLevel.setText("低");
			break;
		default:
			break;
		}
		
		// The listener is replaced on every bind, so a recycled view always acts on the configInfo
		// of the position it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomPopDialog dialog = (CustomPopDialog) CommonUtil.showCustomPopDialog(context, R.array.vip_levels);
				
				dialog.setOnCustomPopDialogListItemClick(new CustomPopDialog.OnCustomPopDialogListItemClickListener() {
					
					@Override
					public void onCustomPopDialogListItemClick(String text, int index) {
						tmpHolder.currentLevel.setText(text);
						
						// Dialog index 0, 1 and 2 become prio 1, 2 and 3, so the vip_levels
						// entries must follow that order. configInfo is changed in place, which
						// lets the list keep the new prio when rows are redrawn.
						switch (index) {
						case 0:
							configInfo.setPrio(1);
							updatePrio(configInfo);
							break;
						case 1:
							configInfo.setPrio(2);
							updatePrio(configInfo);
							break;
						case 2:
							configInfo.setPrio(3);
							updatePrio(configInfo);
							break;
						default:
							break;
						}
					}
				});
			}
		});
		
		holder.currentDevice.setVisibility(CommonUtil.getCurrentMac(context).equalsIgnoreCase(configInfo.getMac()) ? View.VISIBLE : View.GONE);
		
		return convertView;
	}
	
	/**
	 * Packs the row's ip, mac and prio as POST parameters and starts the task. The label has
	 * already changed before this runs, whatever the task's outcome.
	 */
	private void updatePrio(QosVipConfigInfo configInfo) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("ip", configInfo.getIp());
		param.put("mac", configInfo.getMac());
		param.put("prio", configInfo.getPrio());
		
		MatrixQosVipSetPrioTask task = new MatrixQosVipSetPrioTask(context);
		task.setPost(param);
		task.execute();
	}
	
	private int getDeviceType(QosVipConfigInfo configInfo) {
		if (configInfo.getConnectType() == 1) {
			return R.mipmap.device_type_pc;
		} else {
			if (!TextUtils.isEmpty(configInfo.getVendor()) && configInfo.getVendor().equalsIgnoreCase("Apple")) {
				return R.mipmap.device_type_ios;
			} else if (!TextUtils.isEmpty(configInfo.getDeviceName()) && configInfo.getDeviceName().indexOf("android") >= 0) {
				return R.mipmap.device_type_android;
			} else {
				return R.mipmap.device_type_unknown;
			}
		}
	}

	static class ViewHolder {
		ImageView deviceType;
		TextView deviceName;
		TextView currentLevel;
		TextView currentDevice;
	}
}
