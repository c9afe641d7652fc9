/*
 * Shows and edits a router's 2.4G and 5G Wi-Fi settings on one screen. After view binding, init
 * attaches the switch listeners and starts MatrixWifiInfoGetThread behind a loading dialog.
 * showWifiInfo stores the two band objects, and initInput copies them into switches, text fields
 * and advanced-setting labels. While the user edits, the listeners and the
 * listenSecurityMethod*Change methods keep section visibility, password rows and security labels
 * consistent. On save, wifiSettingSubmitCheck validates, a confirm dialog calls setWifi, and the
 * request builders turn the current widget state into "2g" and "5g" JSON objects for
 * MatrixWifiSettingTask.
 */
package com.gallarel.luyoubao;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.background.MatrixWifiInfoGetThread;
import com.gallarel.luyoubao.background.MatrixWifiSettingTask;
import com.gallarel.luyoubao.enumeration.WifiAdvanceSettingType;
import com.gallarel.luyoubao.enumeration.WifiType;
import com.gallarel.luyoubao.model.WifiInfo2G;
import com.gallarel.luyoubao.model.WifiInfo5G;
import com.gallarel.luyoubao.util.CommonConsts;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.widget.CustomDialog;
import com.gallarel.luyoubao.widget.CustomPasswordWidget;
import com.gallarel.luyoubao.widget.SwitchView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_wifi_setting)
public class WifiSettingActivity extends BasicActivity{
    /**
     * Log tag for the debug output written when filling either band fails.
     */
    private static final String TAG = "WifiSettingActivity";
    @ViewById(R.id.wifi_status_2g)
    SwitchView wifiStatus2G;
    /**
     * Main 2.4G settings body, shown only while 2.4G is enabled; init2GInfo and the 2.4G status
     * switch listener set it.
     */
    @ViewById(R.id.real_body_2g)
    LinearLayout realBody2G;
    @ViewById(R.id.advance_body_2g)
    LinearLayout advanceBody2g;
    @ViewById(R.id.wifi_status_5g)
    SwitchView wifiStatus5G;
    @ViewById(R.id.same_as_2g)
    SwitchView sameAs2G;
    /**
     * Row holding the same-as-2.4G switch, shown only while 5G is enabled.
     */
    @ViewById(R.id.same_as_2g_layout)
    LinearLayout sameAs2GLayout;
    /**
     * 5G body shown only when 5G is enabled and not following 2.4G; the 5G status listener leaves
     * it untouched while sameAs2G is on.
     */
    @ViewById(R.id.real_body_5g)
    LinearLayout realBody5G;
    @ViewById(R.id.advance_body_5g)
    LinearLayout advanceBody5g;
    /**
     * Hidden while sameAs2G is on; only the same-as-2.4G listener changes its visibility.
     */
    @ViewById(R.id.advance_body_5g_basic)
    LinearLayout advanceBody5GBasic;
    @ViewById(R.id.wifi_ssid_2g)
    EditText wifiSsid2G;
    @ViewById(R.id.wifi_ssid_5g)
    EditText wifiSsid5G;
    @ViewById(R.id.password_enable_2g)
    SwitchView passwordEnable2G;
    @ViewById(R.id.password_enable_5g)
    SwitchView passwordEnable5G;
    @ViewById(R.id.wifi_password_layout_2g)
    LinearLayout wifiPasswordLayout2G;
    @ViewById(R.id.wifi_password_layout_5g)
    LinearLayout wifiPasswordLayout5G;
    @ViewById(R.id.wifi_password_2g)
    CustomPasswordWidget wifiPassword2G;
    @ViewById(R.id.wifi_password_5g)
    CustomPasswordWidget wifiPassword5G;
    @ViewById(R.id.is_broadcast_2g)
    SwitchView ssidBroadcast2G;
    @ViewById(R.id.is_broadcast_5g)
    SwitchView ssidBroadcast5G;

    @ViewById(R.id.segment_basic_setting)
    TextView basicSettingSegment;
    @ViewById(R.id.segment_advance_setting)
    TextView advanceSettingSegment;

    @ViewById(R.id.basic_setting_part)
    LinearLayout basicSettingPart;
    @ViewById(R.id.advance_setting_part)
    LinearLayout advanceSettingPart;

    /**
     * Security method and agritourism rows; they are shown while the band's password switch is on
     * and hidden while it is off.
     */
    @ViewById(R.id.security_method_2g_layout)
    RelativeLayout securityMethod2gLayout;
    @ViewById(R.id.security_agritourism_2g_layout)
    RelativeLayout securityAgritourism2gLayout;

    @ViewById(R.id.security_method_5g_layout)
    RelativeLayout securityMethod5gLayout;
    @ViewById(R.id.security_agritourism_5g_layout)
    RelativeLayout securityAgritourism5gLayout;

