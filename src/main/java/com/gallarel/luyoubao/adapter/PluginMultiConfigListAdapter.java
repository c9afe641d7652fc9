/*
 * Lists a plugin's config names, each bound to config_name in a row of plugin_multi_config_item. A
 * ViewHolder kept as the recycled row's tag means the TextView is looked up only once per inflated
 * row.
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
 * Rows of a plugin's config instance names; getItem gives the name, which the list's item click
 * receives.
 */
public class PluginMultiConfigListAdapter extends BaseAdapter {

	private Context context;
	private List<String> keys;

	public PluginMultiConfigListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Takes the list by reference; call notifyDataSetChanged afterwards so an attached list
	 * redraws with the new names.
	 */
	public void setKeys(List<String> keys) {
		this.keys = keys;
	}

	@Override
	public int getCount() {
		// keys starts out null, so setKeys must be called before the list first asks for its
		// count.
		return keys.size();
	}

	@Override
	public String getItem(int position) {
		return keys.get(position);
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
			view = LayoutInflater.from(context).inflate(R.layout.plugin_multi_config_item, null);
			holder.configName = (TextView) view.findViewById(R.id.config_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.configName.setText(keys.get(position));
		return view;
	}

	static class ViewHolder {
		TextView configName;
	}
}
