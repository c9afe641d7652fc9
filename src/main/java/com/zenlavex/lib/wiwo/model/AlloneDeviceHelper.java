/*
 * Renames or deletes one stored device, the one fixed by the uid and device index given at
 * construction. It runs the DeviceDao call in an AsyncTask and reports to the HostHelper callback
 * in onPostExecute.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.dao.DeviceDao;

/**
 * 设备操作类
 */
public class AlloneDeviceHelper {

    private Context mContext;
    private String mUid;
    private int mDeviceIndex;

    public AlloneDeviceHelper(Context context, String uid, int deviceIndex) {
        mContext = context;
        mUid = uid;
        mDeviceIndex = deviceIndex;
    }

    /**
     * 修改设备名称
     * 
     * @param newName
     * @param modifyNameResult
     */
    public void modifyName(final String newName,
            final HostHelper.ModifyNameResult modifyNameResult) {
        // A null or empty name is rejected with code 101 before any database work, and in that
        // case the callback runs synchronously on the caller's thread.
        if (newName == null || newName.length() == 0) {
            callbackModify(101, modifyNameResult, newName);
        } else {
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    new DeviceDao(mContext).updDeviceName(mUid, mDeviceIndex,
                            newName);
                    // The background step always returns 0, so once the task runs the callback
                    // reports success regardless of what updDeviceName did.
                    return 0;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    if (result != null) {
                        callbackModify(result, modifyNameResult, newName);
                    }
                }
            }.execute();
        }
    }

    private void callbackModify(int result,
            HostHelper.ModifyNameResult modifyNameResult, String newName) {
        if (modifyNameResult != null) {
            modifyNameResult.onModifyNameResult(mUid, result, newName);
        }
    }

    /**
     * 删除设备
     * 
     * @param deleteResult
     */
    public void delete(final HostHelper.DeleteResult deleteResult) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                new DeviceDao(mContext).delDevice(mUid, mDeviceIndex);
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != null && deleteResult != null) {
                    // The reported result is fixed at 0; delete has no failure path of its own.
                    deleteResult.onDeleteResult(mUid, 0);
                }
            }
        }.execute();
    }
}