    public TextView getSecurityMethod2g() {
        return securityMethod2g;
    }

    public TextView getSecurityAgritourism2g() {
        return securityAgritourism2g;
    }

    public TextView getTransmissionPower2g() {
        return transmissionPower2g;
    }

    public TextView getNetworkMethod2g() {
        return networkMethod2g;
    }

    public TextView getNetworkChannel2g() {
        return networkChannel2g;
    }

    public TextView getChannelBandwidth2g() {
        return channelBandwidth2g;
    }

    public TextView getSecurityMethod5g() {
        return securityMethod5g;
    }

    public TextView getSecurityAgritourism5g() {
        return securityAgritourism5g;
    }

    public TextView getTransmissionPower5g() {
        return transmissionPower5g;
    }

    public TextView getNetworkMethod5g() {
        return networkMethod5g;
    }

    public TextView getNetworkChannel5g() {
        return networkChannel5g;
    }

    public TextView getChannelBandwidth5g() {
        return channelBandwidth5g;
    }

    /**
     * Tips shown in place of the advanced body while a band is switched off;
     * hideOrShow2gAdvanceBody and hideOrShow5gAdvanceBody keep exactly one of the pair visible.
     */
    @ViewById(R.id.none_2g_open_tip)
    TextView none2gOpenTip;
    @ViewById(R.id.none_5g_open_tip)
    TextView none5gOpenTip;

    /**
     * The advanced labels hold display text, not request values. init*Info fills them through the
     * CommonConsts forward maps, and the request builders map the text back through the *_REVERSE
     * maps. Any text set here must therefore be a key of the matching reverse map, or else be
     * empty.
     */
    @ViewById(R.id.security_method_2g)
    TextView securityMethod2g;
    @ViewById(R.id.security_agritourism_2g)
    TextView securityAgritourism2g;

    @ViewById(R.id.security_method_5g)
    TextView securityMethod5g;
    @ViewById(R.id.security_agritourism_5g)
    TextView securityAgritourism5g;

    @ViewById(R.id.transmission_power_2g)
    TextView transmissionPower2g;
    @ViewById(R.id.network_method_2g)
    TextView networkMethod2g;
    @ViewById(R.id.network_chanel_2g)
    TextView networkChannel2g;
    @ViewById(R.id.chanel_bandwith_2g)
    TextView channelBandwidth2g;

    @ViewById(R.id.transmission_power_5g)
    TextView transmissionPower5g;
    @ViewById(R.id.network_method_5g)
    TextView networkMethod5g;
    @ViewById(R.id.network_chanel_5g)
    TextView networkChannel5g;
    @ViewById(R.id.chanel_bandwith_5g)
    TextView channelBandwidth5g;

    /**
     * Band data from the last showWifiInfo call; either may be null, and both are read only while
     * the form is being filled.
     */
    private WifiInfo2G info2G;
    private WifiInfo5G info5G;

    @AfterViews
    void init() {
        CommonUtil.setStatusBarTintColor(this);
        addListener();
        initData();
    }

    @Click(R.id.title_bar_back)
    void doBack() {
        finish();
    }

    /**
     * Fills the whole form from info2G and info5G. The status switches are set first, then each
     * band's body.
     */
    private void initInput() {
        // Only one band needs to be non-null to enter this block. A null band throws
        // NullPointerException inside the two init-info methods, which catch it and log it, while
        // initWifiStatus skips a null band.
        if (info2G != null || info5G != null) {
            initWifiStatus();
            init2GInfo();
            init5Ginfo();
        }
    }

