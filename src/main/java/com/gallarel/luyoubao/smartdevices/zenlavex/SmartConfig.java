/*
 * Drives a device Wi-Fi provisioning screen on top of SmartConfigActivity. On each resume it fills
 * the SSID field from the current network, then works out in the background whether that network
 * needs a password and enables the password field and connect button to match. A connect click
 * checks the network, arms a 60-second timeout message on mHandler, clears the collected MACs and
 * calls doConnect, and every single-round timeout calls doConnect again. Success callbacks post
 * message 100, which reports the collected MACs, stops the callbacks and starts a device search
 * whose results go to the abstract onSearchFinish or onError.
 */
package com.gallarel.luyoubao.smartdevices.zenlavex;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lsd.smartconfig.lib.ConfigStatus;
import com.lsd.smartconfig.lib.SmartConfigActivity;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.model.SearchDevice;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.NetUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class SmartConfig extends SmartConfigActivity {

    private static final String TAG = "SmartConfig";

    /**find timeout*/
    private static final int TIMEOUT_CONFIG = 60000;

    /**网络不可用 */
    private static final int NET_NOT_CONNECTED = 250;

    /**
     * Lets the anonymous listener and handler classes call this activity's methods; it refers to
     * the same object as SmartConfig.this.
     */
    private SmartConfig me = this;

    /**
     * Each success result adds its MAC as both key and value, so repeated reports of one device
     * collapse into a single entry; the map is cleared on every connect click.
     */
    private Map<String , String> mUids = new HashMap<String , String>();
    /**配置超时后是否还继续查找设备*/
    protected boolean mSearchIfTimeOut = true;
    
    private Context context;
    /***
     * initialize.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LibLog.d(TAG , "onCreate()");
        // This runs after super.onCreate, so it replaces whatever value the parent's onCreate left
        // in SMART_CONFIG_TIMEOUT.
        SMART_CONFIG_TIMEOUT = 7000;
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the SSID field follows a network change made while the screen
        // was in the background.
        refreshWifi();
    }

    /**
     * go back.
     */
    public void back(View v) {
        onDestroy();
        finish();
    }

    /**
     * 检查配置的wifi是否需要密码连接。
     *
     * @return true -> 需要密码
     */
    private boolean checkWifiPwd() {
        // Defaults to true, so an exception, or an SSID not found among the scan results, reports
        // that a password is needed.
        boolean result = true;
        try {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wm.getConnectionInfo();
            String wssid = wInfo.getSSID();

            // WifiInfo.getSSID wraps UTF-8 names in double quotes while ScanResult.SSID does not,
            // so "\"Home\"" becomes Home before comparing.
            if (wssid != null && wssid.length() >= 2) {
                int length = wssid.length();
                String strFirst = wssid.substring(0, 1);
                String strLast = wssid.substring(length - 1);
                if ("\"".equals(strFirst) && "\"".equals(strLast)) {
                    wssid = wssid.substring(1, length - 1);
                }
            }
            // 查找wifi
            List<ScanResult> results = wm.getScanResults();
            for (ScanResult result0 : results) {
                String ssid = result0.SSID;
                int security = getSecurity(result0);
                // The first scan result with a matching SSID decides and the loop stops there;
                // only security 0 (open) clears the password requirement.
                if (wssid.equals(ssid)) {
                    if (security == 0) {
                        result = false;
                    }
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Capability substrings are tested in a fixed order, so a string holding both WEP and PSK
     * yields 3, and one holding none of the three, such as "[ESS]", yields 0, meaning open.
     */
    private static int getSecurity(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return 3;
        } else if (result.capabilities.contains("PSK")) {
            return 2;
        } else if (result.capabilities.contains("EAP")) {
            return 1;
        }
        return 0;
    }

    private void refreshWifi() {
        // ssidEt, pwdEt and connectBtn are inherited fields that a subclass assigns in renderView;
        // before that this method does nothing.
        if(ssidEt == null) {
            return;
        }
        if(getWiFiManagerInstance().getCurrentSSID() == null ||getWiFiManagerInstance().getCurrentSSID().length()<=0) {
            return;
        }
        ssidEt.setText(getWiFiManagerInstance().getCurrentSSID());
        // The scan lookup runs off the main thread, and onPostExecute applies the result to the
        // views on the main thread.
        new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                return checkWifiPwd();
            }

            @Override
            protected void onPostExecute(Boolean hasPwd) {
                if (hasPwd == null) {
                    return;
                }
                // For an open network the password is emptied, so initActionEnable then enables
                // the button and disables the field.
                if(!hasPwd) {
                	pwdEt.setText(null);
                }
                initActionEnable(hasPwd);
            }
        }.execute();
    }

    /**
     * A secured network enables the button only with a non-empty password, and an open network
     * only with an empty one; for example "abc" on an open network leaves it disabled. The field
     * itself is editable only when a password is needed.
     */
    private void initActionEnable(boolean hasPwd) {
        if(pwdEt != null && connectBtn != null) {
            String pwd = pwdEt.getText().toString();
            if(hasPwd) {
                connectBtn.setEnabled(pwd != null && pwd.length() > 0);
            } else {
                connectBtn.setEnabled(pwd == null || pwd.length() <= 0);
            }
            pwdEt.setEnabled(hasPwd);
        }
    }

    private NetUtil getWiFiManagerInstance() {
      return new NetUtil(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Stops the library callbacks when leaving the foreground; any exception is ignored so
            // the pause always completes.
            stopCallback();
        } catch (Exception e) {

        }
    }

    /**
     * 每次配置发送后回调
     */
    @Override
    protected final void onSingleConfigTimeout() {
        // Each finished round starts another, so rounds repeat until a handler case calls
        // stopCallback.
        doConnect();// 每次配置超时时再来配置
    }

    @Override
    protected final void onSuccess(ConfigStatus result) {
        if(isFinishing()) {
            return;
        }
        // In mode 1 each success stores the MAC and pushes message 100 back by 2 s, so successes
        // at 0 s and 1.5 s fire it once, at 3.5 s, with both MACs. In mode -1 the message is sent
        // at once whenever successAmount is positive, and this branch adds nothing to mUids.
        if (me.deviceCountMode == 1) {
            if(mHandler != null) {
                String mac = result.mac;
                mUids.put(mac , mac);
                mHandler.removeMessages(100);
                mHandler.sendEmptyMessageDelayed(100, 2000);
            }
        } else if (me.deviceCountMode == -1) {
            final int successAmount = result.successAmount;
            if (successAmount > 0) {// 多路配置在多次配置成功后再去查找设备
                if(mHandler != null) {
                    mHandler.sendEmptyMessage(100);
                }
            }
        }
        
    }

    /**
     * Case 100 reports success and starts a search; 101, NET_NOT_CONNECTED, 151 and 102 end the
     * rounds and may call onError. Every case calls stopCallback first and ignores its exceptions.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages that arrive while the activity is finishing, so no callbacks reach a
            // closing screen.
            if(SmartConfig.this.mHandler == null || isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 100:
                    // 配置成功后找到设备
                    onConfigSuccess(mUids);
                    try {
                        stopCallback();
                    } catch (Exception e) {
                    }
                    
                    SearchDevice search = new SearchDevice();
                    search.search(context, true);
                    search.setOnSearchDeviceListener(new SearchDevice.SearchDeviceListener() {
                        
                        @Override
                        public void onSearchFinish(List<com.zenlavex.lib.wiwo.bo.Device> deviceList) {
                            // Search results are ignored once the activity is finishing.
                            if(!isFinishing()) {
                                me.onSearchFinish(deviceList);
                            }
                        }
                        
                        @Override
                        public void onSearchError(int errorCode) {
                            if(!isFinishing()) {
                                me.onError(errorCode);
                            }
                        }
                        @Override
                        public void onSearch(String mac) {
                            
                        }
                    });
                    break;
                case 101:
                    try {
                        stopCallback();
                    } catch (Exception e) {

                    }
                    onError(17);
                    break;

                case NET_NOT_CONNECTED:
                    try {
                        stopCallback();
                    } catch (Exception e) {

                    }
                    onError(11);
                    break;
                case 151:
                case 102:
                    try {
                        stopCallback();
                    } catch (Exception e) {

                    }
                    // While mSearchIfTimeOut is true (its default), a timeout only stops the
                    // rounds and reports no error.
                    if(!mSearchIfTimeOut) {//如果设置了配置超时后还继续找设备，那么就不回调配置超时
                        onError(10);
                    }
                    break;
            }
        }
    };

    /**
     * The base version only logs; subclasses replace it to set the layout and assign the view
     * fields.
     */
    @Override
    public void renderView(Bundle savedInstanceState) {
        LibLog.d(TAG, "renderView()");

    }

    /**
     * Must run after the view fields are assigned. The listener code uses pwdEt without a null
     * check, so pwdEt must be set whenever connectBtn is.
     */
    public void init() {
        if (connectBtn != null) {
            connectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A status of 0 proceeds, -1 reports 11 and any other non-zero value reports
                    // 18, the same mapping as onShowWifiNotConnectedMsg.
                    int statusCode = NetUtil.checkNet(context);
                	if (statusCode != 0) {
                		onError(statusCode == -1 ? 11 : 18);
            		} else {
                    	// The pending 151 is removed first, so a repeated click restarts the
                    	// 60-second window instead of adding a second timeout.
                    	mHandler.removeMessages(151);
                    	mHandler.sendEmptyMessageDelayed(151 , TIMEOUT_CONFIG);//开始配置后，做个计时吧
                    	mUids.clear();
                    	doConnect();
            		}
                    
                }
            });
            TextWatcher pwdWatcher = new TextWatcher(){

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //do nothing
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    //do nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String pwd = pwdEt.getText().toString();
                    // Unlike the AsyncTask paths, this scan lookup runs on the thread delivering
                    // the text event, once per edit.
                    boolean hasPwd = checkWifiPwd();
                    if(hasPwd) {
                        connectBtn.setEnabled(pwd != null && pwd.length() > 0);
                    } else {
                        connectBtn.setEnabled(pwd == null || pwd.length() <= 0);
                    }
                }
                
            };
            pwdEt.addTextChangedListener(pwdWatcher);
            
            // Sets the initial button state once; unlike refreshWifi it leaves any typed password
            // in place.
            new AsyncTask<Void, Void, Boolean>(){
                @Override
                protected Boolean doInBackground(Void... params) {
                    return checkWifiPwd();
                }

                @Override
                protected void onPostExecute(Boolean hasPwd) {
                    if (hasPwd == null) {
                        return;
                    }
                    initActionEnable(hasPwd);
                }
            }.execute();
            
        }
    }

    public abstract void onError(int detailCode);

    public abstract void onSearchFinish(List<com.zenlavex.lib.wiwo.bo.Device> devices);

    /**
     * Receives the live mUids field, which the next connect click clears.
     */
    public abstract void onConfigSuccess(Map<String , String> mUids);

    @Override
    public abstract void onShowConfigDialog();

    @Override
    public void onDismissConfigDialog() {
    }

    @Override
    public void onShowDeviceConfigSuccessMsg(String msg) {
    }

    /**
     * Uses the same status mapping as the connect click; a status of 0 reports nothing.
     */
    @Override
    protected final void onShowWifiNotConnectedMsg() {
        int statusCode = NetUtil.checkNet(context);
        if(statusCode == -1) {
            onError(11);
        } else if(statusCode != 0){
            onError(18);
        }
    }
}
