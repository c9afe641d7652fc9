/*
 * Feeds a ListView from a list of DeviceInfo given at construction. getView recycles rows through
 * a ViewHolder kept as the row's tag, so the name and MAC TextViews are looked up once per
 * inflated row and then rebound to the device at each position. The list is held by reference, so
 * changes made to it show after notifyDataSetChanged.
 */
package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.model.DeviceInfo;

import java.util.List;

/**
 * Rows of blacklisted devices with name and MAC; the list's item click opens the device.
 */
public class DeviceBlackListAdapter extends BaseAdapter {

	private Context context;
	private List<DeviceInfo> blackList;

	public DeviceBlackListAdapter(Context context, List<DeviceInfo> blackList) {
		this.context = context;
		this.blackList = blackList;
	}

	@Override
	public int getCount() {
		// The list given to the constructor must not be null; an empty list gives no rows.
		return blackList.size();
	}

	@Override
	public Object getItem(int position) {
		return blackList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.adapter_black_device_item, null);
			holder.deviceName = (TextView) view.findViewById(R.id.device_name);
			holder.deviceMac = (TextView) view.findViewById(R.id.device_mac);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		DeviceInfo di = blackList.get(position);
		holder.deviceName.setText(di.getNickname());
		holder.deviceMac.setText(di.getDeviceMac());
		return view;
	}

	static class ViewHolder {
		TextView deviceName;
		TextView deviceMac;
	}
}
