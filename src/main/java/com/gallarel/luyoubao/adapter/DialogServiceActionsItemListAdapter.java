/*
 * Shows each string of a list given at construction as one row of dialog_custom_pop_list_item, the
 * same row layout ActionMenusAdapter uses. Recycled rows keep their TextView in a ViewHolder tag,
 * so getView only rebinds the text.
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
 * Rows of action names in the service actions dialog.
 */
public class DialogServiceActionsItemListAdapter extends BaseAdapter {

	private Context context;
	private List<String> dataList;

	public DialogServiceActionsItemListAdapter(Context context, List<String> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the String itself, so a click listener can cast the item back to the action
		// name.
		return dataList.get(position);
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
			view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_pop_list_item, null);
			holder.contentItem = (TextView) view.findViewById(R.id.content_item);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.contentItem.setText(dataList.get(position));
		return view;
	}

	static class ViewHolder {
		TextView contentItem;
	}
}
