/*
 * Sends a rename request for one device to the router and reports the outcome with a toast. The
 * caller sets the dialog, MAC and hostname before execute. onPreExecute shows the dialog's
 * page-loading view, doInBackground posts the MAC and new name as JSON and requests that view be
 * hidden, and onPostExecute reads the router's code. On success it waits one second, closes the
 * success toast and calls the activity's onResume.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.gallarel.luyoubao.DeviceManagementActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;
import com.gallarel.luyoubao.widget.DeviceDetailDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixEditDeviceHostNameTask extends AsyncTask<Void, Void, String>{
    
    private static final String TAG = "MatrixWanSettingTask";
    private String mac;
    private String hostname;

    private Context context;
    /**
     * Must be set through setDialog before execute, since onPreExecute and both branches of
     * doInBackground dereference it.
     */
    private DeviceDetailDialog dialog;
    
    public MatrixEditDeviceHostNameTask(Context context) {
        this.context = context;
    }
    
    public void setDialog(DeviceDetailDialog dialog) {
        this.dialog = dialog;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
    
    public void setHostname(String hostname){
        this.hostname = hostname;
    }

    @Override
    protected void onPreExecute() {
        dialog.getPageLoading().setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        String res = null;
        // If either field is empty, no request is sent and null is returned, so onPostExecute
        // shows the failure toast. The loading view is also dismissed on this path.
        if(!TextUtils.isEmpty(hostname) && !TextUtils.isEmpty(mac)){
            String url = String.format("http://%s/api/devices/edit_hostname", CommonUtil.getRouterIp(context));
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Cookie", CommonUtil.getCookie(context));
            JSONObject data = null;
            // Any exception leaves res null, which onPostExecute reports as a failure. The finally
            // block requests that the loading view be hidden on every outcome of the request.
            try{
                data = new JSONObject();
                data.put("mac", mac);
                data.put("host_name", hostname);
                res = InternetUtil.doPost(context, url, headerMap, data);
                LogUtil.debug(TAG, "matrix device hostname response:"+res);
            }catch (ClientProtocolException e) {
                e.printStackTrace();
            }catch (IOException | NoneLoginException | NoneWifiErrorException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }finally{
                CommonUtil.sendDismissLoadingMessage(dialog.getPageLoading());
            }
        }else{
            CommonUtil.sendDismissLoadingMessage(dialog.getPageLoading());
        }
        return res;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result covers empty fields, a failed request and a null response alike.
        if(result == null){
            CommonUtil.showCustomToast(context, false, context.getResources().getString(R.string.tip_edit_failure));
        }else{
            try {
                JSONObject response = new JSONObject(result);
                // The code is compared as a string, so a numeric 0 also counts as success, and a
                // reply with no code key is treated as success too. The failure toast appends the
                // router's msg, and a missing msg throws JSONException, which is only printed.
                if(response.has("code") && !response.getString("code").equals("0")){
                    CommonUtil.showCustomToast(context, false, String.format("%s：%s", 
                                            context.getResources().getString(R.string.tip_edit_failure), response.getString("msg")));
                }else{
                    final Dialog d = CommonUtil.showCustomToast(context, true, context.getResources().getString(R.string.tip_edit_success));
                    //修改后，延迟刷新列表
                    MessageCenter.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After 1000 ms the success toast is closed and onResume is called on
                            // the context, which the cast assumes is a DeviceManagementActivity.
                            CommonUtil.dismissDialog(d);
                            ((DeviceManagementActivity)context).onResume();
                        }
                    },1000L);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onPostExecute(result);
    }

}
