/*
 * Reads the router's current QoS mode in the background and passes it to
 * QosActivity.afterFetchQosMode when the context is a QosActivity. The result is never null:
 * "none" is returned unless the router answers with code 0 and a mode key.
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

public class MatrixFetchQosMethodTask extends AsyncTask<Void, Void, String>{
    
    private static final String TAG = MatrixFetchQosMethodTask.class.getSimpleName();
    
    private Context context;
    
    public MatrixFetchQosMethodTask(Context context){
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Stays "none" on every failure path: no response, any caught exception, a missing or
        // nonzero code, or no mode key.
        String mode = "none";
        String url = String.format("http://%s/api/qos/get_mode", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));
        try {
            String res = InternetUtil.doGet(context, url, headerMap, null);
            if(res != null){
                LogUtil.debug(TAG, "fetch qos mode:"+res);
                JSONObject data = new JSONObject(res);
                // Starting at -1 means a reply without code is treated as a failure. For example,
                // {"mode":"x"} yields "none", while {"code":0,"mode":"x"} yields "x".
                int code = -1;
                if(data.has("code")){
                    code = data.getInt("code");
                }
                if(code == 0){
                    if(data.has("mode")){
                        mode = data.getString("mode");
                    }
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException | NoneWifiErrorException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }catch (NoneLoginException e) {
            e.printStackTrace();
            // A login failure also calls CommonUtil.doSlenceLogin from the background thread, and
            // the default mode is still returned.
            CommonUtil.doSlenceLogin(context);
        }
        return mode;
    }

    @Override
    protected void onPostExecute(String result) {
        if(context instanceof QosActivity){
            ((QosActivity)context).afterFetchQosMode(result);
        }
        super.onPostExecute(result);
    }

}
