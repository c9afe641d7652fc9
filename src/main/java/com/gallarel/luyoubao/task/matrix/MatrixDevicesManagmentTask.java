/*
 * Loads three device lists from the router in the background and hands them to a
 * DeviceManagementActivity for display. doInBackground calls the gray-list, all-devices and
 * black-list fetchers in that order. Each fetcher sends a GET carrying the stored cookie and turns
 * the JSON devices array into DeviceInfo objects with its own parser. The online list is then
 * sorted and the current device moved to the front, and all three lists are put into a map under
 * fixed keys. A loading dialog is shown beforehand only for a DeviceManagementActivity context,
 * its dismissal is requested in the background step's finally block, and onPostExecute passes the
 * map to displayInfo.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.DeviceManagementActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.DeviceInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.ComparatorDeviceConnectType;
import com.gallarel.luyoubao.util.InternetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixDevicesManagmentTask extends AsyncTask<Void, Void, Map<String, Object>>{
    
    private static final String TAG = "MatrixDevicesInfoGetTask";
    /**
     * Stays null unless onPreExecute saw a DeviceManagementActivity context, yet it is still
     * handed to the dismiss call at the end of doInBackground.
     */
    private Dialog dialog;
    private Context context;
    
    /**
     * These start as empty lists, but doInBackground replaces them with the fetchers' return
     * values, which are null when a GET gives no response.
     */
    private List<DeviceInfo> grayList = new ArrayList<DeviceInfo>();
    private List<DeviceInfo> onlineList = new ArrayList<DeviceInfo>();
    private List<DeviceInfo> blackList = new ArrayList<DeviceInfo>();
    
    public MatrixDevicesManagmentTask(Context context){
        this.context = context;
    }
    
    @Override
    protected void onPreExecute() {
        if(context instanceof DeviceManagementActivity){
            dialog = CommonUtil.showNormalLoading(context);
        }
        super.onPreExecute();
    }

    @Override
    protected Map<String, Object> doInBackground(Void... params) {
        // Empties the lists the fields currently hold, before the fields are reassigned by the
        // fetches below.
        clearList();
        Map<String, Object> data = new HashMap<String, Object>();
        try {
            // The fetches run one after another, and any exception skips the rest. Because the map
            // is filled only after all three succeed, a failure at any point returns an empty map
            // with none of the three keys.
            grayList = doMatrixGrayList();
            onlineList = doMatrixDeviceOnline();
            blackList = doMatrixBlackList();
            // The null check covers a GET that returned nothing. Sorting runs before
            // makeCurrentDeviceTop so that the comparator cannot move the current device back out
            // of first place.
            if(onlineList != null && !onlineList.isEmpty()){
                //将设备分类排序
                Collections.sort(onlineList, new ComparatorDeviceConnectType());
                //将当前设备置顶
                onlineList = CommonUtil.makeCurrentDeviceTop(context, onlineList);
            }
            
            // Values may be null or empty. A list is null when its GET returned no response, and
            // empty when the router replied with a nonzero or missing code or listed no devices.
            data.put("gray_list", grayList);
            data.put("online_list", onlineList);
            data.put("black_list", blackList);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException | NoneWifiErrorException e) {
            e.printStackTrace();
        }catch (NoneLoginException e) {
            e.printStackTrace();
            // A login failure also calls CommonUtil.doSlenceLogin with the same context from the
            // background thread, and the empty map is still returned.
            CommonUtil.doSlenceLogin(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }finally{
            //取消loading动画
            CommonUtil.sendDismissDialogMessage(dialog);
        }
       
        return data;
    }

    /**
     * Returns null when the GET gives no response, and an empty list when the reply lacks code or
     * has a nonzero code. Otherwise it returns one DeviceInfo per entry of devices, in array
     * order. For example, {"code":3} yields an empty list.
     */
    private List<DeviceInfo> doMatrixBlackList() throws NoneLoginException, IOException, JSONException, NoneWifiErrorException {
        List<DeviceInfo> infoList = null;
        String url = String.format("http://%s/api/devices/blacklist", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));
        String res = InternetUtil.doGet(context, url, headerMap, null);
        if(res != null){
            infoList = new ArrayList<DeviceInfo>();
            JSONObject data = new JSONObject(res);
            // A reply with code 0 but no devices key makes getJSONArray throw JSONException, which
            // ends the whole load in doInBackground's catch.
            if(data.has("code") && data.getInt("code") == 0){
                JSONArray devices = data.getJSONArray("devices");
                if(devices != null && devices.length() > 0){
                    for(int i = 0; i < devices.length(); i ++){
                        JSONObject item = devices.getJSONObject(i);
                        DeviceInfo info = parseJsonToBlackDevice(item);
                        infoList.add(info);
                    }
                }
            }
        }
        return infoList;
    }

    /**
     * Every branch sets a nickname: host_name when present, otherwise the localized unknown-device
     * string. mac and hostname are copied only when their keys exist.
     */
    private DeviceInfo parseJsonToBlackDevice(JSONObject item) throws JSONException {
        DeviceInfo info = new DeviceInfo();
        if(item.has("mac")){
            info.setDeviceMac(item.getString("mac"));
        }
        if(item.has("hostname")){
            info.setDeviceName(item.getString("hostname"));
        }
        if(item.has("host_name")){
            info.setNickname(item.getString("host_name"));
        }else{
            info.setNickname(context.getResources().getString(R.string.unknown_device));
        }
        return info;
    }

    /**
     * Uses the same request pattern and return rules as the black-list fetch, but calls the
     * graylist endpoint and parses with parseJsonToGrayDevice.
     */
    private List<DeviceInfo> doMatrixGrayList() throws NoneLoginException, IOException, JSONException, NoneWifiErrorException {
        List<DeviceInfo> infoList = null;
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
                        DeviceInfo info = parseJsonToGrayDevice(item);
                        infoList.add(info);
                    }
                }
            }
        }
        return infoList;
    }

    /**
     * Gray entries take the nickname from username, falling back to the unknown-device string. No
     * device name is set, and ip is copied when present.
     */
    private DeviceInfo parseJsonToGrayDevice(JSONObject item) throws JSONException {
        DeviceInfo info = new DeviceInfo();
        if(item.has("mac")){
            info.setDeviceMac(item.getString("mac"));
        }
        if(item.has("ip")){
            info.setDeviceIp(item.getString("ip"));
        }
        if(item.has("username")){
            info.setNickname(item.getString("username"));
        }else{
            info.setNickname(context.getResources().getString(R.string.unknown_device));
        }
        return info;
    }

    /**
     * Clears the lists in place. It is called at the start of doInBackground, before the fields
     * are pointed at the fetched lists.
     */
    private void clearList() {
        grayList.clear();
        onlineList.clear();
        blackList.clear();
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        // Only a DeviceManagementActivity receives the result; with any other context the map is
        // dropped.
        if(context instanceof DeviceManagementActivity){
            ((DeviceManagementActivity)context).displayInfo(result);
        }
        super.onPostExecute(result);
    }
    
    //获取所有设备列表
    private  List<DeviceInfo> doMatrixDeviceOnline() throws IOException, NoneLoginException, JSONException, NoneWifiErrorException {
        List<DeviceInfo> infoList = null;
        String url = String.format("http://%s/api/devices/alldevices", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));
        String res = InternetUtil.doGet(context, url, headerMap, null);
        if(res != null){
            infoList = new ArrayList<DeviceInfo>();
            JSONObject data = new JSONObject(res);
            // code defaults to 0, so a reply without a code key is still parsed, whereas the gray
            // and black fetches require the key.
            int code = 0;
            if(data.has("code")){
                code = data.getInt("code");
            }
            if(code == 0){
                JSONArray devices = data.getJSONArray("devices");
                if(devices != null && devices.length() > 0){
                    for(int i = 0 ; i < devices.length(); i ++){
                        JSONObject item =devices.getJSONObject(i);
                        // Only entries that carry a tag are kept, and those tagged black in any
                        // letter case are skipped. For example, entries tagged "online", "BLACK"
                        // and one with no tag give a single device.
                        if(item.has("tag") && !"black".equalsIgnoreCase(item.getString("tag"))){
                            DeviceInfo info = parseJsonToDevice(item);
                            infoList.add(info);
                        }
                    }
                }
            }
        }
        return infoList;
    }
    
    //解析json
    private DeviceInfo parseJsonToDevice(JSONObject item) throws JSONException {
        // Each field is copied only when its key exists, except the nickname, which falls back to
        // the unknown-device string. type is read with getInt, so a non-numeric type throws
        // JSONException and fails the whole load.
        DeviceInfo info = new DeviceInfo();
        if(item.has("ip")){
            info.setDeviceIp(item.getString("ip"));
        }
        if(item.has("mac")){
            info.setDeviceMac(item.getString("mac"));
        }
        if(item.has("hostname")){
            info.setDeviceName(item.getString("hostname"));
        }
        if(item.has("host_name")){
            info.setNickname(item.getString("host_name"));
        }else{
            info.setNickname(context.getResources().getString(R.string.unknown_device));
        }
        //设置设备链接类型
        if(item.has("type")){
            info.setConnectType(item.getInt("type"));
        }
        //设置厂商
        if(item.has("vendor")){
            info.setVendor(item.getString("vendor"));
        }
        //设置中文名称
        if(item.has("cnName")){
            info.setCnName(item.getString("cnName"));
        }
        
        return info;
    }
    
}
