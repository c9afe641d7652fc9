/*
 * Shows a WifiInfo5G's advanced Wi-Fi options, including whether it matches the 2G settings, and
 * returns the edited object to the caller. After the views are bound, init reads the object passed
 * under the "info" extra and turns each stored code into a label through the 5G CommonConsts
 * tables. The security tables are shared with 2G. Pressing back maps every label back through the
 * reverse tables into backInfo. Finish is scheduled 200 ms later, and it returns backInfo under
 * the "backInfo" extra with RESULT_OK.
 */
package com.gallarel.luyoubao;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gallarel.luyoubao.enumeration.WifiAdvanceSettingType;
import com.gallarel.luyoubao.enumeration.WifiType;
import com.gallarel.luyoubao.model.WifiInfo5G;
import com.gallarel.luyoubao.util.CommonConsts;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.gallarel.luyoubao.widget.SwitchView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.wifi_advance_setting_5g_part_2)
public class WifiAdvanceSetting5GActivity extends BasicActivity {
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
    @ViewById(R.id.ssid_visiable)
    SwitchView ssidVisiable;
    /**
     * Mirrors the same_as_2g flag directly, without negation, unlike ssidVisiable.
     */
    @ViewById(R.id.same_as_2g)
    SwitchView sameAs2g;

    /**
     * Both fields end up referring to one deserialized object, so saving into backInfo also
     * mutates info.
     */
    private WifiInfo5G info;
    private WifiInfo5G backInfo;
    /**
     * Becomes true on every save, even when no value changed, and goes back to false once finish
     * has set the result.
     */
    private boolean configChanged = false;

    /**
     * Public getters that let code outside the activity reach the value labels.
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
        // Saving happens right away; finish is posted through MessageCenter with a 200 ms delay
        // and then hands back the saved object.
        saveAdvanceConfig();
        MessageCenter.getInstance().postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 200);
    }
    private void saveAdvanceConfig() {
        // Copies the switch state first, then converts each label to a code using the 5G reverse
        // maps for net type, channel and bandwidth. Empty labels default to an empty encryption
        // string, power 100, net type 9, channel 0 and bandwidth 0.
        backInfo.setSame_as_2g(sameAs2g.isChecked());
        backInfo.setSecurity_mode(CommonConsts.SECURITY_METHOD_REVERSE.get(this.securityMethod.getText()));
        backInfo.setEncrypt(TextUtils.isEmpty(securityAgritourism.getText()) ? "" : CommonConsts.SECURITY_AGRITOURISM_REVERSE.get(this.securityAgritourism.getText()));
        backInfo.setBroadcastssid(!this.ssidVisiable.isChecked());
        // The power label is parsed as an integer, for example "50" gives 50; text that is not a
        // number throws NumberFormatException.
        backInfo.setPower(TextUtils.isEmpty(this.transmissionPower.getText()) ? 100 : Integer.valueOf(this.transmissionPower.getText().toString()).intValue());
        backInfo.setNet_type(TextUtils.isEmpty(this.networkMethod.getText()) ? 9 : CommonConsts.NETWORK_METHOD_5G_RESVERSE.get(this.networkMethod.getText()).intValue());
        backInfo.setChannel(TextUtils.isEmpty(this.networkChanel.getText()) ? 0 : CommonConsts.NETWORK_CHANNEL_5G_RESVERSE.get(this.networkChanel.getText()).intValue());
        backInfo.setBand_width_mode(TextUtils.isEmpty(this.chanelBandwith.getText())?
                0
                : CommonConsts.CHANNEL_BANDWIDTH_5G_RESVERSE.get(this.chanelBandwith.getText()));
        configChanged = true;
    }


    /**
     * Uses the 5G type but the same security array as 2G; the network method, channel and
     * bandwidth dialogs below use their own 5G arrays. The View argument is ignored.
     */
    public void showSecurityMethodDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_5G,
                WifiAdvanceSettingType.TYPE_SECURITY_METHOD, R.array.security_method_arr);
    }

    public void showSecurityAgritourismDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_5G,
                WifiAdvanceSettingType.TYPE_SECURITY_AGRITOURISM, R.array.security_agritourism_arr);
    }

    public void showTransmissionPowerDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_5G,
                WifiAdvanceSettingType.TYPE_TRANSMISSION_POWER, R.array.transmission_power_arr);
    }

    public void showNetworkMethodDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_5G,
                WifiAdvanceSettingType.TYPE_NETWORK_METHOD, R.array.network_method_5g_arr);
    }

    public void showNetworkChanelDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_5G,
                WifiAdvanceSettingType.TYPE_NETWORK_CHANNEL, R.array.network_channel_5g_arr);
    }

    public void showChanelBandwidthDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_5G,
                WifiAdvanceSettingType.TYPE_CHANNEL_BANDWIDTH, R.array.channel_bandwidth_5g_arr);
    }

    @Override
    public void finish() {
        // A result is attached only after a save; otherwise the previous result, canceled by
        // default, remains. Resetting the flag means a second finish will not set it again.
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
        // initPageInfo depends on info, so initIntentData has to run before it.
        CommonUtil.setStatusBarTintColor(this);
        initIntentData();
        initPageInfo();
    }

    private void initPageInfo() {
       // If anything here throws, for example because info is null when no extra was passed, the
       // stack trace is printed and the views after the failing one are left unfilled.
       try {
           sameAs2g.setChecked(info.isSame_as_2g());
           // Example: broadcastssid false leaves the switch checked.
           ssidVisiable.setChecked(!info.isBroadcastssid());
           securityMethod.setText(CommonConsts.SECURITY_METHOD.get(info.getSecurity_mode()));
           securityAgritourism.setText(CommonConsts.SECURITY_AGRITOURISM.get(info.getEncrypt()));
           transmissionPower.setText(String.valueOf(info.getPower()));
           networkMethod.setText(CommonConsts.NETWORK_METHOD_5G.get(info.getNet_type()));
           networkChanel.setText(CommonConsts.NETWORK_CHANNEL_5G.get(info.getChannel()));
           chanelBandwith.setText(CommonConsts.CHANNEL_BANDWIDTH_5G.get(info.getBand_width_mode()));
       }
       catch (Exception e) {
           e.printStackTrace();
       }
    }

    private void initIntentData() {
        try {
            Intent intent = getIntent();
            // When the extra is missing, both info and backInfo remain null.
            if(intent.hasExtra("info")) {
                info = (WifiInfo5G) intent.getSerializableExtra("info");
                backInfo = info;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void listenSecurityMethodChange(String item ) {
        // Selecting the literal compared below empties the encryption label. Any other method with
        // an empty encryption label gets AES filled in, so those methods never save a blank
        // encryption value.
        securityMethod.setText(item);
        if(item.equals("不加密")) {
            securityAgritourism.setText("");
        } else if(TextUtils.isEmpty(securityAgritourism.getText())){
            securityAgritourism.setText("AES");
        }

    }
}
