/*
 * Sends a plugin command to the router and reports the outcome to PluginMainActivity. Callers set
 * packageId and actions before execute(), and may set currentAction. onPreExecute casts the
 * context to PluginMainActivity, keeps it in pma and shows the menu's loading layout.
 * doInBackground posts package_id, type "MOBILE" and actions to /api/plugin/execute with the
 * stored cookie. onPostExecute adds a success or failure message for currentAction through pma and
 * reloads data on success.
 */
package com.gallarel.luyoubao.task.matrix;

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

/**
 * 执行插件命令
 * 
 */
public class PluginCommandExecuteTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "PluginCommandExecuteTask";
    private Context context;
    /**
     * Set in onPreExecute and read in onPostExecute, so it is only valid once the task has
     * started.
     */
    private PluginMainActivity pma;
    private boolean pageReload;// 是否重新加载数据
    private String packageId;
    private JSONObject actions;
    private String currentAction;

    public void setPageReload(boolean pageReload) {
        this.pageReload = pageReload;
    }

    public PluginCommandExecuteTask(Context context) {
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
        // The cast throws if the task was built with any other kind of Context.
        pma = (PluginMainActivity) context;
        pma.getMenu().getLoadingLayout().setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... v) {
        String res = null;

        // If packageId is empty or actions is null, no request is made and res stays null, so
        // onPostExecute reports a failure.
        if (!TextUtils.isEmpty(packageId) && actions != null) {

            String url = String.format("http://%s/api/plugin/execute", CommonUtil.getRouterIp(context));
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Cookie", CommonUtil.getCookie(context));

            try {
                JSONObject postData = new JSONObject();
                postData.put("package_id", packageId);
                postData.put("type", "MOBILE");
                postData.put("actions", actions);
                LogUtil.debug(TAG, "postData:" + postData);
                // Any exception from the post or from building the JSON is caught and logged,
                // which leaves res null.
                res = InternetUtil.doPost(context, url, headerMap, postData);
                LogUtil.debug(TAG, "matrix plugin execute command response:" + res);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException | NoneLoginException | NoneWifiErrorException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the post threw, so the loading indicator is dismissed after
                // every attempted request.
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
                // A "code" of "0" means success and any other value means failure. A body with no
                // "code" counts as success, so {"code":"1"} fails while {"ok":true} succeeds.
                if (response.has("code")) {
                    // response data
                    if (!response.getString("code").equals("0")) {
                        pma.addCommandExecuteFailureMessage(currentAction);
                    } else {
                        pma.addCommandExecuteSuccessMessage(currentAction);
                        if (context instanceof PluginMainActivity) {
                            ((PluginMainActivity) context).dataReload();
                        }
                    }
                } else {
                    pma.addCommandExecuteSuccessMessage(currentAction);
                    if (context instanceof PluginMainActivity) {
                        ((PluginMainActivity) context).dataReload();
                    }
                }
            } catch (JSONException e) {
                // A body that is not valid JSON adds neither a success nor a failure message.
                e.printStackTrace();
            }
        }

        super.onPostExecute(result);
    }

}
