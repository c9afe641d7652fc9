/*
 * Runs a plugin command on the router. The activity supplies a package id, an actions object and
 * the name of the current action. A worker thread POSTs them as JSON with the session cookie, and
 * the hosting plugin screen is told whether the command worked. The context must be a
 * PluginMainActivity: its menu loading layout is shown before the request, and a dismissal message
 * is sent afterwards. On success the screen also reloads its data.
 */
package com.gallarel.luyoubao.background;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.gallarel.luyoubao.PluginMainActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginCommandExecuteTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "PluginCommandExecuteTask";
    private Context context;
    /**
     * Captured in onPreExecute, which AsyncTask runs before onPostExecute, so it is set by the
     * time results are reported.
     */
    private PluginMainActivity pma;
    private String packageId;
    private JSONObject actions;
    private String currentAction;
    private boolean pageReload;

    public void setPageReload(boolean pageReload) {
        this.pageReload = pageReload;
    }

    public PluginCommandExecuteTask(Context context) {
        super();
        this.context = context;
    }

    public void setCurrentAction(String currentAction) {
        this.currentAction = currentAction;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public JSONObject getActions() {
        return actions;
    }

    public void setActions(JSONObject actions) {
        this.actions = actions;
    }

    @Override
    protected void onPreExecute() {
        // This cast throws ClassCastException unless the task was built with a PluginMainActivity.
        pma = (PluginMainActivity) context;
        pma.getMenu().getLoadingLayout().setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... values) {
        String res = null;
        // Without a package id or actions, no request is made and res stays null, which
        // onPostExecute reports as a failure of currentAction.
        if (!TextUtils.isEmpty(packageId) && actions != null) {
            String url = String.format("http://%s/api/plugin/execute", CommonUtil.getRouterIp(context));
            try {
                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("Cookie", CommonUtil.getCookie(context));
                JSONObject postData = new JSONObject();
                postData.put("package_id", packageId);
                // The body always carries type MOBILE beside the package id and actions, for
                // example {"package_id":"p1","type":"MOBILE","actions":{...}}.
                postData.put("type", "MOBILE");
                postData.put("actions", actions);
                LogUtil.debug(TAG, "postData:" + postData);
                res = InternetUtil.doPost(context, url, headerMap, postData);
                LogUtil.debug(TAG, "matrix plugin execute command response:" + res);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NoneWifiErrorException e) {
                e.printStackTrace();
                CommonUtil.nitifyNoWifi(context);
            } catch (NoneLoginException e) {
                e.printStackTrace();
            } finally {
                // Sent from the worker thread in finally, so the loading layout is hidden after
                // success and after each caught failure alike.
                CommonUtil.sendDismissExecuteLoadingMessage(context);
            }
        }
        return res;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            pma.addCommandExecuteFailureMessage(currentAction);
        } else {
            try {
                JSONObject response = new JSONObject(result);
                // No code or code "0" counts as success; any other code reports a failure for the
                // same action name.
                if (!response.has("code") || (response.has("code") && response.getString("code").equals("0"))) {
                    pma.addCommandExecuteSuccessMessage(currentAction);
                    if (context instanceof PluginMainActivity) {
                        ((PluginMainActivity) context).dataReload();
                    }
                } else if (response.has("code") && !response.getString("code").equals("0")) {
                    pma.addCommandExecuteFailureMessage(currentAction);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onPostExecute(result);
    }
}
