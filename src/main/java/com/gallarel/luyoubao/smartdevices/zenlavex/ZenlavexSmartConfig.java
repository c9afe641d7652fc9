/*
 * Provides the concrete provisioning screen. renderView inflates the layout, binds the inherited
 * view fields, keeps searching after a timeout, then calls init and starts a MatrixWifiInfoGetTask
 * with this activity. afterGetWifiInfo prefills the SSID and password from the router info. A
 * SwipeRefreshLayout serves as the spinner: onShowConfigDialog turns it on, and an error or a
 * finished search turns it off.
 */
package com.gallarel.luyoubao.smartdevices.zenlavex;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.model.WifiInfo2G;
import com.gallarel.luyoubao.model.WifiInfo5G;
import com.gallarel.luyoubao.task.matrix.MatrixWifiInfoGetTask;
import com.gallarel.luyoubao.util.CommonUtil;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.List;
import java.util.Map;

public class ZenlavexSmartConfig extends SmartConfig {
    private static final String TAG = ZenlavexSmartConfig.class.getSimpleName();

    private SwipeRefreshLayout progress_layout;
    
    @Override
    public void renderView(Bundle savedInstanceState) {
        LibLog.d(TAG, "renderView()");
        setContentView(R.layout.zenlavex_activity_smartconfig);
        
        // The layout is used only as a progress indicator and starts hidden.
        progress_layout = (SwipeRefreshLayout)findViewById(R.id.progress_layout);
        progress_layout.setColorSchemeResources(android.R.color.holo_blue_bright,  
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        progress_layout.setRefreshing(false);
        
        connectBtn = (Button) findViewById(R.id.startConfig_btn);
        ssidEt = (TextView) findViewById(R.id.ssid);
        pwdEt = (EditText) findViewById(R.id.pwd);
        showPwd = (CheckBox) findViewById(R.id.showPwd);
        deviceCountGroup = (RadioGroup) findViewById(R.id.deviceCountGroup);
        
        // Set to true so the base handler's timeout case skips onError and the search can still
        // report.
        mSearchIfTimeOut = true;
        
        // init attaches listeners to connectBtn and pwdEt, so it must follow the findViewById
        // calls above.
        init();
        initData();
    }

    private void initData() {
        MatrixWifiInfoGetTask task = new MatrixWifiInfoGetTask(this);
        task.execute();
    }
    @Override 
    public void onError(int detailCode) {
        LibLog.d(TAG, "onError()-errorCode:" + detailCode);
        // Every error only stops the spinner; the code is just logged.
        progress_layout.setRefreshing(false);
    }

    @Override 
    public void onSearchFinish(List<Device> devices) {
        LibLog.d(TAG, "onSearchFinish()-devices:" + devices);
        progress_layout.setRefreshing(false);
        // The screen closes after any search result, including an empty device list.
        finish();
    }

    @Override
    public void onConfigSuccess(Map<String, String> mUids) {
        LibLog.d(TAG, "onConfigSuccess()-uids:" + mUids);
        CommonUtil.showCustomToast(this, true, "配置成功，查找终端中");
    }
    
    /**
     * do refresh
     */
    @Override
    public void onShowConfigDialog() {
        LibLog.d(TAG, "onShowConfigDialog()");
        progress_layout.setRefreshing(true);
    }

    public void afterGetWifiInfo(WifiInfo2G info2g, WifiInfo5G info5g) {
        String ssid = CommonUtil.getSsid(this);
        String pwd;
        // The current SSID picks info2g's password when it equals info2g's SSID; otherwise
        // info5g's password is used, even if that SSID matches neither.
        if(ssid.equals(info2g.getSsid())){
            pwd = info2g.getPassword();
        } else {
            pwd = info5g.getPassword();
        }
        ssidEt.setText(ssid);
        // Setting the text fires the base class's password watcher, which re-evaluates the connect
        // button.
        pwdEt.setText(pwd);
    }
    public void doBack(View view) {
        finish();
    }
}
