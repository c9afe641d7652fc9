/*
 * Saves one named configuration instance of a router plugin on its own thread. Callers set the
 * package id, instance name, option map, apply flag and dialog before starting it. run copies the
 * options into a JSON body, POSTs it with the session cookie and times the call in the inherited
 * start and end fields. It then hands the raw reply to the MessageCenter handler as message 2058,
 * together with the context and this thread, and requests dismissal of the dialog.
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
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginConfigInstanceSetThread extends MatrixThread {

    private static final String TAG = "PluginConfigInstanceSetThread";
    private String packageId;
    private String configName;
    private Map<String, Object> configMap;
    private Dialog dialog;
    /**
     * Sent as the boolean apply field; it is false when setApply is never called.
     */
    private boolean apply;

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public void setConfigMap(Map<String, Object> configMap) {
        this.configMap = configMap;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public PluginConfigInstanceSetThread(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void run() {
        // An empty package id or name, or a null map, makes run return without any request or
        // message.
        if (!TextUtils.isEmpty(packageId) && !TextUtils.isEmpty(configName) && configMap != null) {
            String url = String.format("http://%s/api/plugin/config_instance_set", CommonUtil.getRouterIp(context));
            try {
                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("Cookie", CommonUtil.getCookie(context));
                JSONObject postData = new JSONObject();
                postData.put("package_id", packageId);
                postData.put("name", configName);
                JSONObject option = new JSONObject();
                // Each map entry becomes one field of option, so {enable=true, port=80} gives
                // option {"enable":true,"port":80}.
                Set<String> keySet = configMap.keySet();
                for (String key : keySet) {
                    option.put(key, configMap.get(key));
                }
                postData.put("option", option);
                postData.put("apply", apply);
                LogUtil.debug(TAG, "postData:" + postData);
                start = System.currentTimeMillis();
                String res = InternetUtil.doPost(context, url, headerMap, postData);
                end = System.currentTimeMillis();
                LogUtil.debug(TAG, "thread time:" + (end - start));
                LogUtil.debug(TAG, "matrix plugin set config response:" + res);

                // Reached only when doPost returns; after a caught exception no result message is
                // sent.
                Message msg = MessageCenter.getInstance().obtainMessage();
                msg.what = 2058;
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("context", context);
                params.put("thread", this);
                params.put("response", res);
                msg.obj = params;
                // Putting this at the front of the queue makes the handler see the reply before
                // messages already waiting.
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
                // Runs in finally, so the dialog dismissal is requested after success and after
                // every caught failure.
                CommonUtil.sendDismissDialogMessage(dialog);
            }
        }
    }
}
