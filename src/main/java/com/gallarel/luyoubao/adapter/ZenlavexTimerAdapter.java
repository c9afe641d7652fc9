package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.zenlavex.lib.wiwo.bo.Timing;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a smart socket's timers: time and on/off command, then the timer's name and its repeat
 * days or, for a one-time timer, its date.
 */
public class ZenlavexTimerAdapter extends BaseAdapter {

	private Context context;
	private List<Timing> timeList = new ArrayList<Timing>();
	private String[] weeks;

	public ZenlavexTimerAdapter(Context context) {
		this.context = context;
		this.weeks = context.getResources().getStringArray(R.array.week);
	}

	public void setTimeList(List<Timing> timeList) {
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
		String name = timing.getName() == null ? "" : timing.getName();
		holder.repeat.setText(String.format("%s  %s", name, repeatText(timing)).trim());
		return view;
	}

	/**
	 * Decodes the week byte written by WeekUtil.parseWeeks: day w (1 = Sunday, the first name of
	 * R.array.week) is bit 6 for w = 1 and bit w - 2 otherwise; bit 7 is always set. No day bit
	 * means a one-time timer.
	 */
	private String repeatText(Timing timing) {
		StringBuilder sb = new StringBuilder();
		for (int p = 0; p < weeks.length && p < 7; p++) {
			int mask = p == 0 ? 0x40 : 1 << (p - 1);
			if ((timing.getWeek() & mask) != 0) {
				sb.append(weeks[p]).append(" ");
			}
		}
		if (sb.length() == 0) {
			return String.format("%d-%02d-%02d", timing.getYear(), timing.getMonth(), timing.getDay());
		}
		return sb.toString().trim();
	}

	static class ViewHolder {
		TextView time;
		TextView repeat;
	}
}
