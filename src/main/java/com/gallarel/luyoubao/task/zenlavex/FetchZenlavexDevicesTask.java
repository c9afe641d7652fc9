/*
 * Fetches every device through DeviceManage.getAllDevices on a background thread and passes the
 * list to SmartDeivcesActivity. appLocalSearch, which defaults to true, controls two things
 * together. When true, a loading dialog is shown and the app-configured list is updated. When
 * false, there is no dialog and the LAN-configured list is updated.
 */
package com.gallarel.luyoubao.task.zenlavex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.gallarel.luyoubao.R;
import com.gallarel.luyoubao.SmartDeivcesActivity;
import com.gallarel.luyoubao.util.CommonUtil;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.model.DeviceManage;

import java.util.ArrayList;
import java.util.List;

public class FetchZenlavexDevicesTask extends AsyncTask<Void, Void, List<Device>> {

    private Context context;
    /**
     * Must be set before execute(), because onPreExecute and updateData both read it.
     */
    private boolean appLocalSearch = true;
    private Dialog dialog;

    public FetchZenlavexDevicesTask(Context context) {
        this.context = context;
    }

    public void setAppLocalSearch(boolean appLocalSearch) {
        this.appLocalSearch = appLocalSearch;
    }

    @Override
    protected List<Device> doInBackground(Void... voids) {
        return new DeviceManage(context).getAllDevices();
    }

    @Override
    protected void onPreExecute() {
        if (appLocalSearch) {
            dialog = CommonUtil.showNormalLoading(context,
                    context.getString(R.string.loading_search_zenlavex_smart_devices));
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(List<Device> devices) {
        // A null result becomes an empty list, so the screen's list is cleared rather than left as
        // it was.
        if (devices == null) {
            devices = new ArrayList<Device>();
        }
        // A final copy that the anonymous dismiss listener can capture.
        final List<Device> tmpList = devices;

        // The listener is attached before the dismiss call so that the list updates only after the
        // dialog has closed.
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    updateData(tmpList);
                }
            });
            CommonUtil.dismissDialog(dialog);
        } else {
            updateData(tmpList);
        }
        super.onPostExecute(devices);
    }

    private void updateData(final List<Device> tmpList) {

        if (context instanceof SmartDeivcesActivity) {
            if (appLocalSearch) {
                ((SmartDeivcesActivity) context).updateAppConfigedSmartDevicesList(tmpList);
            } else {
                ((SmartDeivcesActivity) context).updateLanConfigedSmartDevicesList(tmpList);
            }
        }
    }
}
