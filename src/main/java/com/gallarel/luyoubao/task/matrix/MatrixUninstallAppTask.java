/*
 * Sends an uninstall-plugin request to the router and reports the parsed reply to whichever screen
 * started it. The caller fills the post map, and for the app store screen the packageId, before
 * execute. doInBackground turns the map into a JSON body and posts it with the session cookie. It
 * keeps only "code" and "msg" from the reply. The result map goes to AppStoreActivity, together
 * with packageId, or to InstalledAppDetailActivity; no other context gets a callback.
 */
package com.gallarel.luyoubao.task.matrix;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.InstalledAppDetailActivity;
import com.gallarel.luyoubao.AppStoreActivity;
import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.exception.NoneLoginException;
import com.gallarel.luyoubao.exception.NoneWifiErrorException;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.InternetUtil;
import com.gallarel.luyoubao.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MatrixUninstallAppTask extends AsyncTask<Void, Void, Map<String, Object>> {
    private static final String TAG = "MatrixUninstallAppTask";
    private Context context;
    /**
     * Request body entries; must be non-null before execute, since doInBackground walks its key
     * set.
     */
    private Map<String, Object> post;
    private Dialog dialog;
    /**
     * Only passed back to AppStoreActivity so it can tell which app the result belongs to.
     */
    private String packageId;

    public MatrixUninstallAppTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Map<String, Object> getPost() {
        return post;
    }

    public void setPost(Map<String, Object> post) {
        this.post = post;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    @Override
    protected void onPreExecute() {
        // The loading dialog is shown only on the installed-app detail screen; otherwise dialog
        // stays null, and null is what the finally block passes on.
        if (context instanceof InstalledAppDetailActivity) {
            dialog = CommonUtil.showNormalLoading(context,
                    context.getResources().getString(R.string.loading_plugin_uninstall));
        }

        super.onPreExecute();
    }

    @Override
    protected Map<String, Object> doInBackground(Void... arg0) {
        // Starts empty and is returned even on failure, so listeners get an empty map rather than
        // null when the request, login or parsing fails.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        String url = String.format("http://%s/api/plugin/uninstall_plugin", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));

        try {
            JSONObject data = new JSONObject();
            Set<String> keySet = post.keySet();
            for (String key : keySet) {
                data.put(key, post.get(key));
            }

            String res = InternetUtil.doPost(context, url, headerMap, data);

            LogUtil.debug(TAG, "matrix uninstall app response:" + res);

            // A null response leaves the map empty; a reply without "code" or "msg" simply lacks
            // those keys, so listeners must check for them.
            if (res != null) {
                JSONObject result = new JSONObject(res);
                if (result.has("code")) {
                    dataMap.put("code", result.getInt("code"));
                }

                if (result.has("msg")) {
                    dataMap.put("msg", result.getString("msg"));
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException | NoneLoginException | NoneWifiErrorException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on the background thread after success or any caught exception, so the dialog
            // is handed off for dismissal on every path.
            CommonUtil.sendDismissDialogMessage(dialog);
        }

        return dataMap;
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        if (context instanceof AppStoreActivity) {
            ((AppStoreActivity) context).listenAppUninstallStatus(result, packageId);
        } else if (context instanceof InstalledAppDetailActivity) {
            ((InstalledAppDetailActivity) context).listenAppUninstallStatus(result);
        }
        super.onPostExecute(result);
    }

}