    /**
     * Copies info2G into the 2.4G widgets. The whole body sits in one try, so an exception stops
     * at the failing statement and leaves every later widget with its previous content.
     */
    private void init2GInfo() {
        try {
            realBody2G.setVisibility(info2G.isEnabled() ? View.VISIBLE : View.GONE);
            hideOrShow2gAdvanceBody(info2G.isEnabled());

            // Only the exact mode "Disable" turns the password off. A null or any other mode keeps
            // the password switch on and shows the security rows.
            if (info2G.getSecurity_mode() != null && info2G.getSecurity_mode().equals("Disable")) {
                wifiPasswordLayout2G.setVisibility(View.GONE);
                passwordEnable2G.setChecked(false);
                hide2gSecurityOperation();
            } else {
                wifiPasswordLayout2G.setVisibility(View.VISIBLE);
                passwordEnable2G.setChecked(true);
                show2gSecurityOperation();
            }


            wifiSsid2G.setText(info2G.getSsid());
            ssidBroadcast2G.setChecked(info2G.isBroadcastssid());
            // Puts the cursor after the filled name. The check skips null or empty text, where
            // calling length() on a null name would throw.
            if (!TextUtils.isEmpty(info2G.getSsid())) {
                wifiSsid2G.setSelection(info2G.getSsid().length());
            }
            wifiPassword2G.setText(info2G.getPassword());
            if (!TextUtils.isEmpty(info2G.getPassword())) {
                wifiPassword2G.getPasswordInput().setSelection(info2G.getPassword().length());
            }
            // These lines overwrite the default labels just set by show2gSecurityOperation with
            // the mapped router values. When the mode is "Disable", the rows stay hidden even
            // though their labels are set here.
            securityMethod2g.setText(CommonConsts.SECURITY_METHOD.get(info2G.getSecurity_mode()));
            securityAgritourism2g.setText(CommonConsts.SECURITY_AGRITOURISM.get(info2G.getEncrypt()));
            // Power is shown as its plain decimal value, which setWifi2GRequestData later parses
            // back with Integer.valueOf.
            transmissionPower2g.setText(String.valueOf(info2G.getPower()));
            networkMethod2g.setText(CommonConsts.NETWORK_METHOD.get(info2G.getNet_type()));
            networkChannel2g.setText(CommonConsts.NETWORK_CHANNEL.get(info2G.getChannel()));
            channelBandwidth2g.setText(CommonConsts.CHANNEL_BANDWIDTH.get(info2G.getBand_width_mode()));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
        }
    }

    /**
     * Shows both security rows and resets them to fixed default labels, which discards any earlier
     * choice. It is used both when loading and whenever the password switch turns on.
     */
    private void show2gSecurityOperation() {
        securityMethod2gLayout.setVisibility(View.VISIBLE);
        securityAgritourism2gLayout.setVisibility(View.VISIBLE);

        securityMethod2g.setText("WPA/WPA2混合加密");
        securityAgritourism2g.setText("AES");
    }

    /**
     * Hides the security rows and clears their labels. An empty label is what the request builders
     * treat as unset.
     */
    private void hide2gSecurityOperation() {
        securityMethod2gLayout.setVisibility(View.GONE);
        securityAgritourism2gLayout.setVisibility(View.GONE);

        securityMethod2g.setText("");
        securityAgritourism2g.setText("");
    }

