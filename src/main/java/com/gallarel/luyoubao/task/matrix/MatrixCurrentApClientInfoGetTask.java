/*
 * Asks the router which upstream network the AP named by apType last joined in repeater mode, and
 * parses the ssid, bssid, channel, password, encryption and security fields into a
 * CurrentApClientInfo. The request sends the session cookie. A NoneLoginException triggers a
 * silent re-login, but that run still returns null. The result, null included, goes only to
 * WanSettingActivity, so apType has to be set before execute.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.WanSettingActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.model.CurrentApClientInfo;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Matrix获取当前连接的ap的中继模式连接信息
 */
public class MatrixCurrentApClientInfoGetTask extends AsyncTask<Void, Void, CurrentApClientInfo> {
    private static final String TAG = "MatrixApClientStatusGetTask";
    private Context context;
    /**
     * Inserted as-is into the deviceAlias query parameter; a null value becomes the text "null".
     */
    private String apType;

    public MatrixCurrentApClientInfoGetTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getApType() {
        return apType;
    }

    public void setApType(String apType) {
        this.apType = apType;
    }

    @Override
    protected CurrentApClientInfo doInBackground(Void... arg0) {
        CurrentApClientInfo info = null;
        try {
            String url = String.format("http://%s/api/apclient/prevConnectionInfo?deviceAlias=%s",
                    CommonUtil.getRouterIp(context), apType);

            Map<String, String> headerMap = new HashMap<String, String>();
            // Authenticates with the stored session cookie, which is why a missing login surfaces
            // as NoneLoginException.
            headerMap.put("Cookie", CommonUtil.getCookie(context));

            String res = InternetUtil.doGet(context, url, headerMap, null);
            // With no response body the result stays null.
            if (res != null) {
                JSONObject data = new JSONObject(res);
                // Created as soon as a body parses, so a non-zero code or a missing
                // "connectionInfo" gives an empty object rather than null.
                info = new CurrentApClientInfo();

                // getInt accepts either a number or a numeric string, so 0 and "0" both pass.
                if (data.has("code") && data.getInt("code") == 0) {
                    if (data.has("connectionInfo")) {
                        JSONObject conInfo = data.getJSONObject("connectionInfo");
                        if (conInfo != null) {
                            // Each field is copied only if the router sent it, and absent fields
                            // are left unset on the info object.
                            if (conInfo.has("password")) {
                                info.setPassword(conInfo.getString("password"));
                            }
                            if (conInfo.has("encrypType")) {
                                info.setEncrypType(conInfo.getString("encrypType"));
                            }
                            if (conInfo.has("ssid")) {
                                info.setSsid(conInfo.getString("ssid"));
                            }
                            if (conInfo.has("channel")) {
                                info.setChannel(conInfo.getString("channel"));
                            }
                            if (conInfo.has("bssid")) {
                                info.setBssid(conInfo.getString("bssid"));
                            }
                            if (conInfo.has("security")) {
                                info.setSecurity(conInfo.getString("security"));
                            }
                        }
                    }
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException | NoneWifiErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoneLoginException e) {
            e.printStackTrace();
            // Starts a silent login so later requests can succeed; this run still returns null.
            CommonUtil.doSlenceLogin(context);
        }

        return info;
    }

    @Override
    protected void onPostExecute(CurrentApClientInfo result) {
        // Any other context ignores the result.
        if (context instanceof WanSettingActivity) {
            ((WanSettingActivity) context).updateCurrentApInfo(result);
        }
        super.onPostExecute(result);
    }

}
