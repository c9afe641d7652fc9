/*
 * A dialog that lists the entries of a string-array resource and, when one is tapped, passes it to
 * whichever Wi-Fi advanced-settings activity opened it, then closes. The caller must set the array
 * resource, the Wi-Fi band and the setting type before showing it. onCreate reads the array, fills
 * the list and caps the list's height. On a tap, the setting type picks which field of the
 * activity gets the text and the band picks which activity class the context is cast to. The
 * context must be that activity for the tap to have any effect.
 */
package com.gallarel.luyoubao.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.WifiAdvanceSetting2GActivity;
import com.gallarel.luyoubao.WifiAdvanceSetting5GActivity;
import com.gallarel.luyoubao.enumeration.WifiAdvanceSettingType;
import com.gallarel.luyoubao.enumeration.WifiType;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;

public class WifiAdvanceSettingItemsPopDialog extends Dialog {

    private static final String TAG = WifiAdvanceSettingItemsPopDialog.class.getSimpleName();

    /**
     * Read in onCreate, so it must be set before the dialog is first shown; if it is left at 0,
     * getStringArray throws and initData stops early.
     */
    private int contentArrRes;
    private ListView settingItems;
    private String[] settingData;
    private Context context;
    /**
     * Together with settingType, read only when an item is tapped, to route the chosen text.
     */
    private WifiType wifiType;
    private WifiAdvanceSettingType settingType;

    public void setWifiType(WifiType wifiType) {
        this.wifiType = wifiType;
    }

    public void setContentArrRes(int contentArrRes) {
        this.contentArrRes = contentArrRes;
    }

    public void setSettingType(WifiAdvanceSettingType settingType) {
        this.settingType = settingType;
    }

    public WifiAdvanceSettingItemsPopDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public WifiAdvanceSettingItemsPopDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public WifiAdvanceSettingItemsPopDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_wifi_advance_setting_pop);

        init();
    }

    private void init() {
        initField();
        initData();
    }

    /**
     * Any failure in this block is caught and logged, and the rest of the block is skipped, so the
     * click listener in the last step may never be attached.
     */
    private void initData() {
        try {
            settingData = context.getResources().getStringArray(contentArrRes);
            WifiAdvanceSettingsAdapter adapter = new WifiAdvanceSettingsAdapter();
            adapter.setData(settingData);
            settingItems.setAdapter(adapter);

            // based on the golden ratio to define size of the listview
            int perfectHeight = (int) (0.618 * CommonUtil.getScreenHeight((Activity)context));
            // A null array counts as zero rows. The adapter's getCount would fail on null data
            // anyway.
            int tmpHeight = CommonUtil.getItemHeightofListView(settingItems, settingData == null ? 0 : settingData.length);
            // Only a list taller than the cap is shrunk. A shorter list keeps its layout height
            // from the XML.
            if (tmpHeight > perfectHeight) {
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                llp.height = perfectHeight;
                settingItems.setLayoutParams(llp);
            }

            // Runs last, so a tap can only happen once the list and settingData are both filled.
            addListener();
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
        }
    }

    private void initField() {
        settingItems = (ListView) findViewById(R.id.setting_items);
    }

    private void addListener() {
        addSettingItemClickListener();
    }

    private void addSettingItemClickListener() {
        settingItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The tapped position indexes settingData, the same array the adapter shows,
                    // so row i is item i.
                    String item = settingData[i];
                    // A null settingType throws a NullPointerException here. It is caught below
                    // and the dialog still closes.
                    switch (settingType) {
                        case TYPE_SECURITY_METHOD:
                            setSecurityMethod(item);
                            break;
                        case TYPE_SECURITY_AGRITOURISM:
                            setSecurityAgritourism(item);
                            break;
                        case TYPE_TRANSMISSION_POWER:
                            setTransmissionPower(item);
                            break;
                        case TYPE_NETWORK_METHOD:
                            setNetworkMethod(item);
                            break;
                        case TYPE_NETWORK_CHANNEL:
                            setNetworkChannel(item);
                            break;
                        case TYPE_CHANNEL_BANDWIDTH:
                            setChannelBandwidth(item);
                            break;
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // Runs whether or not the update succeeded, so every tap closes the dialog.
                    dismiss();
                }
            }
        });
    }

    /**
     * Unlike the other setters, this one hands the value to the activity's own handler rather than
     * only setting a label's text.
     */
    private void setSecurityMethod(String item) {
        // A null wifiType throws here. The exception reaches the click handler's catch. If the
        // context is not the activity matching the band, nothing happens.
        switch (wifiType) {
            case TYPE_2G:
                if (context instanceof WifiAdvanceSetting2GActivity) {
                    ((WifiAdvanceSetting2GActivity) context).listenSecurityMethodChange(item);
                }
                break;
            case TYPE_5G:
                if (context instanceof WifiAdvanceSetting5GActivity) {
                    ((WifiAdvanceSetting5GActivity) context).listenSecurityMethodChange(item);
                }
                break;
        }
    }

    /**
     * Like the setters below, this writes the chosen text into the matching view of the activity
     * for the selected band.
     */
    private void setSecurityAgritourism(String item) {
        switch (wifiType) {
            case TYPE_2G:
                if (context instanceof WifiAdvanceSetting2GActivity) {
                    ((WifiAdvanceSetting2GActivity) context).getSecurityAgritourism().setText(item);
                }
                break;
            case TYPE_5G:
                if (context instanceof WifiAdvanceSetting5GActivity) {
                    ((WifiAdvanceSetting5GActivity) context).getSecurityAgritourism().setText(item);
                }
                break;
        }
    }

    private void setTransmissionPower(String item) {
        switch (wifiType) {
            case TYPE_2G:
                if (context instanceof WifiAdvanceSetting2GActivity) {
                    ((WifiAdvanceSetting2GActivity) context).getTransmissionPower().setText(item);
                }
                break;
            case TYPE_5G:
                if (context instanceof WifiAdvanceSetting5GActivity) {
                    ((WifiAdvanceSetting5GActivity) context).getTransmissionPower().setText(item);
                }
                break;
        }
    }

    private void setNetworkMethod(String item) {
        switch (wifiType) {
            case TYPE_2G:
                if (context instanceof WifiAdvanceSetting2GActivity) {
                    ((WifiAdvanceSetting2GActivity) context).getNetworkMethod().setText(item);
                }
                break;
            case TYPE_5G:
                if (context instanceof WifiAdvanceSetting5GActivity) {
                    ((WifiAdvanceSetting5GActivity) context).getNetworkMethod().setText(item);
                }
                break;
        }
    }

    private void setNetworkChannel(String item) {
        switch (wifiType) {
            case TYPE_2G:
                if (context instanceof WifiAdvanceSetting2GActivity) {
                    ((WifiAdvanceSetting2GActivity) context).getNetworkChanel().setText(item);
                }
                break;
            case TYPE_5G:
                if (context instanceof WifiAdvanceSetting5GActivity) {
                    ((WifiAdvanceSetting5GActivity) context).getNetworkChanel().setText(item);
                }
                break;
        }
    }

    private void setChannelBandwidth(String item) {
        switch (wifiType) {
            case TYPE_2G:
                if (context instanceof WifiAdvanceSetting2GActivity) {
                    ((WifiAdvanceSetting2GActivity) context).getChanelBandwith().setText(item);
                }
                break;
            case TYPE_5G:
                if (context instanceof WifiAdvanceSetting5GActivity) {
                    ((WifiAdvanceSetting5GActivity) context).getChanelBandwith().setText(item);
                }
                break;
        }
    }

    /**
     * Any exception from super.show() is only printed, so a failed show leaves the dialog hidden
     * without telling the caller.
     */
    @Override
    public void show() {
        try {
            super.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one string per row from the array passed to setData, which must be called before the
     * list asks for its count.
     */
    class WifiAdvanceSettingsAdapter extends BaseAdapter {
        private String[] data;

        public void setData(String[] data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int i) {
            return data[i];
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so the click handler relies on the position and not the id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are inflated once and reused. The holder stored in the tag avoids a
            // findViewById call each time a recycled row is rebound.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context)
                        .inflate(R.layout.dialog_wifi_advance_setting_list_item, null);

                holder.settingItem = (TextView) view.findViewById(R.id.setting_item);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }

            holder.settingItem.setText(data[i]);

            return view;
        }


        class ViewHolder {
            TextView settingItem;
        }
    }
}
