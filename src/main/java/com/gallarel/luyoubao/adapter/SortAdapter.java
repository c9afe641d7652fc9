/*
 * Feeds a sectioned list in which dataList mixes String section headers with RouterInfo entries,
 * and groupKeys names the headers. Header rows are disabled by matching each item's toString
 * against groupKeys. getView picks a layout by item type. It recognises a reusable view by its
 * root class, a TextView for headers and a LinearLayout for router rows, and otherwise inflates a
 * new one. Router rows show a logo, a name, an online or offline state, and a Wi-Fi type when the
 * router has a 5G MAC.
 */
package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.enumeration.RouterType;
import com.gallarel.luyoubao.model.RouterInfo;
import com.gallarel.luyoubao.util.CommonUtil;

import java.util.List;

/**
 * @Description: 适配器
 */
public class SortAdapter extends BaseAdapter {
    private Context context;
    private List<String> groupKeys;
    private List<Object> dataList;

    /**
     * Both lists are kept by reference. Changes the caller makes to them show up after the next
     * notifyDataSetChanged.
     */
    public SortAdapter(Context context, List<String> list, List<Object> dataList) {
        this.context = context;
        this.groupKeys = list;
        this.dataList = dataList;
    }

    public List<String> getGroupKeys() {
        return groupKeys;
    }

    /**
     * Neither setter notifies the list, so the caller must call notifyDataSetChanged after
     * replacing data.
     */
    public void setGroupKeys(List<String> groupKeys) {
        this.groupKeys = groupKeys;
    }

    public List<Object> getDataList() {
        return dataList;
    }

    public void setDataList(List<Object> dataList) {
        this.dataList = dataList;
    }

    public int getCount() {
        return dataList.size();
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items shift.
        return position;
    }

    public boolean isEnabled(int position) {
        // An item whose toString appears in groupKeys cannot be clicked. For example, the header
        // "Online" returns false when groupKeys contains "Online". A RouterInfo whose toString
        // matched a key would be disabled too.
        return groupKeys.contains(getItem(position).toString()) ? false : super.isEnabled(position);
    }

    public View getView(int position, View view, ViewGroup parent) {
        // Items that are neither String nor RouterInfo fall through both branches, and the
        // incoming view, possibly null, is returned untouched.
        if (getItem(position) instanceof String) {
            TagViewHolder holder = null;
            // A non-TextView root here means the recycled view was built for a router row, so a
            // header layout is inflated again.
            if (view != null && view instanceof TextView) {
                // Header holders are stored with setTag when inflated, so they can be reused here.
                holder = (TagViewHolder) view.getTag();
            } else {
                holder = new TagViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.device_list_item_tag, null);
                holder.tag = (TextView) view.findViewById(R.id.tag);
                view.setTag(holder);
            }
            holder.tag.setText(getItem(position).toString() == null ? "" : getItem(position).toString());
            // Only the header equal to the online section title is drawn in blue. Every other
            // header is gray.
            if (context.getResources().getString(R.string.section_title_online).equals(getItem(position).toString())) {
                holder.tag.setTextColor(context.getResources().getColor(R.color.common_blude));
            } else {
                holder.tag.setTextColor(context.getResources().getColor(R.color.common_gray));
            }
        } else if (getItem(position) instanceof RouterInfo) {
            ViewHolder holder;
            // A recycled view whose root is not a LinearLayout came from a header row, so a new
            // router row is inflated.
            if (view != null && view instanceof LinearLayout) {
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item, null);
                holder.deviceName = (TextView) view.findViewById(R.id.title);
                holder.logo = (ImageView) view.findViewById(R.id.router_logo);
                holder.deviceState = (TextView) view.findViewById(R.id.device_state);
                holder.wifiType = (TextView) view.findViewById(R.id.device_wifi_type);
                view.setTag(holder);
            }
            RouterInfo mContent = (RouterInfo) getItem(position);
            // 判断路由器类型
            if (mContent.getRouterType() != null
                    && (mContent.getRouterType().equals(RouterType.TYPE_MATRIX.toString()))) {
                holder.logo.setImageResource(mContent.getState() == 1 ? R.drawable.router_online
                        : R.drawable.router_offline);
            } else {
                holder.logo.setImageResource(R.drawable.router_offline);
            }
            if (mContent != null) {
                String title;
                // An empty or null nickname falls back to the SSID.
                if (TextUtils.isEmpty(mContent.getNickname())) {
                    title = mContent.getSsid();
                } else {
                    title = mContent.getNickname();
                }
                // state 0 is offline, 1 is online
                if (mContent.getState() == 0) {
                    holder.wifiType.setVisibility(View.GONE);
                    holder.deviceName.setTextColor(0xff9c9c9c);
                    holder.deviceState.setText(context.getResources().getString(R.string.state_device_offline));
                    holder.deviceState.setTextColor(context.getResources().getColor(R.color.common_gray));
                } else if (mContent.getState() == 1) {
                    // The Wi-Fi type label appears only for online routers with a non-empty 5G
                    // MAC, and its text comes from CommonUtil.currentWifiType.
                    if (!TextUtils.isEmpty(mContent.getMac5g())) {
                        holder.wifiType.setVisibility(View.VISIBLE);
                        holder.wifiType.setText(CommonUtil.currentWifiType(context));
                    } else {
                        holder.wifiType.setVisibility(View.GONE);
                    }
                    holder.deviceName.setTextColor(Color.BLACK);
                    holder.deviceState.setText(context.getResources()
                            .getString(R.string.state_device_online));
                    holder.deviceState.setTextColor(context.getResources().getColor(R.color.common_blude));
                }
                holder.deviceName.setText(title);
            }
        }
        return view;
    }

    class ViewHolder {
        TextView deviceName;
        ImageView logo;
        TextView deviceState;
        TextView wifiType;
    }

    class TagViewHolder {
        TextView tag;
    }
}
