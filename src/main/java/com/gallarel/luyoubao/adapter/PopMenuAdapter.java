/*
 * Binds each MenuItemDataItem of a list given at construction to one row of
 * bottom_action_pop_item, showing only its text. getItem hands back the whole item, so a click
 * handler gets the item and not just its text.
 */
package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.model.MenuItemDataItem;

import java.util.List;

/**
 * Rows of a plugin menu's sub-items, each showing the item's text.
 */
public class PopMenuAdapter extends BaseAdapter {

	private Context context;
	private List<MenuItemDataItem> itemList;

	public PopMenuAdapter(Context context, List<MenuItemDataItem> itemList) {
		this.context = context;
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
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
			view = LayoutInflater.from(context).inflate(R.layout.bottom_action_pop_item, null);
			holder.action = (TextView) view.findViewById(R.id.action);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Row views are reused, so the text is set on every call, whether the row is new or
		// recycled.
		holder.action.setText(itemList.get(position).getText());
		return view;
	}

	static class ViewHolder {
		TextView action;
	}
}
