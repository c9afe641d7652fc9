/*
 * Shows and edits a router's LAN address, subnet mask and DHCP address pool. After the views are
 * bound, init wires the DHCP switch and the LAN IP watcher, then starts MatrixLanInfoGetTask, and
 * displayLanInfo fills the form from a MatrixLanInfo. The pool start and end fields hold only the
 * last octet, and the first three octets sit in prefix labels that follow the LAN IP. Saving
 * validates the form, builds a request map, asks for confirmation in a dialog, and only on confirm
 * hands the map to MatrixLanSettingTask.
 */
package com.gallarel.luyoubao;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.background.MatrixLanInfoGetTask;
import com.gallarel.luyoubao.background.MatrixLanSettingTask;
import com.gallarel.luyoubao.model.MatrixLanInfo;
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

@EActivity(R.layout.activity_lan_setting)
public class LanSettingActivity extends BasicActivity {

    private static final String TAG = "LanSettingActivity";
    @ViewById(R.id.lan_ip_address)
    EditText lanIp;
    @ViewById(R.id.lan_mask)
    EditText lanMask;
    @ViewById(R.id.lan_dhcp_service)
    SwitchView dhcpEnable;
    @ViewById(R.id.lan_dhcp_part)
    LinearLayout lanDhcpSettingLayout;
    /**
     * Holds only the final octet of the pool start address; lanSettingSubmitCheck compares it as a
     * number with ipaddrStop.
     */
    @ViewById(R.id.lan_ip_start)
    EditText ipaddrStart;
    @ViewById(R.id.lan_ip_stop)
    EditText ipaddrStop;
    /**
     * Read-only label holding the first three octets plus a trailing dot, such as "192.168.1.",
     * which is prepended to the typed octet when the request is built.
     */
    @ViewById(R.id.ip_start_prefix)
    TextView ipStartPrefix;
    @ViewById(R.id.ip_stop_prefix)
    TextView ipStopPrefix;

    /**
     * Listeners are attached before the fetch starts, so text set later by displayLanInfo also
     * passes through the IP watcher.
     */
    @AfterViews
    void init() {
        CommonUtil.setStatusBarTintColor(this);
        addListener();
        initLanData();
    }


    @Click(R.id.title_back)
    void doBack() {
        finish();
    }

    private void addListener() {
        addDhcpServiceEnableChangeListener();
        addIpAddressTextWacher();
    }

