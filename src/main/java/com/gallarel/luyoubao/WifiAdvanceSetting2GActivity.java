/*
 * Shows a WifiInfo2G's advanced Wi-Fi options and returns the edited object to the caller. After
 * the views are bound, init reads the object passed under the "info" extra and fills each label by
 * mapping its stored codes through CommonConsts tables. The show methods open CommonUtil item
 * dialogs for single fields. Pressing back maps the displayed labels through the reverse tables
 * into backInfo and schedules finish. Finish runs 200 ms later and returns backInfo under the
 * "backInfo" extra with RESULT_OK.
 */
package com.gallarel.luyoubao;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gallarel.luyoubao.enumeration.WifiAdvanceSettingType;
import com.gallarel.luyoubao.enumeration.WifiType;
import com.gallarel.luyoubao.model.WifiInfo2G;
import com.gallarel.luyoubao.util.CommonConsts;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.gallarel.luyoubao.widget.SwitchView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.wifi_advance_setting_2g_part_2)
public class WifiAdvanceSetting2GActivity extends BasicActivity {
    @ViewById(R.id.security_method)
    TextView securityMethod;
    @ViewById(R.id.security_agritourism)
    TextView securityAgritourism;
    @ViewById(R.id.transmission_power)
    TextView transmissionPower;
    @ViewById(R.id.network_method)
    TextView networkMethod;
    @ViewById(R.id.network_chanel)
    TextView networkChanel;
    @ViewById(R.id.chanel_bandwith)
    TextView chanelBandwith;
    /**
     * Checked means the SSID is not broadcast: initPageInfo sets it to the negation of
     * broadcastssid, and saveAdvanceConfig negates it back.
     */
    @ViewById(R.id.ssid_visiable)
    SwitchView ssidVisiable;

    /**
     * Once initIntentData runs, both fields point at the same deserialized object, so writes
     * through backInfo also change info.
     */
    private WifiInfo2G info;
    private WifiInfo2G backInfo;
    /**
     * Set by every saveAdvanceConfig call, whether or not any value differs, and cleared by finish
     * once the result is recorded.
     */
    private boolean configChanged = false;

    /**
     * These getters expose the value labels to code outside the activity.
     */
    public TextView getSecurityMethod() {
        return securityMethod;
    }

    public TextView getSecurityAgritourism() {
        return securityAgritourism;
    }

    public TextView getTransmissionPower() {
        return transmissionPower;
    }

    public TextView getNetworkMethod() {
        return networkMethod;
    }

    public TextView getNetworkChanel() {
        return networkChanel;
    }

    public TextView getChanelBandwith() {
        return chanelBandwith;
    }

