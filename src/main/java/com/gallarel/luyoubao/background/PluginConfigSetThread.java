/*
 * Saves plugin configuration data on a worker thread. Once a package id and a data object are set,
 * run POSTs them with the session cookie to the router's plugin config endpoint. It measures the
 * call in the inherited start and end fields and passes the reply to the MessageCenter handler as
 * message 2048. That message also carries the context, this thread, the current action name and
 * the sent data, so the handler receives the request alongside its reply.
 */
package com.gallarel.luyoubao.background;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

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

public class PluginConfigSetThread extends MatrixThread {

    private static final String TAG = "PluginConfigSetThread";
    private String packageId;
    private JSONObject data;
    private String currentAction;
    private Dialog dialog;

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setCurrentAction(String currentAction) {
        this.currentAction = currentAction;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public PluginConfigSetThread(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void run() {
        // An empty package id or null data skips the request and every message below.
        if (!TextUtils.isEmpty(packageId) && data != null) {
            String url = String.format("http://%s/api/plugin/config/set", CommonUtil.getRouterIp(context));
            try {
                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("Cookie", CommonUtil.getCookie(context));
                JSONObject postData = new JSONObject();
                postData.put("package_id", packageId);
                // Data is nested as given, so the body looks like
                // {"package_id":"p1","data":{"port":8080}}.
                postData.put("data", data);
                LogUtil.debug(TAG, "postData:" + postData);
                start = System.currentTimeMillis();
                String res = InternetUtil.doPost(context, url, headerMap, postData);
                end = System.currentTimeMillis();
                LogUtil.debug(TAG, "thread time:" + (end - start));
                LogUtil.debug(TAG, "matrix plugin set config response:" + res);

                // Reached only when doPost returns without throwing; interpreting the reply is
                // left to the handler.
                Message msg = MessageCenter.getInstance().obtainMessage();
                msg.what = 2048;
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("context", context);
                params.put("thread", this);
                params.put("currentAction", currentAction);
                params.put("data", data);
                params.put("response", res);
                msg.obj = params;
                MessageCenter.getInstance().sendMessageAtFrontOfQueue(msg);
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
                // Requested in finally, so a caught network, JSON, Wi-Fi or login failure still
                // clears the dialog.
                CommonUtil.sendDismissDialogMessage(dialog);
            }
        }
    }
}
