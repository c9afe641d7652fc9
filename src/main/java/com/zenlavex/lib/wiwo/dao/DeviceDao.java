/*
 * Reads and writes a device's rows in the SQLite database that DBHelper provides. It also reads
 * the gateway table and deletes the rows in other tables that refer to a device. Every database
 * access runs inside synchronized on the string literal "lock". Java interns string literals, so
 * all these blocks share one monitor, and only one of these operations runs at a time in the
 * process. Queries map cursor rows column by column into Device objects. Failures are caught and
 * printed rather than thrown, so a failed query gives an empty or partial list or null. The batch
 * insert, the two-table rename and the cascading delete each run in one transaction.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.data.DBHelper;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state besides the helper. Instances built from different contexts still serialize with
 * each other, because they all lock the same interned literal.
 */
public class DeviceDao {
    /**
     * Source of every read and write database handle used below. Each method closes the handle it
     * opened before returning.
     */
    private DBHelper helper;

    /**
     * Takes the helper from DBHelper.GetInstance once. Every later call asks it for a fresh read
     * or write handle.
     */
    public DeviceDao(Context ctx) {
        helper = DBHelper.GetInstance(ctx);
    }

    /**
     * Builds one combined list for display. It holds gateways whose model obtainProduct maps to 0,
     * then device rows that belong to the other gateways, then those other gateways themselves. On
     * any failure it returns an empty list, because nothing is copied into the result until both
     * queries have finished.
     */
    public List<Device> queryAllDevices() {
        // The same literal guards every method, so this read cannot overlap an insert, update or
        // delete made through this class.
        synchronized ("lock") {
            List<Device> devices = new ArrayList<Device>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            List<Device> list1 = new ArrayList<Device>();
            List<Device> list2 = new ArrayList<Device>();
            List<Device> list3 = new ArrayList<Device>();
            // Used only as a set of gateway uids whose product code is non-zero. Only device rows
            // with these uids are kept by the second query.
            Map<String, String> uids = new HashMap<String, String>();
            try {
                db = helper.getReadDb();
                // Opens a transaction on the read handle so that the gateway and device reads see
                // one consistent state.
                db.beginTransaction();
                String sql = "select uid,status,rfid,name,model,discoverMode from gateway";
                Cursor cursor1 = db.rawQuery(sql, null);
                while (cursor1.moveToNext()) {
                    String uid = cursor1.getString(cursor1
                            .getColumnIndex("uid"));
                    String name = cursor1.getString(cursor1
                            .getColumnIndex("name"));
                    String model = cursor1.getString(cursor1
                            .getColumnIndex("model"));
                    int status = cursor1.getInt(cursor1
                            .getColumnIndex("status"));
                    int rfid = cursor1.getInt(cursor1
                            .getColumnIndex("rfid"));
                    int discoverMode = cursor1.getInt(cursor1
                            .getColumnIndex("discoverMode"));
                    Device device = new Device();
                    // Gateway entries get deviceIndex 0 and RF key 0. This sets them apart from
                    // device rows, which carry their stored index and key.
                    device.setDeviceIndex(0);
                    device.setName(name);
                    device.setUid(uid);
                    device.setValue(status);
                    device.setRfid(rfid);
                    device.setModel(model);
                    // The gateway's discoverMode column is stored through setLock as it stands.
                    device.setLock(discoverMode);
                    int deviceType = AppTool.obtainProduct(model);
                    // Example: a model that obtainProduct maps to 0 gives deviceType -1. Any other
                    // result, say 3, gives 0xff (255). The product code itself is not kept on the
                    // Device.
                    device.setDeviceType(deviceType == 0 ? -1 : 0xff);
                    device.setRfKey(0);
                    // A product code of 0 sends the gateway to the front list. Any other code puts
                    // it at the back and registers its uid, so its child devices can be matched
                    // below.
                    if (deviceType == 0) {
                        list1.add(device);
                    } else {
                        list3.add(device);
                        uids.put(uid, uid);
                    }

                    LibLog.d("DeviceDao", "queryAllDevices()-device=" + device);
                }
                cursor1.close();
                // Ordering by deviceType keeps the middle block grouped by type, regardless of
                // which gateway each row belongs to.
                sql = "select * from device order by deviceType";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    String model = cursor
                            .getString(cursor
                                    .getColumnIndex("model"));
                    int deviceIndex = cursor.getInt(cursor
                            .getColumnIndex("deviceIndex"));
                    int deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
                    int value = cursor.getInt(cursor.getColumnIndex("value"));
                    int RFKey = cursor.getInt(cursor.getColumnIndex("RFKey"));
                    int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
                    String filename = cursor.getString(cursor
                            .getColumnIndex("filename"));
                    int standardIRFlag = cursor.getInt(cursor
                            .getColumnIndex("standardIRFlag"));
                    // Device rows whose uid is not a registered non-zero-product gateway are
                    // skipped. This includes rows under product-0 gateways and rows with no
                    // gateway at all.
                    if (uids.containsKey(uid)) {
                        Device device = new Device();
                        device.setDeviceIndex(deviceIndex);
                        device.setName(deviceName);
                        device.setUid(uid);
                        device.setValue(value);
                        device.setRfid(rfid);
                        device.setModel(model);
                        device.setDeviceType(deviceType);
                        device.setRfKey(RFKey);
                        device.setFilename(filename);
                        device.setStandardIRFlag(standardIRFlag);
                        list2.add(device);
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                // Order matters to callers: product-0 gateways, then matched devices sorted by
                // type, then the non-zero-product gateways in table order.
                devices.addAll(list1);
                devices.addAll(list2);
                devices.addAll(list3);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
            return devices;
        }
    }

    /**
     * Returns the devices stored under one uid, sorted by deviceType, and always ends the list
     * with an extra entry. The extra entry has deviceIndex -1 and only the uid set.
     */
    public List<Device> queryDevices(String uid) {
        synchronized ("lock") {
            List<Device> devices = new ArrayList<Device>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = helper.getReadDb();
                String sql = "select * from device where uid = ? order by deviceType";
                // The uid is bound as a query argument rather than concatenated into the SQL.
                cursor = db.rawQuery(sql, new String[]{uid});
                while (cursor.moveToNext()) {
                    String model = cursor
                            .getString(cursor
                                    .getColumnIndex("model"));
                    int deviceIndex = cursor.getInt(cursor
                            .getColumnIndex("deviceIndex"));
                    int deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
                    String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
                    int value = cursor.getInt(cursor.getColumnIndex("value"));
                    int RFKey = cursor.getInt(cursor.getColumnIndex("RFKey"));
                    int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
                    String filename = cursor.getString(cursor
                            .getColumnIndex("filename"));
                    int standardIRFlag = cursor.getInt((cursor
                            .getColumnIndex("standardIRFlag")));
                    Device device = new Device();
                    device.setDeviceIndex(deviceIndex);
                    device.setName(deviceName);
                    // The uid comes from the parameter, not the row. It matches the row because
                    // the query filters on it.
                    device.setUid(uid);
                    device.setValue(value);
                    device.setRfid(rfid);
                    device.setModel(model);
                    device.setDeviceType(deviceType);
                    device.setRfKey(RFKey);
                    device.setFilename(filename);
                    device.setStandardIRFlag(standardIRFlag);
                    devices.add(device);
                }
                // Marker entry added after the real rows. With no matching rows the list still
                // holds this one element. If the query throws first, the marker is not added.
                Device device = new Device();
                device.setDeviceIndex(-1);
                device.setUid(uid);
                devices.add(device);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
            return devices;
        }
    }

    /**
     * Returns every device row whose standardIRFlag equals the argument, in table order.
     */
    public List<Device> queryDevices(int standardIRFlag) {
        synchronized ("lock") {
            List<Device> devices = new ArrayList<Device>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = helper.getReadDb();
                String sql = "select * from device where standardIRFlag = ?";
                // The int is bound as a string argument, for example 1 becomes "1".
                cursor = db.rawQuery(sql, new String[]{standardIRFlag + ""});
                while (cursor.moveToNext()) {
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String model = cursor
                            .getString(cursor
                                    .getColumnIndex("model"));
                    int deviceIndex = cursor.getInt(cursor
                            .getColumnIndex("deviceIndex"));
                    int deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
                    String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
                    int value = cursor.getInt(cursor.getColumnIndex("value"));
                    int RFKey = cursor.getInt(cursor.getColumnIndex("RFKey"));
                    int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
                    String filename = cursor.getString(cursor
                            .getColumnIndex("filename"));
                    Device device = new Device();
                    device.setDeviceIndex(deviceIndex);
                    device.setName(deviceName);
                    device.setUid(uid);
                    device.setValue(value);
                    device.setRfid(rfid);
                    device.setModel(model);
                    device.setDeviceType(deviceType);
                    device.setRfKey(RFKey);
                    device.setFilename(filename);
                    // The flag is copied from the argument rather than read back, since every
                    // returned row matched it.
                    device.setStandardIRFlag(standardIRFlag);
                    devices.add(device);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
            return devices;
        }
    }


    /**
     * 查询所有的设备
     */
    public List<Device> queryDevices() {
        synchronized ("lock") {
            List<Device> devices = new ArrayList<Device>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = helper.getReadDb();
                String sql = "select * from device ";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String model = cursor
                            .getString(cursor
                                    .getColumnIndex("model"));
                    int deviceIndex = cursor.getInt(cursor
                            .getColumnIndex("deviceIndex"));
                    int deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
                    String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
                    int value = cursor.getInt(cursor.getColumnIndex("value"));
                    int RFKey = cursor.getInt(cursor.getColumnIndex("RFKey"));
                    int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
                    String filename = cursor.getString(cursor
                            .getColumnIndex("filename"));
                    int standardIRFlag = cursor.getInt(cursor.getColumnIndex("standardIRFlag"));
                    Device device = new Device();
                    device.setDeviceIndex(deviceIndex);
                    device.setName(deviceName);
                    device.setUid(uid);
                    device.setValue(value);
                    device.setRfid(rfid);
                    device.setModel(model);
                    device.setDeviceType(deviceType);
                    device.setRfKey(RFKey);
                    device.setFilename(filename);
                    device.setStandardIRFlag(standardIRFlag);
                    devices.add(device);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
            return devices;
        }
    }


    /**
     * Collects the RFKey of every device row in ascending order, duplicates included. For example,
     * keys 3, 1 and 3 give [1, 3, 3].
     */
    public List<Integer> queryAllRfKeyByUid(String uid) {
        synchronized ("lock") {
            List<Integer> rfKeys = new ArrayList<Integer>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = helper.getReadDb();
                String sql = "select RFKey from device order by RFKey";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    int RFKey = cursor.getInt(cursor.getColumnIndex("RFKey"));
                    rfKeys.add(RFKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
            return rfKeys;
        }
    }

    /**
     * Looks up the device by index across all uids and returns null when none matches. If several
     * rows share the index, the loop overwrites the result, so the last row read wins.
     */
    public Device queryDeviceByDeviceIndex(int deviceIndex) {
        synchronized ("lock") {
            Device device = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = helper.getReadDb();
                // The index is an int, so concatenating it yields a plain numeric literal such as
                // "deviceIndex = 42".
                String sql = "select * from device where deviceIndex = " + deviceIndex;
                cursor = db.rawQuery(sql, null);

                while (cursor.moveToNext()) {
                    String model = cursor
                            .getString(cursor
                                    .getColumnIndex("model"));
                    int deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
                    int value = cursor.getInt(cursor.getColumnIndex("value"));
                    int RFKey = cursor.getInt(cursor.getColumnIndex("RFKey"));
                    int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
                    String filename = cursor.getString(cursor
                            .getColumnIndex("filename"));
                    int standardIRFlag = cursor.getInt(cursor.getColumnIndex("standardIRFlag"));
                    device = new Device();
                    device.setDeviceIndex(deviceIndex);
                    device.setName(deviceName);
                    device.setUid(uid);
                    device.setValue(value);
                    device.setRfid(rfid);
                    device.setModel(model);
                    device.setDeviceType(deviceType);
                    device.setRfKey(RFKey);
                    device.setFilename(filename);
                    device.setStandardIRFlag(standardIRFlag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
            return device;
        }
    }

    /**
     * Finds the device with this uid and index, or returns null when there is none or the query
     * fails. If duplicates exist, the last row read is returned.
     */
    public Device queryDevice(String uid, int deviceIndex) {
        synchronized ("lock") {
            Device device = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = helper.getReadDb();
                String sql = "select * from device where uid = ? and deviceIndex = " + deviceIndex;
                cursor = db.rawQuery(sql, new String[]{uid});
                while (cursor.moveToNext()) {
                    String model = cursor
                            .getString(cursor
                                    .getColumnIndex("model"));
                    int deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
                    String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
                    int value = cursor.getInt(cursor.getColumnIndex("value"));
                    int RFKey = cursor.getInt(cursor.getColumnIndex("RFKey"));
                    int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
                    String filename = cursor.getString(cursor
                            .getColumnIndex("filename"));
                    int standardIRFlag = cursor.getInt(cursor.getColumnIndex("standardIRFlag"));
                    device = new Device();
                    device.setDeviceIndex(deviceIndex);
                    device.setName(deviceName);
                    device.setUid(uid);
                    device.setValue(value);
                    device.setRfid(rfid);
                    device.setModel(model);
                    device.setDeviceType(deviceType);
                    device.setRfKey(RFKey);
                    device.setFilename(filename);
                    device.setStandardIRFlag(standardIRFlag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
            return device;
        }
    }

    /**
     * Produces a new deviceIndex from the current Unix time in seconds, cast to int. It checks the
     * device table so the value does not repeat an existing index. The call can block for up to
     * about ten seconds while holding the shared lock, which stalls every other method here.
     */
    public int obtainDeviceIndex() {
        synchronized ("lock") {
            int deviceIndex = 0;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                long created = System.currentTimeMillis() / 1000;
                // Example: at 1700000000123 ms this gives 1700000000. If a device already has that
                // index, the loop sleeps one second and reads about 1700000001.
                deviceIndex = (int) created;
                db = helper.getReadDb();
                db.beginTransaction();
                String sql;
                // Retry up to 10 times, one second apart, until the timestamp index is unused
                for (int i = 0; i < 10; i++) {
                    sql = "select * from device where deviceIndex = "
                            + deviceIndex;
                    cursor = db.rawQuery(sql, null);
                    // Any row with this index means the value is taken. The cursor is closed and
                    // nulled each round so that the next query does not leak the previous cursor.
                    if (cursor.moveToFirst()) {
                        Thread.sleep(1000);
                        long over = System.currentTimeMillis() / 1000;
                        // After the tenth collision the loop ends, and this last timestamp is
                        // returned without being checked again.
                        deviceIndex = (int) over;
                        cursor.close();
                        cursor = null;
                    } else {
                        cursor.close();
                        cursor = null;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The transaction only wraps the lookups. It is marked successful and ended here,
                // even after an exception, before the handle is closed.
                if (db != null) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                    db = null;
                }
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
            return deviceIndex;
        }
    }

    /**
     * 保存一个设备
     *
     * @param device
     */
    public void insDevice(Device device) {
        synchronized ("lock") {
            if (device == null) {
                return;
            }
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                ContentValues cv = new ContentValues();
                cv.put("deviceIndex", device.getDeviceIndex());
                cv.put("deviceName", device.getName());
                cv.put("deviceType", device.getDeviceType());
                cv.put("RFKey", device.getRfKey());
                cv.put("value", device.getValue());
                cv.put("uid", device.getUid());
                cv.put("rfid", device.getRfid());
                cv.put("model", device.getModel());
                // SQLiteDatabase.insert reports a failure by returning -1 rather than throwing,
                // and that result is not checked here.
                db.insert("device", null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                    db = null;
                }
            }
        }
    }

    /**
     * 保存多个设备
     *
     * @param list
     */
    public void insDevices(List<Device> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                db.beginTransaction();
                for (Device device : list) {
                    ContentValues cv = new ContentValues();
                    cv.put("deviceIndex",
                            device.getDeviceIndex());
                    cv.put("deviceName", device.getName());
                    cv.put("deviceType", device.getDeviceType());
                    cv.put("RFKey", device.getRfKey());
                    cv.put("value", device.getValue());
                    cv.put("uid", device.getUid());
                    cv.put("rfid", device.getRfid());
                    cv.put("model", device.getModel());
                    cv.put("standardIRFlag",
                            device.getStandardIRFlag());
                    cv.put("filename", device.getFilename());
                    db.insert("device", null, cv);
                }
                // Marking success just before ending the transaction commits every row together.
                // Without it, endTransaction would roll back the whole batch.
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                    db = null;
                }
            }
        }
    }

    /**
     * Does nothing; the context argument is ignored.
     */
    public void initDevice(Context context) {
    }

    /**
     * 更新设备名称
     *
     * @param uid
     * @param deviceName
     */
    public void updDeviceName(String uid, String deviceName) {
        synchronized ("lock") {
            LibLog.d("DeviceDao", "updDeviceName()-uid=" + uid + ",deviceName=" + deviceName);
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String sql = null;
            try {
                db = helper.getWriteDb();
                db.beginTransaction();
                sql = "update device set deviceName = ? where uid = ?";
                db.execSQL(sql, new Object[]{deviceName, uid});
                sql = "update scenebind set deviceName = ? where uid = ?";
                db.execSQL(sql, new Object[]{deviceName, uid});
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
        }
    }

    /**
     * 更新设备状态
     *
     * @param uid
     * @param status
     */
    public void updDeviceStatus(String uid, int status) {
        synchronized ("lock") {
            LibLog.d("DeviceDao", "updDeviceName()-uid=" + uid + ",status=" + status);
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String sql = null;
            try {
                db = helper.getWriteDb();
                // The int status is concatenated as a numeric literal. Only the uid is bound as an
                // argument.
                sql = "update device set value = " + status
                        + " where uid = ?";
                db.execSQL(sql, new Object[]{uid});
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
        }
    }

    /**
     * 更新设备名称
     *
     * @param uid
     * @param deviceIndex 通过deviceIndex更新设备名称
     * @param deviceName
     */
    public void updDeviceName(String uid, int deviceIndex, String deviceName) {
        synchronized ("lock") {
            LibLog.d("DeviceDao", "updDeviceName()-uid[" + uid + "],deviceIndex[" + deviceIndex + "],deviceName[" + deviceName + "]");
            SQLiteDatabase db = null;
            String sql = null;
            try {
                db = helper.getWriteDb();
                sql = "update device set deviceName = ? where uid = ?"
                        + " and deviceIndex = " + deviceIndex;
                db.execSQL(sql, new Object[]{deviceName, uid});
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Sets the filename and standardIRFlag of the device identified by uid and index. It goes
     * through SQLiteDatabase.update with bound arguments, and the index is passed as its decimal
     * string.
     */
    public void updFileName(String uid, int deviceIndex, String filename, int standardIRFlag) {
        synchronized ("lock") {
            LibLog.d("DeviceDao", "updDeviceName()-uid[" + uid + "],deviceIndex[" + deviceIndex + "],filename[" + filename + "]");
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = helper.getWriteDb();
                ContentValues values = new ContentValues();
                values.put("standardIRFlag", standardIRFlag);
                values.put("filename", filename);
                String whereClause = "uid=? and deviceIndex=?";
                String[] whereArgs = {uid, deviceIndex + ""};
                db.update("device", values, whereClause, whereArgs);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
        }
    }

    /**
     * 删除一个设备
     *
     * @param uid
     * @param deviceIndex
     */
    public void delDevice(String uid, int deviceIndex) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                db.beginTransaction();
                String sql = "delete from device"
                        + " where uid = ?"
                        + " and deviceIndex = ?";
                db.execSQL(sql, new Object[]{uid, deviceIndex});
                sql = "delete from irLearn where "
                        + "uid = ? and "
                        + "deviceIndex = ? ";
                db.execSQL(sql, new Object[]{uid, deviceIndex});
                sql = "delete from timing where "
                        + "uid = ? and "
                        + "deviceIndex = ? ";
                db.execSQL(sql, new Object[]{uid, deviceIndex});
                // scenebind rows are matched by deviceIndex alone, so a scene binding of any uid
                // with this index is removed.
                sql = "delete from scenebind where "
                        + "deviceIndex = ?";
                db.execSQL(sql, new Object[]{deviceIndex});
                sql = "delete from customInfrared where "
                        + "uid = ? and "
                        + "deviceIndex = ?";
                db.execSQL(sql, new Object[]{uid, deviceIndex});

                sql = "delete from customInfraredAction where "
                        + "uid = ?"
                        + "and deviceIndex = ?";
                db.execSQL(sql, new Object[]{uid, deviceIndex});
                // Marking success commits all six deletes together. If a statement throws, this
                // line is not reached.
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                    db = null;
                }
            }
        }
    }
}
