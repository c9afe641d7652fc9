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
 * Rows of sub-actions of a pop menu page; each item is the string resource id of the action.
 */
public class ActionMenusAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> actionsSet;

	public ActionMenusAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A null set (a page without sub-actions) shows no rows.
	 */
	public void setActionsSet(List<Integer> actionsSet) {
		this.actionsSet = actionsSet;
	}

	@Override
	public int getCount() {
		return actionsSet == null ? 0 : actionsSet.size();
	}

	@Override
	public Integer getItem(int position) {
		// Only asked for positions below getCount, which is 0 for a null set, so a null set is
		// never read here.
		return actionsSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; rows are told apart by position.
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
		// The item is a string resource id, looked up in the current resources each time the row
		// is bound.
		holder.contentItem.setText(context.getResources().getString(getItem(position)));
		return view;
	}

	static class ViewHolder {
		TextView contentItem;
	}
}
