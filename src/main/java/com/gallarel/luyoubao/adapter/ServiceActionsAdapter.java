/*
 * Fills one grid page from a list of ServiceAction given at construction. getView inflates
 * adapter_service_action_item once per new cell, caches the icon and label views in a ViewHolder
 * tag, and on every call rebinds them to the action at that position.
 */
package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.model.ServiceAction;

import java.util.List;

/**
 * Grid cells of one page of service actions: the action's icon (a drawable id) over its label.
 */
public class ServiceActionsAdapter extends BaseAdapter {

	private Context context;
	private List<ServiceAction> saList;

	public ServiceActionsAdapter(Context context, List<ServiceAction> saList) {
		this.context = context;
		this.saList = saList;
	}

	@Override
	public int getCount() {
		return saList.size();
	}

	@Override
	public Object getItem(int position) {
		return saList.get(position);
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
			view = LayoutInflater.from(context).inflate(R.layout.adapter_service_action_item, null);
			holder.actionIcon = (ImageView) view.findViewById(R.id.action_icon);
			holder.actionLabel = (TextView) view.findViewById(R.id.action_label);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ServiceAction sa = saList.get(position);
		// getActionIcon gives a drawable resource id, loaded with setImageResource. A recycled
		// cell gets both its icon and its label replaced, so nothing from the previous action is
		// left.
		holder.actionIcon.setImageResource(sa.getActionIcon());
		holder.actionLabel.setText(sa.getActionLabel());
		return view;
	}

	static class ViewHolder {
		ImageView actionIcon;
		TextView actionLabel;
	}
}
