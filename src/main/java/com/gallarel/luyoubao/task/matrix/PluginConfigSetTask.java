/*
 * Saves a plugin's configuration on the router by posting package_id and data to
 * /api/plugin/config/set with the stored cookie. Callers set packageId, data and currentAction
 * before execute(). A loading dialog opens in onPreExecute and is dismissed from the background
 * thread once the request ends. onPostExecute reads the response "code" ("0" or no code means
 * success) and reports the same outcome twice: as a toast and as a message with the action name.
 * Finishing the sub-page is scheduled on every path.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.gallarel.luyoubao.PluginMainActivity;
import com.gallarel.luyoubao.PluginSubPageActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts plugin config data to the router and shows a toast with the result. The context must be a
 * PluginSubPageActivity, because onPostExecute casts it to close it. Messages go to the activity
 * held in PluginMainActivity.PLUGIN_MAIN_CONTEXT, not to this context.
 */
public class PluginConfigSetTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "PluginConfigSetTask";
    private Context context;
    private String packageId;
    private JSONObject data;
    /**
     * Created in onPreExecute and dismissed through CommonUtil.sendDismissDialogMessage from
     * doInBackground, which runs on a worker thread.
     */
    private Dialog dialog;
    private String currentAction;

    public void setCurrentAction(String currentAction) {
        this.currentAction = currentAction;
    }

    public PluginConfigSetTask(Context context) {
        this.context = context;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    protected void onPreExecute() {
        dialog = CommonUtil.showNormalLoading(context, context.getResources().getString(R.string.loading_execute));
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... v) {
        String res = null;

        // Without a package id or data no request is sent, and the null result shows the failure
        // toast.
        if (!TextUtils.isEmpty(packageId) && data != null) {

            String url = String.format("http://%s/api/plugin/config/set", CommonUtil.getRouterIp(context));
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Cookie", CommonUtil.getCookie(context));

            try {
                JSONObject postData = new JSONObject();
                postData.put("package_id", packageId);
                // The same data object is later passed to addConfigSettingSuccessMessage, so a
                // successful save forwards exactly the values that were posted.
                postData.put("data", data);
                LogUtil.debug(TAG, "postData:" + postData);
                res = InternetUtil.doPost(context, url, headerMap, postData);
                LogUtil.debug(TAG, "matrix plugin set config response:" + res);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException | NoneLoginException | NoneWifiErrorException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs after both a successful post and any caught exception, but only when the
                // guard above let a request start.
                CommonUtil.sendDismissDialogMessage(dialog);
            }
        }
        return res;
    }

    @Override
    protected void onPostExecute(String result) {
        // This outer catch also covers a failed cast or a null
        // PluginMainActivity.PLUGIN_MAIN_CONTEXT, so the finish below is still scheduled.
        try {
            if (result == null) {
                CommonUtil
                        .showCustomToast(context, false, context.getResources().getString(R.string.tip_setting_failure));
                ((PluginMainActivity) PluginMainActivity.PLUGIN_MAIN_CONTEXT)
                        .addConfigSettingFailureMessage(currentAction);
            } else {
                try {
                    JSONObject response = new JSONObject(result);
                    // A body without a "code" key counts as success, just like code "0".
                    if (response.has("code")) {
                        // response data
                        if (!response.getString("code").equals("0")) {
                            CommonUtil.showCustomToast(context, false,
                                    context.getResources().getString(R.string.tip_setting_failure));
                            ((PluginMainActivity) PluginMainActivity.PLUGIN_MAIN_CONTEXT)
                                    .addConfigSettingFailureMessage(currentAction);
                        } else {
                            CommonUtil.showCustomToast(context, true,
                                    context.getResources().getString(R.string.tip_setting_success));
                            ((PluginMainActivity) PluginMainActivity.PLUGIN_MAIN_CONTEXT)
                                    .addConfigSettingSuccessMessage(currentAction, data);
                        }
                    } else {
                        CommonUtil
                                .showCustomToast(context, true, context.getResources().getString(R.string.tip_setting_success));
                        ((PluginMainActivity) PluginMainActivity.PLUGIN_MAIN_CONTEXT)
                                .addConfigSettingSuccessMessage(currentAction, data);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON shows no toast and adds no message, yet the
                    // sub-page still closes.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This sits in finally, so the sub-page is finished 2000 ms later on every path. The
            // context must be a PluginSubPageActivity, or the cast throws when the Runnable runs.
            MessageCenter.getInstance().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ((PluginSubPageActivity) PluginConfigSetTask.this.context).finish();
                }
            }, 2000);
        }

        super.onPostExecute(result);
    }
}
