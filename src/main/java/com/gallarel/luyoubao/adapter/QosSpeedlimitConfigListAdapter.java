/*
 * Feeds a list view with per-device speed-limit rows, each showing a device icon, the device name,
 * and upload and download limits from a QosSpeedlimitConfigInfo. The caller supplies the list
 * through setConfigList. getView reuses recycled rows through a ViewHolder kept in the view's tag,
 * so the four findViewById lookups run only when a row is first inflated. getDeviceType picks the
 * icon from connection type, vendor and device name.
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
import com.gallarel.luyoubao.model.QosSpeedlimitConfigInfo;
import com.gallarel.luyoubao.util.CommonUtil;

import java.util.List;

public class QosSpeedlimitConfigListAdapter extends BaseAdapter {
	private Context context;
	private List<QosSpeedlimitConfigInfo> configList;
	
	/**
	 * Stores the caller's list by reference and does not notify the view. getCount and getItem
	 * read it directly, so it must be set before the adapter is attached to a list.
	 */
	public void setConfigList(List<QosSpeedlimitConfigInfo> configList) {
		this.configList = configList;
	}

	public QosSpeedlimitConfigListAdapter(Context context) {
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
			convertView = inflater.inflate(R.layout.qos_speedlimit_config_item, null);
			
			holder.deviceType = (ImageView) convertView.findViewById(R.id.device_type_logo);
			holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			holder.configUp = (TextView) convertView.findViewById(R.id.speedlimit_up);
			holder.configDown = (TextView) convertView.findViewById(R.id.speedlimit_down);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		QosSpeedlimitConfigInfo configInfo = configList.get(position);
		holder.deviceType.setImageResource(getDeviceType(configInfo));
		holder.deviceName.setText(configInfo.getName());
		// A limit of 0 selects the no-limit string. Any other value is formatted by CommonUtil and
		// substituted into the upload format string; the download line below works the same way.
		holder.configUp.setText(configInfo.getUp() == 0 ? context.getResources().getString(R.string.upload_none_speedlimit) : String.format(context.getResources().getString(R.string.upload_speedlimit), CommonUtil.formatSizeUnitSmallBForSpeedlimit(configInfo.getUp())));
		holder.configDown.setText(configInfo.getDown() == 0 ? context.getResources().getString(R.string.download_none_speedlimit) : String.format(context.getResources().getString(R.string.download_speedlimit), CommonUtil.formatSizeUnitSmallBForSpeedlimit(configInfo.getDown())));
		
		return convertView;
	}
	
	/**
	 * Connection type 1 always gives the PC icon. Otherwise an "Apple" vendor in any case gives
	 * the iOS icon, and then a device name containing lowercase "android" gives the Android icon.
	 * The name check is case-sensitive, so a device named "Android-Tab" falls through to the
	 * unknown icon.
	 */
	private int getDeviceType(QosSpeedlimitConfigInfo configInfo) {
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
		TextView configUp;
		TextView configDown;
	}
}
