/*
 * Loads the router's DHCP WAN settings and then its custom DNS, and shows the result on the WAN
 * settings screen. A loading dialog shown in onPreExecute is dismissed in the finally block of
 * doInBackground. basicWanInfoGet creates wanInfo from the first GET, and customDnsInfoGet adds a
 * CustomDns to that same object. The shared field is what doInBackground returns. A failure in the
 * first request skips the second; a failure in the second keeps what the first gathered.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.WanSettingActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.CustomDns;
import com.gallarel.luyoubao.model.MatrixWanInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixWanDhcpInfoGetTask extends AsyncTask<Void, Void, MatrixWanInfo> {
    private static final String TAG = "MatrixWanDHCPInfoGetTask";
    private Context context;
    /**
     * Shared by both helper methods and returned as the task result; null when the first request
     * gave no response or threw.
     */
    private MatrixWanInfo wanInfo;
    /**
     * displayWanInfo is called on it unconditionally, so setAct must be called before execute.
     */
    private WanSettingActivity act;
    private Dialog dialog;

    public MatrixWanDhcpInfoGetTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public WanSettingActivity getAct() {
        return act;
    }

    public void setAct(WanSettingActivity act) {
        this.act = act;
    }

    @Override
    protected void onPreExecute() {
        // Uses the loading overload without a message, unlike the other tasks that pass a string
        // resource.
        dialog = CommonUtil.showNormalLoading(context);
        super.onPreExecute();
    }

    @Override
    protected MatrixWanInfo doInBackground(Void... arg0) {
        try {
            basicWanInfoGet();

            // basicWanInfoGet always sets the type to "DHCP" when it builds wanInfo, so this check
            // only tells whether that request returned a response.
            if (wanInfo != null && wanInfo.getType().equals("DHCP")) {
                customDnsInfoGet();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException | NoneWifiErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoneLoginException e) {
            e.printStackTrace();
        } finally {
            // Runs even if either helper threw, so the dialog is dismissed on every path.
            CommonUtil.sendDismissDialogMessage(dialog);
        }

        LogUtil.debug(TAG, "wanInfo:" + wanInfo);

        // May be null, and the screen receives it as is.
        return wanInfo;
    }

    /**
     * 获取自定义DNS设置
     * 
     * @throws IOException
     * @throws NoneLoginException
     * @throws JSONException
     */
    private void customDnsInfoGet() throws IOException, NoneLoginException, JSONException, NoneWifiErrorException {
        String url = String.format("http://%s/api/wan/custom_dns/get", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));

        String res = InternetUtil.doGet(context, url, headerMap, null);

        if (res != null) {
            // Creates the object when none exists, so this method can add custom DNS even without
            // the basic info; from doInBackground it is already set.
            if (wanInfo == null) {
                wanInfo = new MatrixWanInfo();
            }

            JSONObject data = new JSONObject(res);
            // A reply without "code" counts as success, since the default is 0.
            int code = 0;
            if (data.has("code")) {
                code = data.getInt("code");
            }

            // A non-zero code leaves the existing custom DNS untouched, so the result then carries
            // only the basic info.
            if (code == 0) {
                CustomDns customDns = new CustomDns();
                if (data.has("dns1")) {
                    customDns.setDns1(data.getString("dns1"));
                }

                if (data.has("dns2")) {
                    customDns.setDns2(data.getString("dns2"));
                }

                wanInfo.setCustomDns(customDns);
            }
        }
    }

    /**
     * 获取基础Wan口信息
     * 
     * @throws IOException
     * @throws NoneLoginException
     * @throws JSONException
     */
    private void basicWanInfoGet() throws IOException, NoneLoginException, JSONException, NoneWifiErrorException {
        String url = String.format("http://%s/api/wan/get_info/dhcp", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));

        String res = InternetUtil.doGet(context, url, headerMap, null);

        if (res != null) {
            // A fresh object replaces any earlier one, so a reused task does not keep old fields;
            // absent keys keep MatrixWanInfo's own defaults.
            wanInfo = new MatrixWanInfo();

            JSONObject data = new JSONObject(res);

            wanInfo.setType("DHCP");

            if (data.has("ip")) {
                wanInfo.setIp(data.getString("ip"));
            }

            if (data.has("mask")) {
                wanInfo.setMask(data.getString("mask"));
            }

            if (data.has("gateway")) {
                wanInfo.setGateway(data.getString("gateway"));
            }

            if (data.has("dns1")) {
                wanInfo.setDns1(data.getString("dns1"));
            }

            if (data.has("dns2")) {
                wanInfo.setDns2(data.getString("dns2"));
            }

            if (data.has("mtu")) {
                wanInfo.setMtu(data.getInt("mtu"));
            }

            if (data.has("account")) {
                wanInfo.setAccount(data.getString("account"));
            }

            if (data.has("password")) {
                wanInfo.setPassword(data.getString("password"));
            }

            if (data.has("macCloneEnabled")) {
                wanInfo.setMacCloneEnabled(data.getBoolean("macCloneEnabled"));
            }

            if (data.has("macCloneMac")) {
                wanInfo.setMacCloneMac(data.getString("macCloneMac"));
            }
        }

    }

    @Override
    protected void onPostExecute(MatrixWanInfo result) {
        // Called for null results too, after a failed or empty first request, so displayWanInfo
        // must handle null.
        act.displayWanInfo(result);
        super.onPostExecute(result);
    }
}
