/*
 * Reads the router's wireless and wired client lists over two cookie-authenticated GETs and passes
 * them to StateServiceActivity in a map with the keys "wifi_devices" and "cable_devices". The
 * loading UI depends on act: when it is set, the popup menu's actions are hidden and its
 * execute-loading view is shown; otherwise a normal loading dialog appears. Both list requests
 * parse entries the same way, keeping only entries whose tag is present and not "black". The map
 * is built only when both requests return a list, and act has to be set before execute to receive
 * it.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.StateServiceActivity;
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
 * Matrix 获取设备连接状态信息类
 */
public class MatrixDevicesInfoGetTask extends AsyncTask<Void, Void, Map<String, Object>> {
    private static final String TAG = "MatrixDevicesInfoGetTask";

    private Context context;
    /**
     * Chooses the loading UI and is the only receiver of the result; with it null, the fetched
     * data is discarded.
     */
    private StateServiceActivity act;

    /**
     * Cleared at the start of doInBackground and placed into the result map as the same list
     * objects.
     */
    private List<DeviceInfo> wifiList = new ArrayList<DeviceInfo>();
    private List<DeviceInfo> cableList = new ArrayList<DeviceInfo>();

    /**
     * Created only when act is null.
     */
    private Dialog dialog;

    public MatrixDevicesInfoGetTask(Context context) {
        this.context = context;
    }

    public StateServiceActivity getAct() {
        return act;
    }

    public void setAct(StateServiceActivity act) {
        this.act = act;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // Swaps the popup's action buttons for its loading view instead of showing a dialog.
        if (act != null) {
            act.getPopMenu().getActionsContainer().setVisibility(View.INVISIBLE);
            act.getPopMenu().getExecuteLoading().setVisibility(View.VISIBLE);
        } else {
            dialog = CommonUtil.showNormalLoading(context);
            super.onPreExecute();
        }
    }

    @Override
    protected Map<String, Object> doInBackground(Void... params) {
        Map<String, Object> data = null;

        try {
            wifiList.clear();
            cableList.clear();

            // Wi-Fi devices are fetched first, so an exception there skips the wired request
            // entirely.
            List<DeviceInfo> wifis = doMatrixDeviceWifis();
            List<DeviceInfo> cables = doMatrixDeviceCables();
            // Both lists must be non-null; a null response to either request leaves data null even
            // if the other succeeded.
            if (wifis != null && cables != null) {
                wifiList.addAll(wifis);
                cableList.addAll(cables);

                data = new HashMap<String, Object>();
                data.put("wifi_devices", wifiList);
                data.put("cable_devices", cableList);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException | NoneWifiErrorException e) {
            e.printStackTrace();
        } catch (NoneLoginException e) {
            e.printStackTrace();
            // Starts a silent login so a later refresh can succeed, but this run returns null.
            CommonUtil.doSlenceLogin(context);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Both dismiss messages are sent on every path, whichever loading UI onPreExecute
            // showed.
            CommonUtil.sendDismissExecuteLoadingMessage(context);
            CommonUtil.sendDismissDialogMessage(dialog);
        }

        return data;
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        if (act != null) {
            // The result is forwarded even when null, so addDeviceMessage sees failures too.
            act.addDeviceMessage(result);
        }
        super.onPostExecute(result);
    }

    /**
     * Returns null when there is no response body, an empty list when the code is non-zero or
     * there are no devices, and otherwise one DeviceInfo per kept entry. Exceptions propagate to
     * doInBackground.
     */
    private List<DeviceInfo> doMatrixDeviceCables() throws IOException, NoneLoginException, JSONException, NoneWifiErrorException {
        List<DeviceInfo> infoList = null;

        String url = String.format("http://%s/api/devices/cables", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));

        String res = InternetUtil.doGet(context, url, headerMap, null);

        if (res != null) {
            infoList = new ArrayList<DeviceInfo>();
            JSONObject data = new JSONObject(res);
            // Defaults to 0, so a response without "code" is parsed as a success.
            int code = 0;
            if (data.has("code")) {
                code = data.getInt("code");
            }

            if (0 == code) {
                // A body with a zero code but no "devices" array throws JSONException, which
                // aborts the whole fetch in doInBackground.
                JSONArray devices = data.getJSONArray("devices");
                if(devices != null && devices.length() > 0) {
                    for(int i=0; i<devices.length(); i++) {
                        JSONObject item = devices.getJSONObject(i);
                        boolean flag = false;
                        //"tag" : "white",//黑白名单管理,white:白名单,black:黑名单;
                        if(item.has("tag") && !"black".equalsIgnoreCase(item.getString("tag"))) {
                            flag = true;
                        }
                        
                        if(flag) {
                            DeviceInfo info = new DeviceInfo();
                            if(item.has("ip")) {
                                info.setDeviceIp(item.getString("ip"));
                            }
                            if(item.has("mac")) {
                                info.setDeviceMac(item.getString("mac"));
                            }
                            if(item.has("cnName")) {
                                info.setCnName(item.getString("cnName"));
                            }
                            if(item.has("hostname")) {
                                info.setDeviceName(item.getString("hostname"));
                            }
                            // host_name fills the nickname and falls back to the unknown_device
                            // string, while hostname separately fills the device name.
                            if(item.has("host_name")) {
                                info.setNickname(item.getString("host_name"));
                            } else {
                                info.setNickname(context.getResources().getString(R.string.unknown_device));
                            }
                            if(item.has("type")) {
                                // getInt throws if "type" is not numeric, ending the whole fetch.
                                info.setConnectType(item.getInt("type"));
                            }
                            
                            infoList.add(info);
                        }
                    }
                }
            }
        }

        return infoList;
    }

