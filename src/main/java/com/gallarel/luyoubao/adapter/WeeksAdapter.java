/*
 * Shows week-day labels with a check mark that each tap toggles by position. Checked positions are
 * kept in a map. getWeeks turns them into 1-based day numbers. setWeekList must be called before
 * the list is shown.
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
import com.gallarel.luyoubao.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class WeeksAdapter extends BaseAdapter {
    private static final String TAG = "SmartDevicesAdapter";
    private Context context;
    private String[] weekList;
    /**
     * Used as a set of checked positions, where the key and the value are both the position.
     */
    private Map<Integer, Integer> checkPositions = new HashMap<>();

    public WeeksAdapter(Context context) {
        this.context = context;
    }

    public void setWeekList(String[] weekList) {
        this.weekList = weekList;
    }

    @Override
    public int getCount() {
        return weekList.length;
    }

    @Override
    public Object getItem(int i) {
        return weekList[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * A second call for the same position unchecks it. Every call redraws the list so the check
     * marks follow.
     */
    public void checkPosition(int position) {
        if (checkPositions.containsKey(position)) {
            checkPositions.remove(position);
        } else {
            checkPositions.put(position, position);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds one to each checked position. For example, checked positions 0 and 4 give {1, 5}. Order
     * follows the map's iteration order, and no checks give an empty array.
     */
    public int[] getWeeks() {
        LogUtil.debug(TAG, "getWeeks()-checkPositions:" + checkPositions);

        int[] weeksArr = new int[checkPositions.size()];
        int i = 0;

        for (int week : checkPositions.values()) {
            weeksArr[i++] = week + 1;
        }
        return weeksArr;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.week_item, null);
            holder.weekItem = (TextView) view.findViewById(R.id.week_item);
            holder.weekState = (ImageView) view.findViewById(R.id.item_checked);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.weekItem.setText(weekList[i]);
        // The mark is set in both branches, so a recycled row never keeps another position's
        // check.
        if (checkPositions.containsKey(i)) {
            holder.weekState.setVisibility(View.VISIBLE);
        } else {
            holder.weekState.setVisibility(View.GONE);
        }
        return view;
    }

    static class ViewHolder {
        TextView weekItem;
        ImageView weekState;
    }

}
