/*
 * Asks the router whether its WAN side reaches the internet and reports an integer status back to
 * the screen that started it. onPreExecute swaps a StateServiceActivity's pop-menu actions for a
 * loading view. doInBackground issues a GET with the session cookie and reads code from the reply,
 * and its finally block sends the message that dismisses that loading view. onPostExecute passes
 * the code to a VersionManagementActivity or StateServiceActivity context and ignores any other
 * context.
 */
package com.gallarel.luyoubao.task.matrix;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.gallarel.luyoubao.StateServiceActivity;
import com.gallarel.luyoubao.VersionManagementActivity;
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

public class MatrixIsInternetAvailableTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = MatrixIsInternetAvailableTask.class.getSimpleName();
    private Context context;

    public MatrixIsInternetAvailableTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (context instanceof StateServiceActivity) {
            ((StateServiceActivity) context).getPopMenu().getActionsContainer().setVisibility(View.INVISIBLE);
            ((StateServiceActivity) context).getPopMenu().getExecuteLoading().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // -1 is returned when the request fails, the reply is null or unparsable, or the reply has
        // no code key; otherwise the router's own code is passed through unchanged.
        int code = -1;
        String url = String.format("http://%s/api/wan/is_internet_available", CommonUtil.getRouterIp(context));
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Cookie", CommonUtil.getCookie(context));
        try {
            String res = InternetUtil.doGet(context, url, headerMap, null);
            if (res != null) {
                JSONObject data = new JSONObject(res);
                if (data.has("code")) {
                    code = data.getInt("code");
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
            // A lost session is reported as 403, distinct from the -1 used for other failures, and
            // CommonUtil.doSlenceLogin is called with the context.
            code = 403;
            CommonUtil.doSlenceLogin(context);
        } finally {
            // Runs on every path, including after an exception, so the loading view shown in
            // onPreExecute is always asked to close.
            CommonUtil.sendDismissExecuteLoadingMessage(context);
        }
        LogUtil.debug(TAG, "is internet available response code:" + code);
        return code;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (context instanceof VersionManagementActivity) {
            VersionManagementActivity ac = (VersionManagementActivity) context;
            ac.doIsInternetAvailableCheckNext(result);
        } else if (context instanceof StateServiceActivity) {
            StateServiceActivity ac = (StateServiceActivity) context;
            ac.doIsInternetAvailableCheckNext(result);
        }

        super.onPostExecute(result);
    }
}
