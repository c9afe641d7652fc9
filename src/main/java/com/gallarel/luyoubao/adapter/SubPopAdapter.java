/*
 * Shows values of any type in rows of plugin_sub_pop_item, each as the text String.valueOf gives.
 * Rows are recycled through a ViewHolder tag.
 */
package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallarel.luyoubao.R;

import java.util.List;

/**
 * Rows of the values a plugin setting can take, shown as text.
 */
public class SubPopAdapter extends BaseAdapter {

	private Context context;
	private List<Object> itemList;

	public SubPopAdapter(Context context, List<Object> itemList) {
		this.context = context;
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw value, not its text, so a click handler keeps the original type.
		return itemList.get(position);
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
			view = LayoutInflater.from(context).inflate(R.layout.plugin_sub_pop_item, null);
			holder.subPopItem = (TextView) view.findViewById(R.id.sub_pop_item);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// String.valueOf turns a null item into the text "null" and an Integer 5 into "5", so no
		// item makes setText fail.
		holder.subPopItem.setText(String.valueOf(itemList.get(position)));
		return view;
	}

	static class ViewHolder {
		TextView subPopItem;
	}
}
