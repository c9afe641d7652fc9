/*
 * Lists offline plug-ins as rows with an icon and a name. Each name uses the display name when
 * present, otherwise the internal name. One plug-in, matched by an exact name literal, gets a
 * fixed offline drawable. All others get their icon from CommonUtil.getOfflinePlugIconSpecial.
 * piList must be set before the list asks for getCount.
 */
package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.model.PlugInInfo;
import com.gallarel.luyoubao.util.CommonUtil;

import java.util.List;

public class OfflinePlugInsAdapter extends BaseAdapter {

    private Context context;

    public List<PlugInInfo> getPiList() {
        return piList;
    }

    public void setPiList(List<PlugInInfo> piList) {
        this.piList = piList;
    }

    private List<PlugInInfo> piList;

    public OfflinePlugInsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return piList.size();
    }

    @Override
    public Object getItem(int i) {
        return piList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // A new row is inflated and its views are cached in the tag. A recycled row reuses the
        // holder, and both fields are rewritten below.
        if ((view == null)) {

            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.offline_plugin_item, null);

            viewHolder.pluginIcon = (ImageView) view.findViewById(R.id.plugin_icon);
            viewHolder.pluginName = (TextView) view.findViewById(R.id.plugin_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        PlugInInfo pi = piList.get(i);
        viewHolder.pluginName.setText(TextUtils.isEmpty(pi.getDisplay_name()) ? pi.getName() : pi.getDisplay_name());
        // Exact match on the internal name, not the display name. A null name would throw here.
        if (pi.getName().equals("\u9632\u8e6d\u7f51")) {
            viewHolder.pluginIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.router_blacklist_offline));
        } else {
            viewHolder.pluginIcon.setImageDrawable(CommonUtil.getOfflinePlugIconSpecial(context, pi));
        }
        return view;
    }

    static class ViewHolder {
        ImageView pluginIcon;
        TextView pluginName;
    }
}
