/*
 * Application subclass of LitePal's application: on creation it sends an activation event, opens
 * the database, clears an updating flag, creates the MessageCenter singleton and installs a crash
 * handler. It also holds a shared top dialog and a flag named ap for other code to read and set.
 */
package com.gallarel.luyoubao;

import android.app.Dialog;

import com.gallarel.luyoubao.enumeration.EventType;
import com.gallarel.luyoubao.util.CommonUtil;
import com.gallarel.luyoubao.util.CrashHandler;
import com.gallarel.luyoubao.util.MessageCenter;

import org.litepal.LitePalApplication;
import org.litepal.tablemanager.Connector;

public class ModouApplication extends LitePalApplication {

    private static final String TAG = "ModouApplication";

    private Dialog topDialog;

    public Dialog getTopDialog() {
        return topDialog;
    }

    public void setTopDialog(Dialog topDialog) {
        this.topDialog = topDialog;
    }

    private boolean ap;

    public boolean isAp() {
        return ap;
    }

    public void setAp(boolean ap) {
        this.ap = ap;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtil.uploadEventData(getApplicationContext(), EventType.APP_ACTIVIE, "Luyoubao Dev Version Active");
        // Opening the database here lets LitePal create or upgrade its tables before any screen
        // queries them.
        Connector.getDatabase();
        specialDataReset();
        // MainActivity posts delayed tasks to this instance, so it must exist before any activity
        // starts.
        MessageCenter.initInstance();
        startCrashHandler();
    }


    private void specialDataReset() {
        try {
            CommonUtil.setUpadating(getApplicationContext(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCrashHandler() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }
}