    private void addIpAddressTextWacher() {
        lanIp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String tmp = editable.toString();
                updateIpRange(tmp);

            }
        });
    }

    private void updateIpRange(String tmp) {
        String[] tmpArr = tmp.split("\\.");
        if (tmpArr.length == 4) {
            ipStartPrefix.setText(String.format("%s.%s.%s.", tmpArr[0], tmpArr[1], tmpArr[2]));
            ipStopPrefix.setText(String.format("%s.%s.%s.", tmpArr[0], tmpArr[1], tmpArr[2]));
        }
    }

    /**
     * Only the custom state callback toggles the pool section; the CompoundButton callback is left
     * empty.
     */
    private void addDhcpServiceEnableChangeListener() {
        dhcpEnable.setStateChangeListener(new SwitchView.OnStateChangeListener() {
            @Override
            public void onStateChangeListener(boolean isChecked) {
                lanDhcpSettingLayoutOperation(isChecked);
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            }
        });
    }


    /**
     * GONE removes the pool section from the layout instead of leaving blank space.
     */
    protected void lanDhcpSettingLayoutOperation(boolean show) {
        if (show) {
            lanDhcpSettingLayout.setVisibility(View.VISIBLE);
        } else {
            lanDhcpSettingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only starts the fetch of the current LAN settings; the form is not filled here.
     */
    private void initLanData() {
        MatrixLanInfoGetTask task = new MatrixLanInfoGetTask(context);
        task.execute();
    }

    public void doBack(View view) {
        finish();
    }

    public void btnLanSave(View view) {
        LogUtil.debug(TAG, "btnLanSave");
        // The request is built and confirmed only after every check passes.
        if (lanSettingSubmitCheck()) {
            doSettingOperation(true);
        }
    }

    private void doSettingOperation(boolean showAlert) {
        final Map<String, Object> request = new HashMap<>();
        request.put("ip", lanIp.getText().toString());
        request.put("net_mask", lanMask.getText().toString());
        request.put("dhcp_enabled", dhcpEnable.isChecked());
        if (dhcpEnable.isChecked()) {
            request.put("ipaddr_start", ipStartPrefix.getText().toString() + ipaddrStart.getText().toString());
            request.put("ipaddr_end", ipStopPrefix.getText().toString() + ipaddrStop.getText().toString());
            request.put("gateway", lanIp.getText().toString());
            request.put("dhcp_net_mask", lanMask.getText().toString());
            request.put("time", 3600);
        }
        if (showAlert) {
            showSettingAlert(request);
        } else {
            saveLanSetting(request);
        }
    }

    /**
     * Cancel only dismisses; confirm dismisses and then saves. Touching outside does not close the
     * dialog, and the dialog attributes are applied after show.
     */
    public void showSettingAlert(final Map<String, Object> request) {
        final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
        dialog.setTitle("提示");
        dialog.setMessage(getResources().getString(R.string.alert_lan_setting));
        dialog.setDialogType(CustomDialog.CustomDialogEnum.TYPE_2);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setBtn1Label(context.getResources().getString(R.string.btn_cancel));
        dialog.setBtn2Label(getResources().getString(R.string.btn_confirm));
        dialog.setBtn1ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setBtn2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                saveLanSetting(request);
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.custom_dialog_style);
        dialog.show();
        CommonUtil.setDialogAttribute(context, dialog);

    }

    /**
     * A new task is created for each save and given the request map before execute.
     */
    private void saveLanSetting(Map<String, Object> request) {
        MatrixLanSettingTask task = new MatrixLanSettingTask(context);
        task.setLanInfo(request);
        task.execute();
    }

    /**
     * Checks run in order and the first failure shows its toast and stops. The pool octets are
     * required even when DHCP is off. The range test is numeric, so "10" and "9" are rejected
     * because 10 >= 9, and equal values are rejected too.
     */
    private boolean lanSettingSubmitCheck() {
        boolean valid = false;
        if (TextUtils.isEmpty(lanIp.getText())) {
            CommonUtil.showCustomToast(context, false, getResources().getString(R.string.alert_ip_empty));
        } else if (TextUtils.isEmpty(lanMask.getText())) {
            CommonUtil.showCustomToast(context, false, getResources().getString(R.string.alert_lan_mask_empty));
        } else if (TextUtils.isEmpty(ipaddrStart.getText())) {
            CommonUtil.showCustomToast(context, false, getResources().getString(R.string.alert_ip_start_empty));
        } else if (TextUtils.isEmpty(ipaddrStop.getText())) {
            CommonUtil.showCustomToast(context, false, getResources().getString(R.string.alert_ip_end_empty));
        } else if (Integer.valueOf(ipaddrStart.getText().toString()) >= Integer.valueOf(ipaddrStop.getText().toString())) {
            CommonUtil.showCustomToast(context, false, getResources().getString(R.string.alert_ip_end_bigger_than_ip_start));
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * A null lanInfo is ignored. An exception anywhere while filling is caught and logged, so
     * fields set before it keep their new values.
     */
    public void displayLanInfo(MatrixLanInfo lanInfo) {
        if (lanInfo != null) {
            try {
                dhcpEnable.setChecked(lanInfo.isDhchEnable());
                lanDhcpSettingLayoutOperation(lanInfo.isDhchEnable());
                lanIp.setText(lanInfo.getIp());
                lanMask.setText(lanInfo.getNetMask());

                ipStartPrefix.setText(lanInfo.getIpaddrStart().substring(0, lanInfo.getIpaddrStart().lastIndexOf(".") + 1));
                ipaddrStart.setText(lanInfo.getIpaddrStart().substring(lanInfo.getIpaddrStart().lastIndexOf(".") + 1));
                ipStopPrefix.setText(lanInfo.getIpaddrEnd().substring(0, lanInfo.getIpaddrEnd().lastIndexOf(".") + 1));
                ipaddrStop.setText(lanInfo.getIpaddrEnd().substring(lanInfo.getIpaddrEnd().lastIndexOf(".") + 1));


                // Each cursor moves to the end of its text; the pool fields use the length of the
                // octet only.
                if (!TextUtils.isEmpty(lanInfo.getIp())) {
                    lanIp.setSelection(lanInfo.getIp().length());
                }
                if (!TextUtils.isEmpty(lanInfo.getNetMask())) {
                    lanMask.setSelection(lanInfo.getNetMask().length());
                }
                if (!TextUtils.isEmpty(lanInfo.getIpaddrStart())) {
                    ipaddrStart.setSelection(lanInfo.getIpaddrStart().substring(lanInfo.getIpaddrStart().lastIndexOf(".") + 1).length());
                }
                if (!TextUtils.isEmpty(lanInfo.getIpaddrEnd())) {
                    ipaddrStop.setSelection(lanInfo.getIpaddrEnd().substring(lanInfo.getIpaddrEnd().lastIndexOf(".") + 1).length());
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.debug(TAG, CommonUtil.wholeExceptionInfo(e));
            }
        }
    }
}
