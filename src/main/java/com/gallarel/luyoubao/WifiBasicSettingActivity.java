/*
 * Shows the router's 2.4G and 5G wifi basic settings (on/off, network name, password), lets the
 * user edit them and submits them. On setup it wires each band's switch to show or hide that
 * band's input section. It then starts a background thread under a loading dialog. showWifiInfo
 * stores two info objects in info2G and info5G and fills the inputs from them. The advance pages
 * receive those objects and may return replacements through onActivityResult. Saving validates the
 * inputs, asks for confirmation, then builds one JSON object per band from the switches, the
 * inputs and the stored info fields, and runs a setting task with them.
 */
package com.gallarel.luyoubao;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.background.MatrixWifiInfoGetThread;
import com.gallarel.luyoubao.background.MatrixWifiSettingTask;
import com.gallarel.luyoubao.model.WifiInfo2G;
import com.gallarel.luyoubao.model.WifiInfo5G;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.widget.CustomDialog;
import com.gallarel.luyoubao.widget.SwitchView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_wifi_setting_2)
public class WifiBasicSettingActivity extends BasicActivity {

    private static final String TAG = "WifiBasicSettingActivity";

    /**
     * Request codes that let onActivityResult tell which advance page returned, so the result
     * replaces only that band's info.
     */
    private static final int CALL_BACK_WHEN_FROM_2G_ADVANCE_PAGE = 1000;

    private static final int CALL_BACK_WHEN_FROM_5G_ADVANCE_PAGE = 2000;

    @ViewById(R.id.state_2g)
    SwitchView state2g;

    @ViewById(R.id.state_5g)
    SwitchView state5g;
    @ViewById(R.id.ssid_2g)
    TextView ssid2g;
    @ViewById(R.id.ssid_5g)
    TextView ssid5g;
    @ViewById(R.id.input_ssid_2g)
    EditText inputSsid2g;
    @ViewById(R.id.input_ssid_5g)
    EditText inputSsid5g;
    @ViewById(R.id.input_password_2g)
    EditText inputPassword2g;
    @ViewById(R.id.input_password_5g)
    EditText inputPassword5g;

    @ViewById(R.id.basic_body_2g)
    LinearLayout basicBody2g;
    @ViewById(R.id.basic_body_5g)
    LinearLayout basicBody5g;

    /**
     * Holds the last 2.4G settings stored by showWifiInfo or returned by the 2.4G advance page.
     * Every save field other than enabled, ssid and password is read from here, so it has to be
     * set before the user confirms a save.
     */
    private WifiInfo2G info2G;

    private WifiInfo5G info5G;

    /**
     * Validation runs first. The confirmation dialog appears only if every check passes, and only
     * its confirm button actually sends the settings.
     */
    public void doSave(View v){
        if(wifiSettingSubmitCheck()){
            showSettingAlert();
        }
    }

    @Click(R.id.back)
    void doBack() {
        finish();
    }

    @Click(R.id.jump_to_2g_advance_page)
    void jumpTo2GAdvancePage(){
        Intent intent = new Intent(context, WifiAdvanceSetting2GActivity_.class);
        // Hands the current 2.4G object to the advance page. Its result comes back under request
        // code 1000 and replaces info2G.
        intent.putExtra("info", info2G);
        startActivityForResult(intent, CALL_BACK_WHEN_FROM_2G_ADVANCE_PAGE);
    }

