/*
 * Supplies list rows for scanned access points, one row per entry, each showing its SSID, a
 * signal-strength icon and a marker when its SSID matches the one from setCurrentAp. Rows are
 * recycled through a ViewHolder stored in the view's tag. Neither setter calls
 * notifyDataSetChanged, so refreshing the list after a change is up to the caller.
 */
package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.model.APSurvyItemInfo;
import com.gallarel.luyoubao.model.CurrentApClientInfo;

import java.util.ArrayList;
import java.util.List;

public class ApClientListAdapter extends BaseAdapter {

    private static final String TAG = "ApClientListAdapter";

    private List<APSurvyItemInfo> apList = new ArrayList<APSurvyItemInfo>();

    private Context context;

    private CurrentApClientInfo currentAp;

    public ApClientListAdapter(Context context) {
        this.context = context;
    }

    public void setCurrentAp(CurrentApClientInfo currentAp) {
        this.currentAp = currentAp;
    }

    public void setApList(List<APSurvyItemInfo> apList) {
        // Keeps the given list itself rather than a copy. A null list makes getCount return zero.
        this.apList = apList;
    }

    @Override
    public int getCount() {
        return apList == null ? 0: apList.size();
    }

    @Override
    public Object getItem(int i) {
        return apList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated and its child views are looked up only when there is no recycled view;
        // otherwise the holder cached in the view's tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ap_client_item, null);
            holder.isCurrentAp = (LinearLayout) convertView.findViewById(R.id.is_current_ap);
            holder.apSsid = (TextView) convertView.findViewById(R.id.ap_ssid);
            holder.apPowerLevel = (ImageView) convertView.findViewById(R.id.ap_power);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        APSurvyItemInfo item = apList.get(i);
        if(item != null){
            // The marker is reset to hidden on every bind, because a recycled row may still show
            // it from an earlier item. An empty current SSID matches nothing.
            holder.isCurrentAp.setVisibility(View.INVISIBLE);
            if(currentAp!=null && !TextUtils.isEmpty(currentAp.getSsid()) && currentAp.getSsid().equals(item.getSsid())){
                holder.isCurrentAp.setVisibility(View.VISIBLE);
            }
            holder.apSsid.setText(item.getSsid());
            // The signal text is parsed as an integer and sorted into bands: 0–49 weak, 50–74
            // medium, 75 and up strong. Example: 60 gives the medium icon. A negative value sets
            // no icon, so the row keeps whatever icon it had.
            int signalLevel = Integer.valueOf(item.getSignal());
            if(signalLevel>=0 && signalLevel<50){
                holder.apPowerLevel.setImageDrawable(context.getResources().getDrawable(R.mipmap.wifi_signal_weak));
            } else if(signalLevel>=50 && signalLevel<75){
                holder.apPowerLevel.setImageDrawable(context.getResources().getDrawable(R.mipmap.wifi_signal_medium));
            } else if(signalLevel>=75){
                holder.apPowerLevel.setImageDrawable(context.getResources().getDrawable(R.mipmap.wifi_signal_strong));
            }
        }
        return convertView;
    }


    /**
     * Caches a row's three child views so a recycled row needs no findViewById calls.
     */
    static class ViewHolder {
        LinearLayout isCurrentAp;
        TextView apSsid;
        ImageView apPowerLevel;
    }
}