    /**
     * Chooses between the advanced body and the band-off tip based on whether 2.4G is enabled.
     */
    private void hideOrShow2gAdvanceBody(boolean enabled) {
        if (enabled) {
            none2gOpenTip.setVisibility(View.GONE);
            advanceBody2g.setVisibility(View.VISIBLE);
        } else {
            none2gOpenTip.setVisibility(View.VISIBLE);
            advanceBody2g.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as init2GInfo, applied to info5G, with two differences. The body also requires
     * same_as_2g to be false. Network type, channel and bandwidth use the _5G forward maps, while
     * the security labels share the 2.4G maps.
     */
    private void init5Ginfo() {
        try {
            // Example: enabled=true with same_as_2g=true gives GONE, because setWifi5GRequestData
            // then sends the 2.4G name, security and power instead of this body's values.
            realBody5G.setVisibility(info5G.isEnabled() && !info5G.isSame_as_2g() ? View.VISIBLE : View.GONE);
            hideOrShow5gAdvanceBody(info5G.isEnabled());

            if (info5G.getSecurity_mode() != null && info5G.getSecurity_mode().equals("Disable")) {
                wifiPasswordLayout5G.setVisibility(View.GONE);
                passwordEnable5G.setChecked(false);
                hide5gSecurityOperation();
            } else {
                wifiPasswordLayout5G.setVisibility(View.VISIBLE);
                passwordEnable5G.setChecked(true);
                show5gSecurityOperation();
            }

            wifiSsid5G.setText(info5G.getSsid());
            ssidBroadcast5G.setChecked(info5G.isBroadcastssid());
            wifiPassword5G.setText(info5G.getPassword());

            if (!TextUtils.isEmpty(info5G.getSsid())) {
                wifiSsid5G.setSelection(info5G.getSsid().length());
            }
            if (!TextUtils.isEmpty(info5G.getPassword())) {
                wifiPassword5G.getPasswordInput().setSelection(info5G.getPassword().length());
            }

            securityMethod5g.setText(CommonConsts.SECURITY_METHOD.get(info5G.getSecurity_mode()));
            securityAgritourism5g.setText(CommonConsts.SECURITY_AGRITOURISM.get(info5G.getEncrypt()));
            transmissionPower5g.setText(String.valueOf(info5G.getPower()));
            networkMethod5g.setText(CommonConsts.NETWORK_METHOD_5G.get(info5G.getNet_type()));
            networkChannel5g.setText(CommonConsts.NETWORK_CHANNEL_5G.get(info5G.getChannel()));
            channelBandwidth5g.setText(CommonConsts.CHANNEL_BANDWIDTH_5G.get(info5G.getBand_width_mode()));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
        }
    }

    /**
     * 5G counterpart of show2gSecurityOperation, with the same fixed default labels.
     */
    private void show5gSecurityOperation() {
        securityMethod5gLayout.setVisibility(View.VISIBLE);
        securityAgritourism5gLayout.setVisibility(View.VISIBLE);

        securityMethod5g.setText("WPA/WPA2混合加密");
        securityAgritourism5g.setText("AES");
    }

    /**
     * 5G counterpart of hide2gSecurityOperation, which leaves both labels empty.
     */
    private void hide5gSecurityOperation() {
        securityMethod5gLayout.setVisibility(View.GONE);
        securityAgritourism5gLayout.setVisibility(View.GONE);

        securityMethod5g.setText("");
        securityAgritourism5g.setText("");
    }

    /**
     * 5G counterpart of hideOrShow2gAdvanceBody.
     */
    private void hideOrShow5gAdvanceBody(boolean enabled) {
        if (enabled) {
            none5gOpenTip.setVisibility(View.GONE);
            advanceBody5g.setVisibility(View.VISIBLE);
        } else {
            none5gOpenTip.setVisibility(View.VISIBLE);
            advanceBody5g.setVisibility(View.GONE);
        }
    }

    /**
     * Sets each band's status switch only when that band's object is non-null; a missing band
     * keeps its switch as it was.
     */
    private void initWifiStatus() {
        if (info2G != null) {
            initWifi2GStatus();
        }
        if (info5G != null) {
            initWifi5GStatus();
        }
    }

    private void initWifi2GStatus() {
        wifiStatus2G.setChecked(info2G.isEnabled());
    }

    /**
     * The same-as-2.4G row follows the enabled flag. The sameAs2G switch is set even when that row
     * ends up hidden.
     */
    private void initWifi5GStatus() {
        wifiStatus5G.setChecked(info5G.isEnabled());

        sameAs2G.setChecked(info5G.isSame_as_2g());
        sameAs2GLayout.setVisibility(info5G.isEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Passes the loading dialog to the thread via setDialog before start(). Nothing here waits for
     * the result, and the band fields are assigned only in showWifiInfo.
     */
    private void initData() {
        MatrixWifiInfoGetThread thread = new MatrixWifiInfoGetThread(context);
        thread.setDialog(CommonUtil.showCircleoading(context, context.getResources().getString(R.string.circle_loading_text)));
        thread.start();
    }

    /**
     * Registers the five switch listeners. Each one only changes visibility and labels; nothing is
     * sent until save.
     */
    private void addListener() {
        addWifi2GStatusChangeListener();
        addWifi5GStatusChangeListener();
        addSameAs2GChangeListener();

        addPasswordSelector2GChangeListener();
        addPasswordSelector5GChangeListener();
    }

    /**
     * Turning the password switch on shows the password field and resets the security labels to
     * their defaults. Turning it off hides and clears them, so any earlier method or agritourism
     * choice is lost on every toggle.
     */
    private void addPasswordSelector2GChangeListener() {
        passwordEnable2G.setStateChangeListener(new SwitchView.OnStateChangeListener() {
            // Left empty; only onStateChangeListener reacts to this switch.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }

            @Override
            public void onStateChangeListener(boolean isOpen) {
                wifiPasswordLayout2G.setVisibility(isOpen ? View.VISIBLE : View.GONE);

                if (isOpen) {
                    show2gSecurityOperation();
                } else {
                    hide2gSecurityOperation();
                }
            }
        });

    }

    private void addPasswordSelector5GChangeListener() {
        passwordEnable5G.setStateChangeListener(new SwitchView.OnStateChangeListener() {
            @Override
            public void onStateChangeListener(boolean isOpen) {
                wifiPasswordLayout5G.setVisibility(isOpen ? View.VISIBLE : View.GONE);

                if (isOpen) {
                    show5gSecurityOperation();
                } else {
                    hide5gSecurityOperation();
                }
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }

    /**
     * Toggles the 2.4G body and swaps the advanced body with its tip. info2G is not updated,
     * because the request reads the switch directly.
     */
    private void addWifi2GStatusChangeListener() {
        wifiStatus2G.setStateChangeListener(new SwitchView.OnStateChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }

            @Override
            public void onStateChangeListener(boolean isOpen) {
                realBody2G.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                hideOrShow2gAdvanceBody(isOpen);
            }
        });
    }

    /**
     * The same-as-2.4G row follows the 5G switch. While sameAs2G is on, the 5G body stays hidden
     * whether 5G is turned on or off.
     */
    private void addWifi5GStatusChangeListener() {
        wifiStatus5G.setStateChangeListener(new SwitchView.OnStateChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }

            @Override
            public void onStateChangeListener(boolean isOpen) {
                sameAs2GLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                if (!sameAs2G.isChecked()) { // 如果不与2.4G相同
                    realBody5G.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                }
                hideOrShow5gAdvanceBody(isOpen);
            }
        });
    }

    /**
     * Turning the switch on hides the 5G body and advanceBody5GBasic. Turning it off shows both
     * again and keeps whatever name the 5G field holds, and validation then requires that name to
     * differ from the 2.4G name.
     */
    private void addSameAs2GChangeListener() {
        sameAs2G.setStateChangeListener(new SwitchView.OnStateChangeListener() {
            @Override
            public void onStateChangeListener(boolean isOpen) {
                realBody5G.setVisibility(isOpen ? View.GONE : View.VISIBLE);
                advanceBody5GBasic.setVisibility(isOpen ? View.GONE : View.VISIBLE);
                // 如果 WIFI同2.4G相同，则将5g的wifi名称设置为2.4G的wifi名称
                if (isOpen) {
                    wifiSsid5G.setText(wifiSsid2G.getText());
                }
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
    }

    // 作用与左上角返回键一样
    public void doBack(View view) {
        finish();
    }

    /**
     * Nothing is sent unless validation passes and the user confirms in showSettingAlert.
     */
    public void btnWifiSave(View view) {
        if (wifiSettingSubmitCheck()) {
            // 提交
            showSettingAlert();
        }
    }

    /**
     * Two-button confirm dialog. Cancel only dismisses it, while confirm dismisses it and then
     * builds and sends the request through setWifi. Touching outside does not close it, so the
     * user must pick a button.
     */
    public void showSettingAlert() {
        final CustomDialog dialog = new CustomDialog(context,
                R.style.CustomDialog);
        dialog.setTitle("提示");
        dialog.setMessage(getResources().getString(
                R.string.lan_setting_alert));
        dialog.setDialogType(CustomDialog.CustomDialogEnum.TYPE_2);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setBtn1Label(context.getResources().getString(R.string.btn_cancel));
        dialog.setBtn2Label(getResources().getString(R.string.btn_confirm));

        dialog.setBtn1ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setBtn2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // A JSONException here is only printed; no request is sent and the user sees no
                // message.
                try {
                    setWifi();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        final Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.custom_dialog_style);
        dialog.show();
        CommonUtil.setDialogAttribute(context, dialog);
    }

    /**
     * One-button notice that wifiSettingSubmitCheck shows when the two names match while sameAs2G
     * is off; touching outside closes it.
     */
    public void showSsidSameAlert() {
        final CustomDialog dialog = new CustomDialog(context,
                R.style.CustomDialog);
        dialog.setTitle("提示");
        dialog.setBtn3Label(context.getResources().getString(R.string.btn_confirm));
        dialog.setMessage("请将2.4G与5G设置为不同的网络名称。\n因为您已关闭“应用与2.4G相同的设置”选项。");
        dialog.setDialogType(CustomDialog.CustomDialogEnum.TYPE_3);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setBtn3ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
        CommonUtil.setDialogAttribute(context, dialog);
    }

    /**
     * Builds one JSON object per band from the current widgets, not from info2G or info5G. The
     * objects go under the keys "2g" and "5g" in the map handed to MatrixWifiSettingTask.
     */
    private void setWifi() throws JSONException {
        Map<String, Object> wifiInfo = new HashMap<>();

        JSONObject data2g = new JSONObject();
        JSONObject data5g = new JSONObject();

        wifiInfo.put("2g", setWifi2GRequestData(data2g));
        wifiInfo.put("5g", setWifi5GRequestData(data5g));

        MatrixWifiSettingTask wifiSettingTask = new MatrixWifiSettingTask(context);
        wifiSettingTask.setWifiInfo(wifiInfo);
        wifiSettingTask.execute();
    }

    /**
     * Fills data in place and returns it. Example: password on, both security labels empty, power
     * and channel empty gives security_mode "WPAPSKWPA2PSK", encrypt "AES", power 100, channel 0.
     * With the password off, no password key is written.
     */
    private JSONObject setWifi2GRequestData(JSONObject data) throws JSONException {
        data.put("enabled", wifiStatus2G.isChecked());
        data.put("ssid", wifiSsid2G.getText().toString());

        if (!passwordEnable2G.isChecked()) { // 如果选择不加密
            data.put("security_mode", "Disable");
            data.put("encrypt", "NONE");
        } else if (passwordEnable2G.isChecked()) { // 如果选择加密
            // Non-empty labels are mapped back to request values. The result is cast to String, so
            // the reverse security maps must hold String values for these keys.
            data.put("security_mode", TextUtils.isEmpty(securityMethod2g.getText()) ? "WPAPSKWPA2PSK" : (String) CommonConsts.SECURITY_METHOD_REVERSE.get(securityMethod2g.getText()));
            data.put("encrypt", TextUtils.isEmpty(securityAgritourism2g.getText()) ? "AES" : (String) CommonConsts.SECURITY_AGRITOURISM_REVERSE.get(securityAgritourism2g.getText()));
            data.put("password", wifiPassword2G.getText().toString());
        }

        data.put("broadcastssid", ssidBroadcast2G.isChecked());
        // Power text must parse as an int, as init2GInfo writes it. Otherwise Integer.valueOf
        // throws NumberFormatException, which is not a JSONException.
        data.put("power", TextUtils.isEmpty(transmissionPower2g.getText()) ? 100 : Integer.valueOf(transmissionPower2g.getText().toString()));

        // Empty labels fall back to fixed request values: net_type 9, channel 0, band_width_mode
        // 0.
        data.put("net_type", TextUtils.isEmpty(networkMethod2g.getText()) ? 9 : CommonConsts.NETWORK_METHOD_RESVERSE.get(networkMethod2g.getText()));
        data.put("channel", TextUtils.isEmpty(networkChannel2g.getText()) ? 0 : CommonConsts.NETWORK_CHANNEL_RESVERSE.get(networkChannel2g.getText()));
        data.put("band_width_mode", TextUtils.isEmpty(channelBandwidth2g.getText()) ? 0 : CommonConsts.CHANNEL_BANDWIDTH_RESVERSE.get(channelBandwidth2g.getText()));
        return data;
    }

    /**
     * Writes enabled and same_as_2g first. With same_as_2g on, ssid, security fields, password and
     * power come from the 2.4G widgets. broadcastssid, net_type, channel and band_width_mode
     * always come from the 5G widgets.
     */
    private JSONObject setWifi5GRequestData(JSONObject data) throws JSONException {
        data.put("enabled", wifiStatus5G.isChecked());
        data.put("same_as_2g", sameAs2G.isChecked());
        if (!sameAs2G.isChecked()) { // 如果与2.4G不相同
            data.put("ssid", wifiSsid5G.getText().toString());

            if (!passwordEnable5G.isChecked()) { // 如果选择不加密
                data.put("security_mode", "Disable");
                data.put("encrypt", "NONE");
            } else if (passwordEnable5G.isChecked()) { // 如果选择加密
                data.put("security_mode", TextUtils.isEmpty(securityMethod5g.getText()) ? "WPAPSKWPA2PSK" : (String) CommonConsts.SECURITY_METHOD_REVERSE.get(securityMethod5g.getText()));
                data.put("encrypt", TextUtils.isEmpty(securityAgritourism5g.getText()) ? "AES" : (String) CommonConsts.SECURITY_AGRITOURISM_REVERSE.get(securityAgritourism5g.getText()));
                data.put("password", wifiPassword5G.getText().toString());
            }

            // 5G power uses the same rule as 2.4G: 100 when the label is empty, otherwise parsed
            // as an int.
            data.put("power", TextUtils.isEmpty(transmissionPower5g.getText()) ? 100 : Integer.valueOf(transmissionPower5g.getText().toString()));
        } else { // 如果与2.4G相同
            data.put("ssid", wifiSsid2G.getText().toString());
            if (!passwordEnable2G.isChecked()) { // 如果选择不加密
                data.put("security_mode", "Disable");
                data.put("encrypt", "NONE");
                data.put("password", null); // 放入null会移除password字段
            } else if (passwordEnable2G.isChecked()) { // 如果选择加密
                data.put("security_mode", TextUtils.isEmpty(securityMethod2g.getText()) ? "WPAPSKWPA2PSK" : (String) CommonConsts.SECURITY_METHOD_REVERSE.get(securityMethod2g.getText()));
                data.put("encrypt", TextUtils.isEmpty(securityAgritourism2g.getText()) ? "AES" : (String) CommonConsts.SECURITY_AGRITOURISM_REVERSE.get(securityAgritourism2g.getText()));
                data.put("password", wifiPassword2G.getText().toString());
            }

            data.put("power", TextUtils.isEmpty(transmissionPower2g.getText()) ? 100 : Integer.valueOf(transmissionPower2g.getText().toString()));
        }

        data.put("broadcastssid", ssidBroadcast5G.isChecked());

        // Uses the _5G reverse maps, with the same empty-label defaults as 2.4G: 9, 0 and 0.
        data.put("net_type", TextUtils.isEmpty(networkMethod5g.getText()) ? 9 : CommonConsts.NETWORK_METHOD_5G_RESVERSE.get(networkMethod5g.getText()));
        data.put("channel", TextUtils.isEmpty(networkChannel5g.getText()) ? 0 : CommonConsts.NETWORK_CHANNEL_5G_RESVERSE.get(networkChannel5g.getText()));
        data.put("band_width_mode", TextUtils.isEmpty(channelBandwidth5g.getText()) ? 0 : CommonConsts.CHANNEL_BANDWIDTH_5G_RESVERSE.get(channelBandwidth5g.getText()));
        return data;
    }

    /**
     * Runs every check without returning early, so each invalid field shows its error at once, and
     * returns true only if all checks pass. The 2.4G name is required even while 2.4G is switched
     * off.
     */
    private boolean wifiSettingSubmitCheck() {
        boolean isChecked = true;
        if (TextUtils.isEmpty(wifiSsid2G.getText())) {
            CommonUtil.setError(wifiSsid2G,
                    getResources().getString(R.string.alert_ssid_empty));
            isChecked = false;
        }
        // A password field is required only while its band's password switch is on, and the 5G
        // one only while 5G does not follow 2.4G.
        if (passwordEnable2G.isChecked() && TextUtils.isEmpty(wifiPassword2G.getText())) {
            CommonUtil.setError(wifiPassword2G.getPasswordInput(),
                    getResources().getString(R.string.alert_wifi_password_empty));
            isChecked = false;
        }
        // Reads the 5G field before the copy below. So with sameAs2G on, an empty 5G field still
        // fails here even though it is filled from 2.4G a few lines later.
        if (TextUtils.isEmpty(wifiSsid5G.getText())) {
            CommonUtil.setError(wifiSsid5G,
                    getResources().getString(R.string.alert_ssid_empty));
            isChecked = false;
        }
        if (!sameAs2G.isChecked() && passwordEnable5G.isChecked() && TextUtils.isEmpty(wifiPassword5G.getText())) {
            CommonUtil.setError(wifiPassword5G.getPasswordInput(),
                    getResources().getString(R.string.alert_wifi_password_empty));
            isChecked = false;
        }
        // Keeps the 5G field equal to the 2.4G name whenever the bands are linked, matching what
        // setWifi5GRequestData sends.
        if (sameAs2G.isChecked()) {
            wifiSsid5G.setText(wifiSsid2G.getText());
        }

        // Example: 2.4G "Home" and 5G "Home" with sameAs2G off shows the alert and fails. The
        // comparison is exact, so "home" against "Home" passes.
        if (!sameAs2G.isChecked()) {
            if (wifiSsid2G.getText().toString().equals(wifiSsid5G.getText().toString())) {
                showSsidSameAlert();
                isChecked = false;
            }
        }

        return isChecked;
    }

    /**
     * Stores both band objects and refills the form; it is the only assigner of info2G and info5G.
     * It touches views directly, so it must run on the UI thread.
     */
    public void showWifiInfo(WifiInfo2G info2g, WifiInfo5G info5g) {
        this.info2G = info2g;
        this.info5G = info5g;
        initInput();
    }

    /**
     * Resets both tabs to unselected, with no background and white text, so the caller can then
     * highlight exactly one.
     */
    private void resetSegment() {
        basicSettingSegment.setBackgroundResource(0);
        basicSettingSegment.setTextColor(Color.WHITE);
        advanceSettingSegment.setBackgroundResource(0);
        advanceSettingSegment.setTextColor(Color.WHITE);
    }

    /**
     * Highlights the basic tab and shows only the basic part; showAdvanceSetting below is its
     * mirror.
     */
    public void showBasicSetting(View view) {
        resetSegment();
        basicSettingSegment.setBackgroundResource(R.drawable.left_connected_devices_segment_item_selected);
        basicSettingSegment.setTextColor(getResources().getColor(R.color.toast_positive));

        basicSettingPart.setVisibility(View.VISIBLE);
        advanceSettingPart.setVisibility(View.GONE);
    }

    public void showAdvanceSetting(View view) {
        resetSegment();
        advanceSettingSegment.setBackgroundResource(R.drawable.right_connected_devices_segment_item_selected);
        advanceSettingSegment.setTextColor(getResources().getColor(R.color.toast_positive));

        basicSettingPart.setVisibility(View.GONE);
        advanceSettingPart.setVisibility(View.VISIBLE);
    }

    /**
     * Each show*Dialog passes CommonUtil the band, the setting kind and an option array resource.
     * The 2.4G handlers pass TYPE_2G and the show5G* ones pass TYPE_5G. The 5G network method,
     * channel and bandwidth dialogs use their own _5g arrays, while security method, agritourism
     * and power share the 2.4G arrays.
     */
    public void showSecurityMethodDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_2G, WifiAdvanceSettingType.TYPE_SECURITY_METHOD, R.array.security_method_arr);
    }

    public void showSecurityAgritourismDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_2G, WifiAdvanceSettingType.TYPE_SECURITY_AGRITOURISM, R.array.security_agritourism_arr);
    }

    public void showTransmissionPowerDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_2G, WifiAdvanceSettingType.TYPE_TRANSMISSION_POWER, R.array.transmission_power_arr);
    }

