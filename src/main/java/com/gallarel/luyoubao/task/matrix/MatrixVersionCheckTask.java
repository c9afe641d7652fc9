/*
 * Asks the router whether a firmware upgrade is available and sends the activity what to do next.
 * doInBackground does the GET with the session cookie. On a socket timeout it sends a message
 * through MessageCenter; when not logged in it starts a silent login. It returns null in both
 * cases, so onPostExecute does nothing. Otherwise the reply's "code" chooses the step: show the
 * new version, report it is current, or re-check after 500 ms. act must be set for the version and
 * up-to-date branches, while the re-check branches call back through context.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.gallarel.luyoubao.VersionManagementActivity;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;
import com.gallarel.luyoubao.util.MessageCenter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixVersionCheckTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "MatrixVersionCheckTask";
    private Context context;
    /**
     * Receives the version-found and already-latest callbacks; set through setAct before execute,
     * separately from context.
     */
    private VersionManagementActivity act;

    public MatrixVersionCheckTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public VersionManagementActivity getAct() {
        return act;
    }

    public void setAct(VersionManagementActivity act) {
        this.act = act;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        // Stays null on every caught exception, which tells onPostExecute to skip parsing.
        String res = null;
        String url = String.format("http://%s/api/system/check_remote_version_upgrade",
                CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));

        try {
            res = InternetUtil.doGet(context, url, headerMap, null);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException | NoneWifiErrorException e) {
            e.printStackTrace();
            // The multi-catch also covers IOException subclasses, so a timeout is told apart here
            // to notify MessageCenter, with the context as the message object.
            if (e instanceof SocketTimeoutException) {
                // 通知超时
                Message msg = new Message();
                msg.what = 2033;
                msg.obj = context;
                MessageCenter.getInstance().sendMessage(msg);
            }
        } catch (NoneLoginException e) {
            // The login failure only triggers a silent login; this check is not retried here, and
            // the caller sees no result.
            e.printStackTrace();
            // 静默登录
            CommonUtil.doSlenceLogin(context);
        }

        return res;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            doOperation(result);
        }
        super.onPostExecute(result);
    }

    private void doOperation(String result) {
        try {
            JSONObject data = new JSONObject(result);
            // "code" is read as a string and converted to an int, so the switch below works on the
            // integer value.
            int code = Integer.valueOf(data.getString("code"));
            resultOperation(code, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void resultOperation(int code, JSONObject data) throws JSONException {
        // Codes other than 0, 3, 4 and 6 fall through with no action, so the screen gets no
        // callback for them.
        switch (code) {
        case 0:// 有新版本可更新
            Map<String, Object> info = new HashMap<String, Object>();
            if (data.has("filesize")) {
                info.put("filesize", data.getInt("filesize"));
            }
            if (data.has("filename")) {
                info.put("filename", data.getString("filename"));
            }
            if (data.has("version")) {
                info.put("version", data.getString("version"));
            }
            if (data.has("releasenote")) {
                info.put("releasenote", data.getString("releasenote"));
            }
            // Only the fields present in the reply are put in the map, so a reply with just
            // "version" gives a one-entry map.
            act.versionCheckOperation(info);
            break;
        // Code 3 and code 6 both schedule a new check 500 ms later; it runs only if the context is
        // still a VersionManagementActivity.
        case 3:
            // 延迟后重新检测更新
            MessageCenter.getInstance().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (context instanceof VersionManagementActivity) {
                        ((VersionManagementActivity) context).versionUpgradeCheck();
                    }
                }
            }, 500);
            break;
        case 4:// 已经是最新版本
            act.alreadyNewVersion();
            break;
        case 6:
            // 重新检测更新
            LogUtil.debug(TAG, "do repeat upgrade check");
            MessageCenter.getInstance().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (context instanceof VersionManagementActivity) {
                        ((VersionManagementActivity) context).versionUpgradeCheck();
                    }
                }
            }, 500);
            break;
        }
    }
}
