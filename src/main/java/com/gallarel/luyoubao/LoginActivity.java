/*
 * Collects a router address, username and password and starts a login. initLayout reads the intent
 * extras into fields that initData then uses to choose which rows are shown and what is prefilled.
 * Any type other than "normal" shows every row empty; otherwise the gateway IP is filled and the
 * name and password come from the stored router found by the current BSSID. doLogin checks
 * support, SSID and the fields in turn, and only the matrix router type goes on to
 * CommonUtil.silenceLogin. jumpToDeviceDetailPage makes sure a service record exists, marks the
 * router's state as 1, and closes the screen.
 */
package com.gallarel.luyoubao;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallarel.luyoubao.db.ModouRouterServiceTable;
import com.gallarel.luyoubao.db.ModouRouterTable;
import com.gallarel.luyoubao.enumeration.RouterType;
import com.gallarel.luyoubao.model.ModouRouter;
import com.gallarel.luyoubao.model.ModouRouterService;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.widget.CustomPasswordWidget;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BasicActivity {

    private static final String TAG = "LoginActivity";
    @ViewById(R.id.login_name)
    EditText loginName;
    @ViewById(R.id.login_password)
    CustomPasswordWidget loginPassword;
    @ViewById(R.id.login_ip)
    EditText loginIp;
    @ViewById(R.id.name_layout)
    LinearLayout nameLayout;
    @ViewById(R.id.ip_layout)
    LinearLayout ipLayout;
    @ViewById(R.id.password_layout)
    LinearLayout passwordLayout;
    @ViewById(R.id.error_tip)
    TextView errorTip;
    @ViewById(R.id.device_name)
    TextView deviceName;

    /**
     * These defaults stay in force when the intent lacks the matching extra.
     */
    private boolean showNameLayout = false;
    private boolean showErrorTip = false;
    private String type = "normal";

    @AfterViews
    void init(){
        CommonUtil.setStatusBarTintColor(this);
        initLayout();
        initData();
    }

    /**
     * Must run before initData, which reads type, showNameLayout and showErrorTip.
     */
    private void initLayout() {
        Intent intent = getIntent();
        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type");
        }
        if (intent.hasExtra("showNameLayout")) {
            showNameLayout = intent.getBooleanExtra("showNameLayout", false);
        }
        if (intent.hasExtra("showErrorTip")) {
            showErrorTip = intent.getBooleanExtra("showErrorTip", false);
        }
    }

    private void initData() {
        deviceName.setText(CommonUtil.getSsid(context));
        // A non-normal type skips the router table and shows all three rows cleared.
        if (!"normal".equals(type)) {
            ipLayout.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
            loginIp.setText("");
            loginName.setText("");
            loginPassword.setText("");
        } else if (TextUtils.isEmpty(CommonUtil.getRouterIp(context))) {
            CommonUtil.showCustomToast(context, false, "网关数据不合法", 1000);
        } else {
            loginIp.setText(CommonUtil.getRouterIp(context));
            errorTip.setVisibility(showErrorTip ? View.VISIBLE : View.GONE);
            // The stored router is looked up by the value CommonUtil.getBssid returns; without a
            // match the name and password stay untouched.
            ModouRouter info = ModouRouterTable.findRouterByMac(CommonUtil.getBssid(context));
            if (info == null) {
                CommonUtil.showCustomToast(context, false, "当前路由器核心数据不合法", 1000);
                return;
            }
            // showNameLayout takes effect only when no error tip is shown.
            if (showNameLayout && !showErrorTip) {
                nameLayout.setVisibility(View.VISIBLE);
                ipLayout.setVisibility(View.VISIBLE);
            } else {
                // For a matrix router the username is fixed to "matrix" and its row hidden.
                if (RouterType.TYPE_MATRIX.toString().equals(info.getRouterType())) {
                    loginName.setText("matrix");
                    nameLayout.setVisibility(View.GONE);
                } else {
                    nameLayout.setVisibility(View.VISIBLE);
                    ipLayout.setVisibility(View.VISIBLE);
                    loginName.setText(TextUtils.isEmpty(info.getUsername()) ? "" : info.getUsername());
                }
            }
            // With an error tip, or with no stored password, the field starts empty; otherwise the
            // stored password is filled in.
            loginPassword.setText(showErrorTip || TextUtils.isEmpty(info.getPassword()) ? "" : info.getPassword());
        }
    }

    public void doLogin(View view) {
        if (!CommonUtil.supportCheck(context)) {
            CommonUtil.showRouterNotSupportAlert(context);
        } else if (!CommonUtil.ssidCheck(context)) {
            CommonUtil.showSsidChangeDialog(context);
        } else if (sumbmitCheck()) {
            dispatchLoginTask();
        }
    }

    public void doBack(View view) {
        finish();
    }

    /**
     * Every check runs instead of stopping at the first failure, so each empty field gets its own
     * error mark. The IP is checked only while its field is enabled, and a non-empty IP is saved
     * through setRouterIp even if a later check fails.
     */
    private boolean sumbmitCheck() {
        boolean flag = true;
        if (loginIp.isEnabled()) {
            if (TextUtils.isEmpty(loginIp.getText())) {
                CommonUtil.setError(loginIp, context.getString(R.string.router_ip_empty_alert));
                CommonUtil.showCustomToast(context, false, context.getString(R.string.router_ip_empty_alert), 1000);
                flag = false;
            } else {
                CommonUtil.setRouterIp(context, loginIp.getText().toString());
            }
        }
        if (TextUtils.isEmpty(loginName.getText())) {
            CommonUtil.setError(loginName, context.getString(R.string.username_empty_alert));
            CommonUtil.showCustomToast(context, false, context.getString(R.string.username_empty_alert), 1000);
            flag = false;
        }
        if (TextUtils.isEmpty(loginPassword.getText())) {
            CommonUtil.setError(loginPassword.getPasswordInput(), context.getString(R.string.password_empty_alert));
            CommonUtil.showCustomToast(context, false, context.getString(R.string.password_empty_alert), 1000);
            flag = false;
        }
        return flag;
    }

    /**
     * Only TYPE_MATRIX starts a login; for other router types nothing happens.
     */
    private void dispatchLoginTask() {
        if (RouterType.TYPE_MATRIX.equals(CommonUtil.getRouterType(context))) {
            doMatrixConnectTask();
        }

    }

    /**
     * 用输入的用户名和密码执行静默登录
     */
    private void doMatrixConnectTask() {
        // The first-added flag is set before the silent login, which uses a new ModouRouter
        // holding only the typed name and password.
        CommonUtil.setIsFirstAdded(true, context);
        ModouRouter router = new ModouRouter();
        router.setUsername(loginName.getText().toString());
        router.setPassword(loginPassword.getText().toString());
        CommonUtil.silenceLogin(context, router);
    }


    /**
     * The service record is ensured first, then the router state is set, and only then does the
     * screen close.
     */
    public void jumpToDeviceDetailPage() {
        initRouterService();
        makeRouterStateOn();
        finish();
    }

    private void makeRouterStateOn() {
        ModouRouter router = ModouRouterTable.findRouterByMac(CommonUtil.getBssid(getApplicationContext()));
        // State 1 is written back by the router's id.
        router.setState(1);
        router.update(router.getId());
    }

    /**
     * 若router_service表中没有当前路由器的记录则新增一条
     */
    private void initRouterService() {
        ModouRouter router = ModouRouterTable.findRouterByMac(CommonUtil.getBssid(getApplicationContext()));
        // Service id 1 is looked up for this router, and a record is created only when none
        // exists, so repeated calls add no duplicates.
        ModouRouterService rs = ModouRouterServiceTable.findDataByRouterAndService(router.getId(), 1);
        if (rs == null) {
            rs = new ModouRouterService();
            rs.setRouter(router.getId());
            rs.setService(1);
            rs.setState(1);
            rs.setModifyTime(System.currentTimeMillis());
            rs.save();
        }
    }

    /**
     * Reveals only the name row; the IP and password rows keep their visibility.
     */
    public void doAdd(View view) {
        nameLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, whether through doBack or jumpToDeviceDetailPage, goes through here and
        // plays this transition.
        overridePendingTransition(R.anim.push_in_top, R.anim.push_out_bottom);
    }

}