    public void showNetworkMethodDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_2G, WifiAdvanceSettingType.TYPE_NETWORK_METHOD, R.array.network_method_arr);
    }

    public void showNetworkChanelDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_2G, WifiAdvanceSettingType.TYPE_NETWORK_CHANNEL, R.array.network_channel_arr);
    }

    public void showChanelBandwidthDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_2G, WifiAdvanceSettingType.TYPE_CHANNEL_BANDWIDTH, R.array.channel_bandwidth_arr);
    }

    public void show5GSecurityMethodDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_5G, WifiAdvanceSettingType.TYPE_SECURITY_METHOD, R.array.security_method_arr);
    }

    public void show5GSecurityAgritourismDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_5G, WifiAdvanceSettingType.TYPE_SECURITY_AGRITOURISM, R.array.security_agritourism_arr);
    }

    public void show5GTransmissionPowerDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_5G, WifiAdvanceSettingType.TYPE_TRANSMISSION_POWER, R.array.transmission_power_arr);
    }

    public void show5GNetworkMethodDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_5G, WifiAdvanceSettingType.TYPE_NETWORK_METHOD, R.array.network_method_5g_arr);
    }

    public void show5GNetworkChanelDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_5G, WifiAdvanceSettingType.TYPE_NETWORK_CHANNEL, R.array.network_channel_5g_arr);
    }

    public void show5GChanelBandwidthDialog(View view) {
        CommonUtil.showWifiAdvanceSettingItemDialog(context, WifiType.TYPE_5G, WifiAdvanceSettingType.TYPE_CHANNEL_BANDWIDTH, R.array.channel_bandwidth_5g_arr);
    }

    /**
     * Stores the chosen security method label. The other rows change only when the choice crosses
     * between "不加密" and an encrypted method, which the agritourism row's visibility detects. A
     * null argument throws at the equals call.
     */
    public void listenSecurityMethod2gChange(String security_method) {
        securityMethod2g.setText(security_method);
        // Example: picking "不加密" while the agritourism row is visible hides and clears it, turns
        // the password switch off and hides the password field. Picking it again changes only the
        // method label.
        if (security_method.equals("不加密")) {
            if (securityAgritourism2gLayout.getVisibility() == View.VISIBLE) {
                securityAgritourism2gLayout.setVisibility(View.GONE);
                securityAgritourism2g.setText("");

                if (passwordEnable2G.isChecked()) {
                    passwordEnable2G.setChecked(false);
                }
                if (wifiPasswordLayout2G.getVisibility() == View.VISIBLE) {
                    wifiPasswordLayout2G.setVisibility(View.GONE);
                }
            }
        } else {
            // Coming from the no-encryption state, the agritourism row reopens with "AES" and the
            // password switch and field come back. Moving between two encrypted methods keeps the
            // current agritourism choice.
            if (securityAgritourism2gLayout.getVisibility() != View.VISIBLE) {
                securityAgritourism2gLayout.setVisibility(View.VISIBLE);
                securityAgritourism2g.setText("AES");

                if (!passwordEnable2G.isChecked()) {
                    passwordEnable2G.setChecked(true);
                }
                if (wifiPasswordLayout2G.getVisibility() != View.VISIBLE) {
                    wifiPasswordLayout2G.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Mirror of listenSecurityMethod2gChange for the 5G rows, switch and password field.
     */
    public void listenSecurityMethod5gChange(String security_method) {
        securityMethod5g.setText(security_method);
        if (security_method.equals("不加密")) {
            if (securityAgritourism5gLayout.getVisibility() == View.VISIBLE) {
                securityAgritourism5gLayout.setVisibility(View.GONE);
                securityAgritourism5g.setText("");

                if (passwordEnable5G.isChecked()) {
                    passwordEnable5G.setChecked(false);
                }
                if (wifiPasswordLayout5G.getVisibility() == View.VISIBLE) {
                    wifiPasswordLayout5G.setVisibility(View.GONE);
                }
            }
        } else {
            if (securityAgritourism5gLayout.getVisibility() != View.VISIBLE) {
                securityAgritourism5gLayout.setVisibility(View.VISIBLE);
                securityAgritourism5g.setText("AES");

                if (!passwordEnable5G.isChecked()) {
                    passwordEnable5G.setChecked(true);
                }
                if (wifiPasswordLayout5G.getVisibility() != View.VISIBLE) {
                    wifiPasswordLayout5G.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
