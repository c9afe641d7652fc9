/*
 * Feeds a list view with the user's routers, showing an online dot and the nickname for each row,
 * and marks the row at currentIndex as selected. The caller sets both the router list and the
 * selected index. Neither setter notifies the view, so the caller triggers the redraw.
 */
package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.model.ModouRouter;

import java.util.List;

public class RouterListAdapter extends BaseAdapter {
	
	private Context context;
	private List<ModouRouter> routers;
	/**
	 * Defaults to 0, so the first row is marked until setCurrentIndex is called.
	 */
	private int currentIndex;
	
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public RouterListAdapter(Context context) {
		this.context = context;
	}

	public void setRouters(List<ModouRouter> routers) {
		this.routers = routers;
	}

	@Override
	public int getCount() {
		return routers.size();
	}

	@Override
	public Object getItem(int position) {
		return routers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.router_item, null);
			
			holder.contentBody = (LinearLayout) convertView.findViewById(R.id.content_body);
			holder.state = convertView.findViewById(R.id.router_online_state);
			holder.name = (TextView) convertView.findViewById(R.id.router_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ModouRouter router = routers.get(position);
		
		// State 1 gives a green dot; every other state value gives gray.
		holder.state.setBackgroundResource(router.getState() == 1 ? R.drawable.green_dot : R.drawable.gray_dot);
		holder.name.setText(router.getNickname());
		
		// Only the current row gets the fixed selected background. Every other row is reset to
		// router_item_selector, which also clears the mark from a recycled view that was
		// previously selected.
		if (position == currentIndex) {
			holder.contentBody.setBackgroundResource(R.drawable.router_item_selected);
		} else {
			holder.contentBody.setBackgroundResource(R.drawable.router_item_selector);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		private LinearLayout contentBody;
		private View state;
		private TextView name;
	}
}
