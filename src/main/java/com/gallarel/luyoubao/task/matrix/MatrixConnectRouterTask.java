/*
 * Logs in to the router's Matrix API with the stored password on a background thread, then on
 * success saves the credentials and the router's database state and tells the calling screen to
 * continue or refresh. The runtime class of the context decides the UI: a MainActivity uses its
 * swipe loading, and any other context gets a modal loading dialog. Both are dismissed by messages
 * sent from the finally block of doInBackground. Callers set the password (and name) through the
 * setters before execute, because doInBackground reads routerPassword and preSaveRouterInfo saves
 * both. The raw response string is the task result, and null means the request failed.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.gallarel.luyoubao.DeviceManagementActivity;
import com.gallarel.luyoubao.LanSettingActivity;
import com.gallarel.luyoubao.LoginActivity;
import com.gallarel.luyoubao.MainActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.VersionManagementActivity;
import com.gallarel.luyoubao.WanSettingActivity;
import com.gallarel.luyoubao.WifiSettingActivity;
import com.gallarel.luyoubao.db.MogubaoDb;
import com.gallarel.luyoubao.db.RouterInfoTable;
import com.gallarel.luyoubao.iterface.ISaveRouterInfo;
import com.gallarel.luyoubao.model.RouterInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Matrix版路由器连接类
 */
public class MatrixConnectRouterTask extends AsyncTask<Void, Void, String> implements ISaveRouterInfo {
    private static final String TAG = "MatrixConnectRouterTask";

    /**
     * Its runtime class selects both the loading UI and the screen callback made in onPostExecute.
     */
    private Context context;
    /**
     * Only stored locally by preSaveRouterInfo; it is not part of the login request body.
     */
    private String routerName;
    private String routerPassword;

    /**
     * Set only when the context is not a MainActivity, and stays null otherwise.
     */
    private Dialog dialog;

    public MatrixConnectRouterTask(Context context) {
        this.context = context;
    }
    
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getRouterName() {
        return routerName;
    }

    public void setRouterName(String routerName) {
        this.routerName = routerName;
    }

    public String getRouterPassword() {
        return routerPassword;
    }

    public void setRouterPassword(String routerPassword) {
        this.routerPassword = routerPassword;
    }

    @Override
    protected void onPreExecute() {
        if(context instanceof MainActivity) {
            ((MainActivity)context).showSwipeLoading();
        } else {
            CommonUtil.setDialogShow(context, false);
            dialog = CommonUtil.showNormalLoading(context, context.getResources().getString(R.string.loading_login));
            super.onPreExecute();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String res = null;
        String url = String.format("http://%s/api/auth/login", CommonUtil.getRouterIp(context));
        
        try {
            JSONObject data = new JSONObject();
            // The request body carries only the password, for example {"password":"p"}.
            data.put("password", routerPassword);
            
            res = InternetUtil.doMatrixLogin(context, url, data);
            
            LogUtil.debug(TAG, "matrix login response:"+res);
            
            // Writes the raw response to a file named after the router type, so type T gives
            // "router_T_login.txt".
            CommonUtil.savePageInfo(null, "router_"+CommonUtil.getRouterType(context)+"_login.txt", res);
            
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Only a refused connection posts message 2035, with the context as its payload; every
            // other IOException is just printed and the result stays null.
            if(e instanceof HttpHostConnectException && e.getMessage().indexOf("refused") >= 0) {
                Message msg = new Message();
                msg.what = 2035;
                msg.obj = context;
                MessageCenter.getInstance().sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the loading UI shown in onPreExecute is always asked to
            // close, using the same MainActivity test.
            if(context instanceof MainActivity) {
                CommonUtil.sendDismissSwipLoadingMessage(context);
            } else {
                CommonUtil.sendDismissDialogMessage(dialog);
            }
        }
        
        return res;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result covers every failure in doInBackground, and all of them show the same
        // generic login error.
        if (result == null) {
            CommonUtil.showAlertDialog(context, R.string.dialog_title, R.string.login_error, R.string.btn_confirm, null);
        } else {
            try {
                JSONObject response = new JSONObject(result);
                // getString turns a numeric code into text, so code 0 passes. A response with no
                // "code" at all is treated as success.
                if (response.has("code") && !response.getString("code").equals("0")) {
                    CommonUtil.showLoginErrorAlertDialog(context, R.string.dialog_title, R.string.login_error,
                            R.string.btn_confirm, null);
                } else {
                    // The name and password are saved before the router row is read by BSSID
                    // below.
                    preSaveRouterInfo();

                    MogubaoDb db = MogubaoDb.getInstance(context);
                    final RouterInfo ri = RouterInfoTable.fetchDataByMac(db, CommonUtil.getBssid(context));
                    
                    // A row in state 0 is moved to state 1, and rows already in another state are
                    // left unchanged.
                    if(ri.getState() == 0) {
                        RouterInfoTable.updateState(db, CommonUtil.getBssid(context), 1);
                    }
                    
                    if (context instanceof LoginActivity) {
                        // After a 100 ms delay the login screen starts the security-network check
                        // task and then opens the device detail page for this router's row id.
                        MessageCenter.getInstance().postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                MatrixSecurityNetworkCheckTask task = new MatrixSecurityNetworkCheckTask(context);
                                task.execute();
                                ((LoginActivity) context).jumpToDeviceDetailPage(ri.getId());
                            }
                        }, 100);
                    } else if (context instanceof MainActivity) {
                        ((MainActivity) context).setLoggedOn(true);
                        ((MainActivity) context).refreshLayout();
                    } else if (context instanceof VersionManagementActivity) {
                        ((VersionManagementActivity) context).onResume();
                    } else if (context instanceof DeviceManagementActivity) {
                        ((DeviceManagementActivity) context).onResume();
                    } else if (context instanceof DeviceManagementActivity) {
                        ((DeviceManagementActivity) context).onResume();
                    } else if (context instanceof LanSettingActivity) {
                        ((LanSettingActivity) context).onResume();
                    } else if (context instanceof WanSettingActivity) {
                        ((WanSettingActivity) context).onResume();
                    }else if(context instanceof WifiSettingActivity) {
                        ((WifiSettingActivity)context).onResume();
                    }
                }

            } catch (JSONException e) {
                // Unparseable JSON is only printed, so no alert and no screen callback happen.
                e.printStackTrace();
            }
        }

        super.onPostExecute(result);
    }

    @Override
    public void preSaveRouterInfo() {
        // Builds a fresh RouterInfo holding just the password and name, and hands it to
        // saveRouterInfo, which passes it to CommonUtil.updateRouterInfo.
        RouterInfo info = new RouterInfo();
        info.setPassword(this.routerPassword);
        info.setUsername(this.routerName);
        saveRouterInfo(info);
    }

    @Override
    public void saveRouterInfo(RouterInfo info) {
        CommonUtil.updateRouterInfo(context, info);        
    }

}
