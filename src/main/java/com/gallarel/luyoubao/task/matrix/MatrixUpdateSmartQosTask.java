/*
 * Posts the smart QoS on/off switch to the router and passes the reply code and the requested
 * state to QosActivity. It shows no dialog. The caller sets the state before execute.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.QosActivity;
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

public class MatrixUpdateSmartQosTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "MatrixAddToBlackTask";
    private Context context;
    /**
     * Defaults to false, so a task executed without setState asks the router to disable smart QoS.
     */
    private boolean state;

    public void setState(boolean state) {
        this.state = state;
    }

    public MatrixUpdateSmartQosTask(Context context) {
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
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        // Stays -1 when there is no response, no "code" field, or a caught exception; otherwise it
        // holds the router's code.
        int code = -1;
        String url = String.format("http://%s/api/qos/set_smart", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));

        try {
            JSONObject data = new JSONObject();
            // Sent as a JSON boolean under "enable", not as a string.
            data.put("enable", state);
            String res = InternetUtil.doPost(context, url, headerMap, data);
            LogUtil.debug(TAG, "matrix update smart qos response:" + res);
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
        }

        return code;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The requested state is returned together with the code so the activity can update its
        // switch to match the outcome.
        if (context instanceof QosActivity) {
            ((QosActivity) context).afterUpdateSmartQosState(result, state);
        }
        super.onPostExecute(result);
    }
}
