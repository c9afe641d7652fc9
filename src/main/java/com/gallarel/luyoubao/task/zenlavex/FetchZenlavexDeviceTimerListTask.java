/*
 * Loads the timer list of the device identified by uid through TimingManage on a background
 * thread. It hands the list to ZenlavexSmartDeviceTimerSetting.updateTimer when the context is
 * that activity. setUid must be called before execute().
 */
package com.gallarel.luyoubao.task.zenlavex;

import android.content.Context;
import android.os.AsyncTask;

import com.gallarel.luyoubao.ZenlavexSmartDeviceTimerSetting;
import com.gallarel.luyoubao.util.LogUtil;
import com.zenlavex.lib.wiwo.bo.Timing;
import com.zenlavex.lib.wiwo.model.TimingManage;

import java.util.List;

/**
 * 查询设备定时列表任务
 * 
 */
public class FetchZenlavexDeviceTimerListTask extends AsyncTask<Void, Void, List<Timing>> {

    private static final String TAG = "FetchZenlavexDeviceTimerListTask";

    private String uid;
    private Context context;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public FetchZenlavexDeviceTimerListTask(Context context) {
        this.context = context;
    }

    @Override
    protected List<Timing> doInBackground(Void... arg0) {
        // uid is passed both to the constructor and to getTimings.
        TimingManage timingManage = new TimingManage(context, uid);
        return timingManage.getTimings(uid);
    }

    @Override
    protected void onPostExecute(List<Timing> timings) {
        LogUtil.debug(TAG, "timings:" + timings);
        // A null list leaves the screen unchanged; an empty one clears it (the last timer deleted).
        if (timings != null) {
            // With any other context, the fetched list is only logged.
            if (context instanceof ZenlavexSmartDeviceTimerSetting) {
                ((ZenlavexSmartDeviceTimerSetting) context).updateTimer(timings);
            }
            super.onPostExecute(timings);
        }
    }
}
