/*
 * Fetches the router's gray list in the background and hands it to a SecurityServiceActivity's
 * addGrayDevicesMessage. onPreExecute shows the activity menu's loading layout. doMatrixGrayList
 * sends a GET carrying the stored cookie, maps each entry to a DeviceInfo, and requests the
 * loading dismissal in its finally block. onPostExecute delivers the list only when it is non-null
 * and the context is a SecurityServiceActivity.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.SecurityServiceActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the gray list for SecurityServiceActivity's bottom menu. It shows the menu's loading
 * layout while running.
 */
public class MatrixGrayListInfoGetTask extends AsyncTask<Void, Void, List<DeviceInfo>>{
    
    private static final String TAG = "MatrixGrayListInfoGetTask";
    
    private Context context;
    
    public MatrixGrayListInfoGetTask(Context context){
        this.context = context;
    }
    
    public Context getContext() {
        return context;
    }

    /**
     * The context is read by onPreExecute, the background fetch and onPostExecute, so replacing it
     * after execute changes what the later phases use.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        if(context instanceof SecurityServiceActivity){
            ((SecurityServiceActivity)context).getMenu().getLoadingLayout().setVisibility(View.VISIBLE);
        }
        super.onPreExecute();
    }

    @Override
    protected List<DeviceInfo> doInBackground(Void... params) {
        List<DeviceInfo> infoList = doMatrixGrayList();
        return infoList;
    }

    @Override
    protected void onPostExecute(List<DeviceInfo> result) {
        // A null list, from no response or any caught exception, delivers nothing and skips
        // super.onPostExecute. An empty list is still delivered.
        if(result != null){
            if(context instanceof SecurityServiceActivity){
                //显示灰名单中的设备
                ((SecurityServiceActivity)context).addGrayDevicesMessage(result);
            }
            super.onPostExecute(result);
        }
    }
    
    private List<DeviceInfo> doMatrixGrayList() {
        // Returns null when the GET yields no response or throws. It returns an empty list when
        // code is absent or nonzero, and otherwise one entry per element of devices. For example,
        // {"code":0,"devices":[{"mac":"m"}]} gives one device named with the unknown-device
        // string.
        List<DeviceInfo> infoList = null;
        try {
            String url = String.format("http://%s/api/devices/graylist", CommonUtil.getRouterIp(context));
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("Cookie", CommonUtil.getCookie(context));
            String res = InternetUtil.doGet(context, url, headerMap, null);
            if(res != null){
                infoList = new ArrayList<DeviceInfo>();
                JSONObject data = new JSONObject(res);
                if(data.has("code") && data.getInt("code") == 0){
                    JSONArray devices = data.getJSONArray("devices");
                    if(devices != null && devices.length() > 0){
                        for(int i = 0 ; i < devices.length(); i ++){
                            JSONObject item =devices.getJSONObject(i);
                            DeviceInfo info = new DeviceInfo();
                            if(item.has("mac")){
                                info.setDeviceMac(item.getString("mac"));
                            }
                            if(item.has("ip")){
                                info.setDeviceIp(item.getString("ip"));
                            }
                            // Here username fills the device name rather than the nickname, with
                            // the unknown-device string as fallback. The nickname is then copied
                            // from whichever name was set.
                            if(item.has("username")){
                                info.setDeviceName(item.getString("username"));
                            }else{
                                info.setDeviceName(context.getResources().getString(R.string.unknown_device));
                            }
                            //设置昵称为设备名称
                            info.setNickname(info.getDeviceName());
                            infoList.add(info);
                        }
                    }
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException | NoneWifiErrorException e) {
            e.printStackTrace();
        }catch (NoneLoginException e) {
            e.printStackTrace();
            // A login failure calls CommonUtil.doSlenceLogin and leaves the result null, so the
            // activity receives nothing.
            CommonUtil.doSlenceLogin(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }finally{
            //取消等待动画
            CommonUtil.sendDismissExecuteLoadingMessage(context);
        }
        return infoList;
    }

}