    /**
     * Same contract and parsing as doMatrixDeviceCables, but for wirelessly connected clients.
     */
    private List<DeviceInfo> doMatrixDeviceWifis() throws IOException, NoneLoginException, JSONException, NoneWifiErrorException {
        List<DeviceInfo> infoList = null;

        // Only the endpoint path differs from the wired request.
        String url = String.format("http://%s/api/devices/wifis", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));

        String res = InternetUtil.doGet(context, url, headerMap, null);

        if (res != null) {
            infoList = new ArrayList<DeviceInfo>();
            JSONObject data = new JSONObject(res);
            int code = 0;
            // As in the wired list, a missing code counts as 0.
            if (data.has("code")) {
                code = data.getInt("code");
            }

            if (0 == code) {
                JSONArray devices = data.getJSONArray("devices");
                if(devices != null && devices.length() > 0) {
                    for(int i=0; i<devices.length(); i++) {
                        JSONObject item = devices.getJSONObject(i);
                        boolean flag = false;
                        //"tag" : "white",//黑白名单管理,white:白名单,black:黑名单;
                        if(item.has("tag") && !"black".equalsIgnoreCase(item.getString("tag"))) {
                            flag = true;
                        }
                        
                        if(flag) {
                            DeviceInfo info = new DeviceInfo();
                            if(item.has("ip")) {
                                info.setDeviceIp(item.getString("ip"));
                            }
                            if(item.has("mac")) {
                                info.setDeviceMac(item.getString("mac"));
                            }
                            if(item.has("cnName")) {
                                info.setCnName(item.getString("cnName"));
                            }
                            if(item.has("hostname")) {
                                info.setDeviceName(item.getString("hostname"));
                            }
                            // Devices without host_name get the localized unknown-device label as
                            // their nickname.
                            if(item.has("host_name")) {
                                info.setNickname(item.getString("host_name"));
                            } else {
                                info.setNickname(context.getResources().getString(R.string.unknown_device));
                            }
                            if(item.has("type")) {
                                info.setConnectType(item.getInt("type"));
                            }
                            
                            infoList.add(info);
                        }
                    }
                }
            }
        }

        return infoList;
    }
}
