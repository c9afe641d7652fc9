/*
 * Posts a new QoS mode to the router while a loading dialog is shown, then reports the reply code
 * and the requested mode to QosActivity. setMode must be called before execute. The result is -1
 * when no code could be read.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.QosActivity;
import com.gallarel.luyoubao.R;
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

public class MatrixUpdateQosModeTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "MatrixAddToBlackTask";
    private Context context;
    private Dialog dialog;
    /**
     * Sent as the "mode" field and also passed back with the result, so the activity knows which
     * mode the code refers to.
     */
    private String mode;

    public void setMode(String mode) {
        this.mode = mode;
    }

    public MatrixUpdateQosModeTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown for every context, unlike the uninstall task; it is dismissed from the finally
        // block in doInBackground.
        dialog = CommonUtil.showNormalLoading(context,
                context.getResources().getString(R.string.loading_qos_mode_change));
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        // Sentinel for "no usable reply": it stays -1 on a null response, on a reply without
        // "code" and on any caught exception.
        int code = -1;
        String url = String.format("http://%s/api/qos/set_mode", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));

        try {
            JSONObject data = new JSONObject();
            LogUtil.debug(TAG, "advance qos method:" + mode);
            data.put("mode", mode);
            String res = InternetUtil.doPost(context, url, headerMap, data);
            LogUtil.debug(TAG, "matrix update qos mode response:" + res);
            if (res != null) {
                JSONObject response = new JSONObject(res);
                if (response.has("code")) {
                    code = response.getInt("code");
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException | NoneLoginException | NoneWifiErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Reached on success and on every caught exception, so the dialog never stays open
            // after the request ends.
            CommonUtil.sendDismissDialogMessage(dialog);
        }

        return code;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The result is handed back only when the context is QosActivity; other contexts get no
        // callback.
        if (context instanceof QosActivity) {
            ((QosActivity) context).afterUpdateQosMode(result, mode);
        }
        super.onPostExecute(result);
    }
}