    private void listenState2GSwitch(){
        state2g.setStateChangeListener(new SwitchView.OnStateChangeListener() {
            @Override
            public void onStateChangeListener(boolean open) {
                // Hides the 2.4G input section while the switch is off. The field contents stay as
                // they are and are still sent on save; the checked-change callback below does
                // nothing.
                basicBody2g.setVisibility(open ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
    }

    @Click(R.id.jump_to_5g_advance_page)
    void jumpTo5GAdvancePage(){
        Intent intent = new Intent(context, WifiAdvanceSetting5GActivity_.class);
        intent.putExtra("info", info5G);
        startActivityForResult(intent, CALL_BACK_WHEN_FROM_5G_ADVANCE_PAGE);
    }

    private void listenState5GSwitch(){
        state5g.setStateChangeListener(new SwitchView.OnStateChangeListener() {
            @Override
            public void onStateChangeListener(boolean open) {
                basicBody5g.setVisibility(open ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
    }


    @AfterViews
    void init(){
        CommonUtil.setStatusBarTintColor(this);
        initEvent();
        initData();
    }

    private void initEvent(){
        listenState2GSwitch();
        listenState5GSwitch();
    }

    private void initData(){
        MatrixWifiInfoGetThread thread = new MatrixWifiInfoGetThread(context);
        // Creates and shows the loading dialog and gives it to the thread before the thread
        // starts.
        thread.setDialog(CommonUtil.showCircleoading(context, context.getResources().getString(R.string.circle_loading_text)));
        thread.start();
    }

    public void showWifiInfo(WifiInfo2G info2G, WifiInfo5G info5G) {
        // Both fields are stored before initInput runs, because initInput and the save path read
        // the fields, not these arguments.
        this.info2G = info2G;
        this.info5G = info5G;
        initInput();
    }

    private void initInput(){
        // Runs when at least one info is present. A null in the other one is skipped by its status
        // call below, and the init*Info methods catch exceptions.
        if(info2G!=null || info5G!=null) {
            initWifiStatus();
            init2GInfo();
            init5Ginfo();
        }
    }

    private void initWifiStatus(){
        initWifi2GStatus();
        initWifi5GStatus();
    }

    private void initWifi2GStatus() {
        if(info2G!=null) {
            state2g.setChecked(info2G.isEnabled());
        }
    }

    private void initWifi5GStatus() {
        if(info5G!=null) {
            state5g.setChecked(info5G.isEnabled());
        }
    }

    private void init2GInfo(){
        try {
            // Section visibility is set here straight from the loaded enabled flag. ssid2g shows
            // the current name, while inputSsid2g gets an editable copy of it.
            basicBody2g.setVisibility(info2G.isEnabled()? View.VISIBLE : View.GONE);
            ssid2g.setText(info2G.getSsid());
            inputSsid2g.setText(info2G.getSsid());
            inputPassword2g.setText(info2G.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
        }
    }

    private void init5Ginfo(){
        try {
            basicBody5g.setVisibility(info5G.isEnabled()? View.VISIBLE : View.GONE);
            ssid5g.setText(info5G.getSsid());
            inputSsid5g.setText(info5G.getSsid());
            inputPassword5g.setText(info5G.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result leaves both info objects unchanged. On OK the returned backInfo object
        // replaces the stored one wholesale, so the next save uses its advanced fields.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == CALL_BACK_WHEN_FROM_2G_ADVANCE_PAGE) {
                info2G = (WifiInfo2G) data.getSerializableExtra("backInfo");
                LogUtil.debug(TAG, "back info2g:" + info2G);
            }else if(requestCode == CALL_BACK_WHEN_FROM_5G_ADVANCE_PAGE){
                info5G = (WifiInfo5G) data.getSerializableExtra("backInfo");
                LogUtil.debug(TAG, "back info5g:" + info5G);
            }
        }
    }

    /**
     * Sends a map with keys "2g" and "5g", each holding a JSONObject. Both bands are always
     * included, even a band whose switch is off.
     */
    private void setWifi() throws JSONException{
        Map<String, Object> data = new HashMap<String, Object>();
        JSONObject content2G = new JSONObject();
        JSONObject content5G = new JSONObject();
        data.put("2g", setWifi2GRequestData(content2G));
        data.put("5g", setWifi5GRequestData(content5G));
        MatrixWifiSettingTask matrixWifiSettingTask = new MatrixWifiSettingTask(context);
        matrixWifiSettingTask.setWifiInfo(data);
        matrixWifiSettingTask.execute();
    }

    private JSONObject setWifi2GRequestData(JSONObject content2G) throws JSONException{
        // enabled, ssid and password come from the screen. Every other field is copied unchanged
        // from info2G, as last loaded or as returned by the advance page.
        content2G.put("enabled", state2g.isChecked());
        content2G.put("ssid", inputSsid2g.getText());
        content2G.put("security_mode", info2G.getSecurity_mode());
        content2G.put("encrypt", info2G.getEncrypt());
        content2G.put("password", inputPassword2g.getText());
        content2G.put("broadcastssid", info2G.isBroadcastssid());
        content2G.put("power", info2G.getPower());
        content2G.put("net_type", info2G.getNet_type());
        content2G.put("channel", info2G.getChannel());
        content2G.put("band_width_mode", info2G.getBand_width_mode());
        return content2G;
    }

    private JSONObject setWifi5GRequestData(JSONObject content5G) throws JSONException{
        content5G.put("enabled", state5g.isChecked());
        // same_as_2g comes from info5G, not from the screen. wifiSettingSubmitCheck reads the same
        // flag to decide whether identical names are allowed.
        content5G.put("same_as_2g", info5G.isSame_as_2g());

        content5G.put("ssid", inputSsid5g.getText());
        content5G.put("security_mode", info5G.getSecurity_mode());
        content5G.put("encrypt", info5G.getEncrypt());
        content5G.put("password", inputPassword5g.getText());
        content5G.put("power", info5G.getPower());
        content5G.put("broadcastssid", info5G.isBroadcastssid());
        content5G.put("net_type", info5G.getNet_type());
        content5G.put("channel", info5G.getChannel());
        content5G.put("band_width_mode", info5G.getBand_width_mode());
        return content5G;
    }

    public void showSettingAlert() {
        final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
        dialog.setTitle("提示");
        dialog.setMessage(getResources().getString(R.string.lan_setting_alert));
        dialog.setDialogType(CustomDialog.CustomDialogEnum.TYPE_2);
        // Outside touches are disabled, so the dialog closes only through one of its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setBtn1Label(context.getResources().getString(R.string.btn_cancel));
        dialog.setBtn2Label(getResources().getString(R.string.btn_confirm));
        dialog.setBtn1ClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Cancel only closes the dialog; nothing is sent.
                        dialog.dismiss();
                    }
                });

        dialog.setBtn2ClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        // If building the request throws a JSONException, the exception is only
                        // printed: no task runs and the user sees no message.
                        try {
                            setWifi();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
        dialog.show();
        CommonUtil.setDialogAttribute(context, dialog);
    }

    /**
     * Single-button notice shown by the submit check when both bands have the same name while
     * same_as_2g is off. Unlike the confirmation dialog, this one also closes on an outside touch.
     */
    public void showSsidSameAlert() {
        final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
        dialog.setTitle("提示");
        dialog.setBtn3Label(context.getResources().getString(R.string.btn_confirm));
        dialog.setMessage("请将2.4G与5G设置为不同的网络名称。\n因为您已关闭“应用与2.4G相同的设置”选项。");
        dialog.setDialogType(CustomDialog.CustomDialogEnum.TYPE_3);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setBtn3ClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
        CommonUtil.setDialogAttribute(context, dialog);
    }

    private boolean wifiSettingSubmitCheck(){
        // Checks every field instead of stopping at the first failure, so each empty input gets
        // its own error mark. Example: an empty 2.4G password and an empty 5G name are both
        // marked, and the method returns false.
        boolean checkResult = true;
        if(TextUtils.isEmpty(inputSsid2g.getText())){
            CommonUtil.setError(inputSsid2g, getResources().getString(R.string.alert_ssid_empty));
            checkResult = false;
        }
        if(TextUtils.isEmpty(inputPassword2g.getText())){
            CommonUtil.setError(inputPassword2g, getResources().getString(R.string.alert_wifi_password_empty));
            checkResult = false;
        }

        if(TextUtils.isEmpty(inputSsid5g.getText())){
            CommonUtil.setError(inputSsid5g, getResources().getString(R.string.alert_ssid_empty));
            checkResult = false;
        }
        if(TextUtils.isEmpty(inputPassword5g.getText())){
            CommonUtil.setError(inputPassword5g, getResources().getString(R.string.alert_wifi_password_empty));
            checkResult = false;
        }

        // The duplicate-name rule applies only while 5G is switched on and same_as_2g is false,
        // and the comparison is exact text. Example: both names "home" with same_as_2g false shows
        // the alert and blocks the save; with same_as_2g true the save goes on.
        if(state5g.isChecked()){
            if(!info5G.isSame_as_2g() && inputSsid2g.getText().toString().equals(inputSsid5g.getText().toString())){
                showSsidSameAlert();
                checkResult = false;
            }
        }
        return checkResult;
    }
}
