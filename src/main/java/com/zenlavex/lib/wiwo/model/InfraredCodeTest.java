/*
 * Sends a device's infrared codes, looked up by command, through AlloneControl so a code set can
 * be tried, and can save that whole code set into the infrared table. The codes are parsed from
 * the device's file on a background task into a map from command to ir bytes; later test calls
 * reuse the map instead of parsing again. Each test creates its own AlloneControl and turns its
 * result into onSuccess for 0 or onFailure for any other code. Both test and save work from the
 * Device read once in the constructor.
 */
package com.zenlavex.lib.wiwo.model;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Infrared;
import com.zenlavex.lib.wiwo.dao.DeviceDao;
import com.zenlavex.lib.wiwo.dao.InfraredDao;
import com.zenlavex.lib.wiwo.i.AlloneControlResult;
import com.zenlavex.lib.wiwo.infrared.ParseCommand;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 红外码测试。
 */

public class InfraredCodeTest {
    private static final String TAG = InfraredCodeTest.class.getSimpleName();
    /**
     * getIr tries the alternate table first only when turn equals this value.
     */
    private static final int TURN_ZERO = 0;

    private String mUid;
    private int mDeviceIndex;
    private Context mContext;
    /**
     * irsMap maps command to ir bytes; irsTurnMap is a second table that only the double TV code
     * path fills and reads.
     */
    private Map<String, byte[]> irsMap = new HashMap<>();
    private Map<String, byte[]> irsTurnMap = new HashMap<>();
    private int turn;
    private boolean isDoubleTvCode = false;//是否是双tv码的，默认false
    private int deviceType;
    private Device mDevice;

    /**
     * Instantiates a new Infrared code test.
     * 初始化一个红外测试对象，不支持同一时间测试多个设备的多个红外码
     *
     * @param context     the context
     * @param uid         the uid
     * @param deviceIndex the device index
     */
    public InfraredCodeTest(Context context, String uid, int deviceIndex) {
        this.mContext = context;
        this.mUid = uid;
        this.mDeviceIndex = deviceIndex;
        DeviceDao deviceDao = new DeviceDao(context);
        // The device row is read once, so changes made to it after construction are not seen.
        mDevice = deviceDao.queryDevice(uid, deviceIndex);
        if (mDevice != null) {
            deviceType = mDevice.getDeviceType();
            // Only device type 6 can keep isDoubleTvCode; any other type forces it to false.
            if (deviceType != 6) {
                isDoubleTvCode = false;
            }
        }
    }

    /**
     * Test.
     * 测试
     *
     * @param command             要测试的码
     * @param infraredTestResult the infrared test result
     */
    public synchronized void test(final String command, final InfraredTestResult infraredTestResult) {
        // An empty map is treated as not loaded yet, so a parse that yields nothing is retried on
        // the next call.
        if (irsMap.size() == 0) {
            irsMap.clear();
            irsTurnMap.clear();
            // Parsing runs off the caller's thread, and control is issued from onPostExecute so
            // the map is filled before the lookup.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (isDoubleTvCode) {
                        try {
                            // Exceptions are swallowed; a partly filled map is non-empty and
                            // counts as loaded on later calls.
                            ParseCommand.saveTvinfraredsToMap(mContext, mDevice.getFilename(), irsMap, irsTurnMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        List<Infrared> infrareds = ParseCommand.parseInfraredsByFile(mContext, mDevice);
                        if (infrareds != null && infrareds.size() > 0) {
                            for (Infrared infrared : infrareds) {
                                // If a command appears twice in the file, the later entry
                                // overwrites the earlier one.
                                irsMap.put(infrared.getCommand(), infrared.getIr());
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    control(command, infraredTestResult);
                }
            }.execute();
        } else {
            control(command, infraredTestResult);
        }
    }

    private void control(String command1, final InfraredTestResult infraredTestResult) {
        // A new AlloneControl per call ties each result callback to exactly one test.
        AlloneControl alloneControl = new AlloneControl(mContext);
        alloneControl.setOnAlloneControlResult(new AlloneControlResult() {
            @Override
            public void onFailure(String uid, int errorCode) {
                LibLog.d(TAG, "onFailure()-uid:" + uid + ",errorCode:" + errorCode);
                callBackTest(infraredTestResult, errorCode);
            }

            @Override
            public void onSuccess(String uid) {
                LibLog.d(TAG, "onSuccess()-uid:" + uid);
                callBackTest(infraredTestResult, 0);
            }
        });
        // getIr returns null for a command found in neither map, and that null is passed on as is.
        alloneControl.infraredTest(mUid, mDeviceIndex, command1, getIr(command1));
    }


    private byte[] getIr(String command1) {
        byte[] ir = null;
        // In double TV mode with turn at TURN_ZERO the alternate table is tried first; for
        // example, a command missing from irsTurnMap falls back to irsMap.
        if (turn == TURN_ZERO && isDoubleTvCode) {
            ir = irsTurnMap.get(command1);
            if (ir == null) {//用后一次试一试
                ir = irsMap.get(command1);
            }
        } else {
            ir = irsMap.get(command1);
        }
        return ir;
    }

    private void callBackTest(InfraredTestResult infraredTestResult, int errorCode) {
        if (infraredTestResult != null) {
            if (errorCode == 0) {
                infraredTestResult.onSuccess();
            } else {
                infraredTestResult.onFailure(errorCode);
            }
        }
    }

    /**
     * Save.
     * 保存设备的所有支持的红外码
     *
     * @param infraredSaveResult the infrared save result
     */
    public void save(final InfraredSaveResult infraredSaveResult) {

        // save parses the file again instead of reusing irsMap, so it does not depend on whether
        // test has run.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Error 13 is returned when parsing yields null or an empty list; 0 is returned
                // after the insert.
                int errorCode = 13;
                List<Infrared> infrareds = ParseCommand.parseInfraredsByFile(mContext, mDevice);
                if (infrareds == null || infrareds.size() == 0) {
                    errorCode = 13;
                } else {
                    InfraredDao infraredDao = new InfraredDao(mContext);
                    infraredDao.insInfrareds(infrareds);
                    errorCode = 0;
                }
                return errorCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                callBackSave(infraredSaveResult, result);
            }
        }.execute();

    }


    /**
     * A null listener is ignored; 0 maps to onSuccess and any other value to onFailure with that
     * code.
     */
    private void callBackSave(InfraredSaveResult infraredSaveResult, int result) {
        if (infraredSaveResult != null) {
            if (result == 0) {
                infraredSaveResult.onSuccess();
            } else {
                infraredSaveResult.onFailure(result);
            }
        }
    }

    /**
     * The interface Infrared test result.
     * 红外码测试结果
     */
    public interface InfraredTestResult {
        /**
         * On success.
         * 成功
         */
        void onSuccess();

        /**
         * On failure.
         * 失败
         *
         * @param errorCode the error code
         */
        void onFailure(int errorCode);

    }

    /**
     * The interface Infrared save result.
     * 保存设备的所有支持的红外码结果
     */
    public interface InfraredSaveResult {
        /**
         * On success.
         * 成功
         */
        void onSuccess();

        /**
         * On failure.
         * 失败
         *
         * @param errorCode the error code
         */
        void onFailure(int errorCode);

    }
}
