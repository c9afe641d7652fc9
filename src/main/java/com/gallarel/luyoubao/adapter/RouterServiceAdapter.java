/*
 * Fills one list row per router-service pairing, and looks up the router, the service and the
 * newest message in the database each time a row is bound. The row shows the shortened service
 * name, an icon, the router name behind an online or offline label, the latest message preview and
 * time, and a background chosen by the pairing's state. Inflated rows are reused through a
 * ViewHolder kept as the view's tag. Any exception while filling a row is logged, and the view is
 * returned as it stands.
 */
package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.db.MogubaoDb;
import com.gallarel.luyoubao.db.RouterInfoTable;
import com.gallarel.luyoubao.db.ServiceMessageTable;
import com.gallarel.luyoubao.db.ServiceTable;
import com.gallarel.luyoubao.model.RouterInfo;
import com.gallarel.luyoubao.model.RouterService;
import com.gallarel.luyoubao.model.Service;
import com.gallarel.luyoubao.model.ServiceMessage;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.util.List;

public class RouterServiceAdapter extends BaseAdapter {
	private static final String TAG = "RouterServiceAdapter";
	private Context context;
	private List<RouterService> rsList;
	private MogubaoDb db;

	public RouterServiceAdapter(Context context, List<RouterService> rsList) {
		// The database handle is taken once here, and every row lookup in getView goes through it.
		db = MogubaoDb.getInstance(context);
		this.context = context;
		this.rsList = rsList;
	}

	@Override
	public int getCount() {
		return rsList.size();
	}

	@Override
	public Object getItem(int index) {
		return rsList.get(index);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so the list cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int index, View v, ViewGroup arg2) {
		try {
			ViewHolder holder = null;
			if (null == v) {
				v = LayoutInflater.from(context).inflate(
						R.layout.service_item, null);
				holder = new ViewHolder();
				holder.itemIcon = (ImageView) v.findViewById(R.id.item_icon);
				holder.serviceItem = (TextView) v
						.findViewById(R.id.servie_item);
				holder.routerName = (TextView) v.findViewById(R.id.router_name);
				holder.serviceMessage = (TextView) v
						.findViewById(R.id.service_message);
				holder.lastModifyTime = (TextView) v
						.findViewById(R.id.last_modifiy_time);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Each bind runs these lookups again, so scrolling reads the database for every row
			// that comes into view.
			RouterService rs = rsList.get(index);
			// If either lookup returns null, the getters below throw. The catch block then logs
			// the error and leaves a recycled row showing its earlier contents.
			RouterInfo ri = RouterInfoTable.fetchDataById(db,
					rs.getRouterId());
			Service s = ServiceTable.fetchDataById(db, rs.getServiceId());
			String sName = s.getServiceName();
			String routerName = null;
			// The nickname is chosen whenever it is non-null, so an empty nickname is shown in
			// place of the SSID.
			routerName = ri.getNickname() != null ? ri.getNickname() : ri
					.getSsid();
			// state 0 means the router is offline
			boolean flag = ri.getState() == 0 ? true
					: false;

			// Offline rows get the offline label and a gray service name. Every other state value
			// is treated as online and gets black text.
			if (flag) {
				routerName = String
						.format("%s %s",
								context.getResources().getString(
										R.string.state_device_offline),
								routerName);
				holder.serviceItem.setTextColor(0xffaaaaaa);
			} else {
				routerName = String
						.format("%s %s",
								context.getResources()
										.getString(
												R.string.state_device_online_with_multimedia),
								routerName);
				holder.serviceItem.setTextColor(Color.BLACK);
			}
			// Names longer than 10 characters are cut to their first 9. For example, a
			// 12-character name shows 9 characters, while a 10-character name is shown whole.
			holder.serviceItem.setText(sName.length() > 10 ? sName.substring(0,
					9) : sName);
			holder.itemIcon.setImageDrawable(CommonUtil.getServiceIcon(context,
					s, ri));
			ServiceMessage sm = ServiceMessageTable.fetchLastModifiedData(
					db, rs.getRouterId(), rs.getServiceId());
			// The label is passed through Html.fromHtml, so any markup in the label string or in
			// the router name is rendered, not shown as text.
			holder.routerName.setText(Html.fromHtml(routerName));
			// A message counts only if its content is non-empty. An empty preview leaves
			// serviceMessage with whatever text the recycled view held.
			if (null != sm && !TextUtils.isEmpty(sm.getmContent())) {
				holder.lastModifyTime.setText(CommonUtil.formatTime(sm
						.getTime()));
				String tmp = sm.getPreviewContent();
				if (!TextUtils.isEmpty(tmp)) {
					holder.serviceMessage
							.setText(tmp.length() > 18 ? tmp
									.substring(0, 18) : tmp);
				}
			} else {
				holder.lastModifyTime.setText("");
				holder.serviceMessage.setText(context.getResources().getString(R.string.none_session_message));
			}
			// 判断会话置顶
			if (rs.getState() == 2) {
				LogUtil.debug(TAG, "会话置顶");
				v.setBackgroundResource(R.drawable.list_item_background_top);
			} else {
				LogUtil.debug(TAG, "正常会话");
				v.setBackgroundResource(R.drawable.list_item_background);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
		}

		return v;
	}

	static class ViewHolder {
		private ImageView itemIcon;
		private TextView serviceItem;
		private TextView serviceMessage;
		private TextView lastModifyTime;
		private TextView routerName;
	}

}
