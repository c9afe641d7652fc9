/*
 * Renders a device list in which dataList mixes String group keys, shown as section headers, with
 * DeviceInfo entries shown as rows. isEnabled makes header positions unclickable by checking
 * groupKeys. Devices with connectType 0 get a gray row whose allow and deny buttons post the MAC
 * to a white-list or black-list task. Other devices get an online row with a connection icon,
 * vendor, a marker for this phone's own MAC, and a tap that opens DeviceDetailDialog. All four
 * lists must be set before the list is drawn, and header texts use the sizes of grayList and
 * onlineList.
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
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.task.matrix.MatrixAddToBlackTask;
import com.gallarel.luyoubao.task.matrix.MatrixAddToWhiteTask;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.widget.DeviceDetailDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceManagementAdapter extends BaseAdapter {

    private static final String TAG = "DeviceManagementAdapter";
    private List<Object> dataList;
    private Context context;
    private List<DeviceInfo> onlineList;
    private List<DeviceInfo> grayList;

    /**
     * Keys that mark header entries in dataList. Any item equal to one of them is reported as
     * disabled.
     */
    private List<String> groupKeys;

    public void setGroupKeys(List<String> groupKeys) {
        this.groupKeys = groupKeys;
    }

    public void setDataList(List<Object> dataList) {
        this.dataList = dataList;
    }

    public void setOnlineList(List<DeviceInfo> onlineList) {
        this.onlineList = onlineList;
    }

    public void setGrayList(List<DeviceInfo> grayList) {
        this.grayList = grayList;
    }

    public DeviceManagementAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // contains() uses equals, so a DeviceInfo row is disabled only if it equals one of the
        // keys.
        if (groupKeys.contains(getItem(position))) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A header is inflated fresh on every call and carries no tag. A header for an empty list,
        // or a key other than "gray" or "online", leaves the passed view untouched and returns it.
        if (getItem(i) instanceof String) {
            if ((getItem(i).toString().equals("gray") && grayList.size() > 0)) {
                view = LayoutInflater.from(context).inflate(R.layout.device_managment_item_gray_tag, null);
                TextView grayTip = (TextView) view.findViewById(R.id.gray_tip);
                TextView btnAllowAll = (TextView) view.findViewById(R.id.btn_gray_allow);
                grayTip.setText(String.format(context.getResources().getString(R.string.gray_tip), grayList.size()));
                btnAllowAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The allow-all button only writes a debug log.
                        LogUtil.debug(TAG, "allow all gray");
                    }
                });
            } else if ((getItem(i).toString().equals("online") && onlineList.size() > 0)) {
                view = LayoutInflater.from(context).inflate(R.layout.device_managment_item_online_tag, null);
                TextView onlineTip = (TextView) view.findViewById(R.id.online_tip);
                onlineTip.setText(String.format(context.getResources().getString(R.string.online_tip), onlineList.size()));
            }
        } else if (getItem(i) instanceof DeviceInfo) {
            final DeviceInfo di = (DeviceInfo) getItem(i);
            // connectType 0 selects the gray layout. Every other value uses the online layout.
            if (di.getConnectType() == 0) {
                GrayViewHolder grayHolder;
                // Reuses the view only when its tag is a GrayViewHolder. A header view, which has
                // no tag, or an online row always triggers a fresh inflate.
                if ((view == null || view.getTag() == null) || (view.getTag() != null && !(view.getTag() instanceof GrayViewHolder))) {
                    grayHolder = new GrayViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.device_managment_item_gray, null);
                    grayHolder.hostname = (TextView) view.findViewById(R.id.host_name);
                    grayHolder.btnAllow = (TextView) view.findViewById(R.id.btn_allow);
                    grayHolder.btnDeny = (TextView) view.findViewById(R.id.btn_deny);
                    view.setTag(grayHolder);
                } else {
                    grayHolder = (GrayViewHolder) view.getTag();
                }

                grayHolder.hostname.setText(di.getNickname());

                // Listeners are reattached on every bind, so a recycled row acts on the current
                // DeviceInfo.
                grayHolder.btnAllow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.debug(TAG, "btnAllow clicked");
                        MatrixAddToWhiteTask task = new MatrixAddToWhiteTask(context);
                        Map<String, Object> post = new HashMap<String, Object>();
                        post.put("mac", di.getDeviceMac());
                        task.setPost(post);
                        task.execute();
                    }
                });

                grayHolder.btnDeny.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.debug(TAG, "btnDeny clicked");
                        MatrixAddToBlackTask task = new MatrixAddToBlackTask(context);
                        Map<String, Object> post = new HashMap<String, Object>();
                        post.put("mac", di.getDeviceMac());
                        task.setPost(post);
                        task.execute();
                    }
                });
            } else {

                OnlineViewHolder onlineHolder;
                if ((view == null || view.getTag() == null) || (view.getTag() != null && !(view.getTag() instanceof OnlineViewHolder))) {
                    onlineHolder = new OnlineViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.device_managment_item_online, null);

                    onlineHolder.connectTypeLogo = (ImageView) view.findViewById(R.id.connect_type_logo);
                    onlineHolder.hostname = (TextView) view.findViewById(R.id.device_host_name);
                    onlineHolder.vendor = (TextView) view.findViewById(R.id.device_vendor);
                    onlineHolder.isMyself = (TextView) view.findViewById(R.id.is_myself);
                    view.setTag(onlineHolder);

                } else {
                    onlineHolder = (OnlineViewHolder) view.getTag();
                }
                // 1 selects the LAN icon, 2 the Wi-Fi icon and 3 the 5G Wi-Fi icon. Any other
                // value leaves whatever logo the recycled view already held.
                switch (di.getConnectType()) {
                    case 1:
                        onlineHolder.connectTypeLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.devices_list_lan_icon));
                        break;
                    case 2:
                        onlineHolder.connectTypeLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.devices_list_wifi_icon));
                        break;
                    case 3:
                        onlineHolder.connectTypeLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.devices_list_wifi_5g_icon));
                        break;
                }
                onlineHolder.hostname.setText(di.getNickname());
                onlineHolder.vendor.setText(di.getCnName());
                // Compares this phone's MAC with the device MAC, ignoring case, so the "myself"
                // label appears only on the phone's own entry.
                boolean isCurrentDevice = CommonUtil.getCurrentMac(context).equalsIgnoreCase(di.getDeviceMac());
                onlineHolder.isMyself.setVisibility(isCurrentDevice ? View.VISIBLE : View.GONE);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.debug(TAG, "online item clicked");
                        // Opens a detail dialog for the tapped device. The window animation is set
                        // after show() here.
                        DeviceDetailDialog dialog = new DeviceDetailDialog(context, R.style.CustomDialog);
                        dialog.setDi(di);
                        dialog.show();
                        dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
                        CommonUtil.setDialogAttribute(context, dialog);
                    }
                });
            }
        }
        return view;
    }

    /**
     * Holds the views of an online row. The holder's type is what getView checks to decide whether
     * a view can be reused.
     */
    static class OnlineViewHolder {
        private ImageView connectTypeLogo;
        private TextView hostname;
        private TextView vendor;
        private TextView isMyself;
    }

    static class GrayViewHolder {
        private TextView hostname;
        private TextView btnAllow;
        private TextView btnDeny;
    }
}