    @Click(R.id.btn_back)
    void doBack() {
        // Values are read from the views before finish is scheduled; finish then runs 200 ms later
        // on MessageCenter's queue and sends backInfo back.
        saveAdvanceConfig();
        MessageCenter.getInstance().postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 200);
    }
    private void saveAdvanceConfig() {
        // Each label is turned back into its stored code through a reverse map keyed by the label
        // text. Empty labels fall back to defaults: encryption becomes an empty string, power 100,
        // net type 9, channel 0 and bandwidth 0.
        backInfo.setSecurity_mode(CommonConsts.SECURITY_METHOD_REVERSE.get(this.securityMethod.getText()));
        backInfo.setEncrypt(TextUtils.isEmpty(securityAgritourism.getText()) ? "" : CommonConsts.SECURITY_AGRITOURISM_REVERSE.get(this.securityAgritourism.getText()));
        backInfo.setBroadcastssid(!this.ssidVisiable.isChecked());
        // Power is parsed straight from its label, so "80" becomes 80, and non-numeric text throws
        // NumberFormatException.
        backInfo.setPower(TextUtils.isEmpty(this.transmissionPower.getText()) ? 100 : Integer.valueOf(this.transmissionPower.getText().toString()).intValue());
        backInfo.setNet_type(TextUtils.isEmpty(this.networkMethod.getText()) ? 9 : CommonConsts.NETWORK_METHOD_RESVERSE.get(this.networkMethod.getText()).intValue());
        backInfo.setChannel(TextUtils.isEmpty(this.networkChanel.getText()) ? 0 : CommonConsts.NETWORK_CHANNEL_RESVERSE.get(this.networkChanel.getText()).intValue());
        backInfo.setBand_width_mode(TextUtils.isEmpty(this.chanelBandwith.getText())?
                0
                : CommonConsts.CHANNEL_BANDWIDTH_RESVERSE.get(this.chanelBandwith.getText()));
        configChanged = true;
    }


    /**
     * Opens the shared item dialog for the 2G type, with the setting type and option array of one
     * field; the View argument is unused, and the other show methods follow the same pattern.
     */
    public void showSecurityMethodDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_2G,
                WifiAdvanceSettingType.TYPE_SECURITY_METHOD, R.array.security_method_arr);
    }

    public void showSecurityAgritourismDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_2G,
                WifiAdvanceSettingType.TYPE_SECURITY_AGRITOURISM, R.array.security_agritourism_arr);
    }

    public void showTransmissionPowerDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_2G,
                WifiAdvanceSettingType.TYPE_TRANSMISSION_POWER, R.array.transmission_power_arr);
    }

    public void showNetworkMethodDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_2G,
                WifiAdvanceSettingType.TYPE_NETWORK_METHOD, R.array.network_method_arr);
    }

    public void showNetworkChanelDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_2G,
                WifiAdvanceSettingType.TYPE_NETWORK_CHANNEL, R.array.network_channel_arr);
    }

    public void showChanelBandwidthDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_2G,
                WifiAdvanceSettingType.TYPE_CHANNEL_BANDWIDTH, R.array.channel_bandwidth_arr);
    }

    @Override
    public void finish() {
        // The result is set only after a save; without one, the activity keeps whatever result was
        // set before, canceled by default. Clearing the flag stops a repeated finish from setting
        // the result again.
        if(this.configChanged) {
            Intent intent = new Intent();
            intent.putExtra("backInfo", this.backInfo);
            setResult(RESULT_OK, intent);
            this.configChanged = false;
        }
        super.finish();
    }

    @AfterViews
    void init() {
        // initIntentData must run first, because initPageInfo reads info.
        CommonUtil.setStatusBarTintColor(this);
        initIntentData();
        initPageInfo();
    }

    private void initPageInfo() {
       // An exception while filling the views, such as info being null when the extra was absent,
       // is printed, and the views after the failing one stay unfilled.
       try {
           // Example: broadcastssid true leaves the switch unchecked.
           ssidVisiable.setChecked(!info.isBroadcastssid());
           securityMethod.setText(CommonConsts.SECURITY_METHOD.get(info.getSecurity_mode()));
           securityAgritourism.setText(CommonConsts.SECURITY_AGRITOURISM.get(info.getEncrypt()));
           transmissionPower.setText(String.valueOf(info.getPower()));
           networkMethod.setText(CommonConsts.NETWORK_METHOD.get(info.getNet_type()));
           networkChanel.setText(CommonConsts.NETWORK_CHANNEL.get(info.getChannel()));
           chanelBandwith.setText(CommonConsts.CHANNEL_BANDWIDTH.get(info.getBand_width_mode()));
       }
       catch (Exception e) {
           e.printStackTrace();
       }
    }

    private void initIntentData() {
        try {
            Intent intent = getIntent();
            // Without this extra, info and backInfo both stay null.
            if(intent.hasExtra("info")) {
                info = (WifiInfo2G) intent.getSerializableExtra("info");
                backInfo = info;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void listenSecurityMethodChange(String item ) {
        // Choosing the literal compared below clears the encryption label. Choosing any other
        // method while the encryption label is empty fills in AES, so those methods always save
        // with an encryption value.
        securityMethod.setText(item);
        if(item.equals("不加密")) {
            securityAgritourism.setText("");
        } else if(TextUtils.isEmpty(securityAgritourism.getText())){
            securityAgritourism.setText("AES");
        }

    }
}
