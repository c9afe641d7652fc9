package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.zenlavex.lib.wiwo.bo.Timing;
import com.zenlavex.lib.wiwo.util.WeekUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a smart socket's timers: time and on/off command, then the timer's name and its repeat
 * days or, for a one-time timer, its date.
 */
public class ZenlavexTimerAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty so getCount works before setTimeList is called; setTimeList must not be given
	 * null.
	 */
	private List<Timing> timeList = new ArrayList<Timing>();

	public ZenlavexTimerAdapter(Context context) {
		this.context = context;
	}

	public void setTimeList(List<Timing> timeList) {
		// Kept by reference; call notifyDataSetChanged after replacing or changing the list.
		this.timeList = timeList;
	}

	@Override
	public int getCount() {
		return timeList.size();
	}

	@Override
	public Object getItem(int position) {
		return timeList.get(position);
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
			view = LayoutInflater.from(context).inflate(R.layout.adapter_timer_item, null);
			holder.time = (TextView) view.findViewById(R.id.timer_time);
			holder.repeat = (TextView) view.findViewById(R.id.timer_repeat);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Timing timing = timeList.get(position);
		// TimingManage stores the command as "1" for on and "0" for off.
		holder.time.setText(String.format("%02d:%02d  %s", timing.getHour(), timing.getMinute(),
				"1".equals(timing.getCommand()) ? "开启" : "关闭"));
		// A null name becomes empty so the row never shows "null"; trim then drops the two leading
		// spaces, e.g. name "" and repeat "X" give "  X", shown as "X".
		String name = timing.getName() == null ? "" : timing.getName();
		holder.repeat.setText(String.format("%s  %s", name, repeatText(timing)).trim());
		return view;
	}

	/**
	 * The repeat days, or the date of a one-time timer (no day bit set).
	 */
	private String repeatText(Timing timing) {
		String days = WeekUtil.getWeek(context, timing.getWeek());
		if (TextUtils.isEmpty(days)) {
			// Month and day are padded to two digits, e.g. month 3, day 7 give "-03-07"; the year
			// is shown as stored.
			return String.format("%d-%02d-%02d", timing.getYear(), timing.getMonth(), timing.getDay());
		}
		// Trimmed so stray spaces from WeekUtil do not shift the row text.
		return days.trim();
	}

	static class ViewHolder {
		TextView time;
		TextView repeat;
	}
}
