/*
 * Reads whether the router's smart QoS is enabled and passes the flag to
 * QosActivity.afterFetchSmartQosState when the context is a QosActivity. The result is never null:
 * it is false unless the reply has code 0 and an enabled key.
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

public class MatrixFetchSmartQosStateTask extends AsyncTask<Void, Void, Boolean>{
    
    private static final String TAG = MatrixFetchSmartQosStateTask.class.getSimpleName();
    
    private Context context;
    
    public MatrixFetchSmartQosStateTask(Context context){
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // False is the answer on every failure path as well, so the receiving activity gets the
        // same value for a disabled feature and a failed request.
        Boolean state = false;
        String url = String.format("http://%s/api/qos/get_smart", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));
        try {
            String res = InternetUtil.doGet(context, url, headerMap, null);
            if(res != null){
                LogUtil.debug(TAG, "fetch smart qos state:"+res);
                JSONObject data = new JSONObject(res);
                // A missing code counts as failure: {"enabled":true} yields false, while
                // {"code":0,"enabled":true} yields true. org.json's getBoolean also accepts the
                // strings "true" and "false"; any other value throws JSONException, and false is
                // returned.
                int code = -1;
                if(data.has("code")){
                    code = data.getInt("code");
                }
                if(code == 0){
                    if(data.has("enabled")){
                        state = data.getBoolean("enabled");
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
            // A login failure also calls CommonUtil.doSlenceLogin before false is returned.
            CommonUtil.doSlenceLogin(context);
        }
        return state;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(context instanceof QosActivity){
            ((QosActivity)context).afterFetchSmartQosState(result);
        }
        super.onPostExecute(result);
    }

}
