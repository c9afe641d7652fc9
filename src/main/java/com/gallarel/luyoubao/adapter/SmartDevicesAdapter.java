/*
 * Shows smart devices as rows with an icon chosen by device type, a name that falls back to the
 * uid, and an on/off switch. The switch position is read from DeviceManage on each bind, not from
 * socketStatus. The two refresh methods only write socketStatus and redraw the list. Toggling a
 * switch calls updateSmartDeviceState on the context, so the adapter must be created with a
 * SmartDeivcesActivity. setDevList must be called before the list asks for its count.
 */
package com.gallarel.luyoubao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.SmartDeivcesActivity;
import com.gallarel.luyoubao.widget.SwitchView;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.model.DeviceManage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartDevicesAdapter extends BaseAdapter {
    private static final String TAG = "SmartDevicesAdapter";
    private Context context;
    private List<Device> devList;
    /**
     * Maps each device uid to its last known status value. Both refresh methods write it, and
     * nothing in this class reads it.
     */
    public Map<String, Integer> socketStatus = new HashMap<String, Integer>();

    public SmartDevicesAdapter(Context context) {
        this.context = context;
    }

    public void setDevList(List<Device> devList) {
        this.devList = devList;
    }

    @Override
    public int getCount() {
        // devList stays null until setDevList is called, so calling this earlier throws.
        return devList.size();
    }

    @Override
    public Object getItem(int i) {
        return devList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * 刷新设备列表
     */
    public void refresh() {
        // Copies each device's current value into socketStatus, replacing older entries with the
        // same uid, and then redraws every row.
        for (Device device : devList) {
            socketStatus.put(device.getUid(), device.getValue());
        }
        notifyDataSetChanged();
    }

    /**
     * 刷新指定设备的状态
     */
    public void refresh(String uid, int status) {
        // Updates one device without walking the list. For example, refresh("abc", 1) sets the
        // entry for "abc" to 1 and redraws.
        socketStatus.put(uid, status);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.smart_device_item, null);
            holder.deviceIcon = (ImageView) view.findViewById(R.id.device_icon);
            holder.deviceName = (TextView) view.findViewById(R.id.device_name);
            holder.deviceDesc = (TextView) view.findViewById(R.id.device_desc);
            holder.btnStateSwitch = (SwitchView) view.findViewById(R.id.btn_state_switch);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Device device = devList.get(i);
        int deviceType = device.getDeviceType();
        // Only types -1 and 255 choose an icon. Any other type keeps whatever icon the recycled
        // view last showed.
        if (deviceType == -1) {
            holder.deviceIcon.setImageResource(R.drawable.zenlavex_icon_socket);
        } else if (deviceType == 255) {
            holder.deviceIcon.setImageResource(R.drawable.zenlavex_icon_allone);
        }
        holder.deviceName.setText(TextUtils.isEmpty(device.getName()) ? device.getUid() : device.getName());
        // A new DeviceManage is built for every bind. The switch is on only when the reported
        // status equals 1.
        holder.btnStateSwitch.setChecked(new DeviceManage(context).getWifiSocketStatus(device.getUid()) == 1);
        // The listener is replaced on every bind, so a recycled switch always reports the device
        // now in that row. The activity receives the device, not the new isOn value.
        holder.btnStateSwitch.setStateChangeListener(new SwitchView.OnStateChangeListener() {
                                                         @Override
                                                         public void onStateChangeListener(boolean isOn) {
                                                             ((SmartDeivcesActivity) context).updateSmartDeviceState(device);
                                                         }

                                                         @Override
                                                         public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                                                         }
                                                     }

        );
        return view;
    }

    static class ViewHolder {
        SwitchView btnStateSwitch;
        ImageView deviceIcon;
        TextView deviceName;
        TextView deviceDesc;
    }

}
