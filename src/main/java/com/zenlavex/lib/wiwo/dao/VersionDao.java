/*
 * Keeps per-gateway table version numbers in the SQLite "version" table, with one row for each uid
 * and tableNo pair. The single-uid insert overloads seed four rows, tableNo 1 to 4, at version 0;
 * the list overload copies the given Version objects. updVersion changes one row's version and
 * then reads it back through queryVersion for logging. Like the scene access code, every method
 * locks the interned "lock" literal, and each opens and closes its own database through the shared
 * DBHelper.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.Version;
import com.zenlavex.lib.wiwo.data.DBHelper;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: Version表的数据访问对
 */
public class VersionDao {

    /**
     * Log tag passed to LibLog for the insert and update traces.
     */
    private final String TAG = "VersionDao";
    /**
     * Shared helper from DBHelper.GetInstance; each method gets its database here.
     */
    private DBHelper helper;

    public VersionDao(Context context) {
        helper = DBHelper.GetInstance(context);
    }

    /**
     * Describe: 添加Version
     *
     * @param uid 网关Id
     */
    public void insVersions(String uid) {
        synchronized ("lock") {
            LibLog.d(TAG, "insVersions()");
            SQLiteDatabase db = null;
            try {
                db = helper.getReadDb();
                db.beginTransaction();
                // Four is the fixed number of tables tracked for each gateway, so this inserts
                // tableNo 1, 2, 3 and 4.
                int tableCount = 4;
                ContentValues values = new ContentValues();
                for (int i = 0; i < tableCount; i++) {
                    values.put("tableNo", i + 1);
                    values.put("tableVersion", 0);
                    values.put("uid", uid);
                    db.insert("version", null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    // The commit runs in finally, so rows inserted before an exception are still
                    // kept.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    /**
     * Describe: 添加Version列表
     *
     * @param versionLis 版本列表
     */
    public void insVersions(List<Version> versionLis) {
        synchronized ("lock") {
            LibLog.d(TAG, "insVersions()");
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                db.beginTransaction();
                // Reused across loop passes; each pass overwrites all three keys before inserting.
                ContentValues values = new ContentValues();
                for (Version version : versionLis) {
                    values.put("tableNo", version.getTableNo());
                    values.put("tableVersion", version.getTableVersion());
                    values.put("uid", version.getUid());
                    db.insert("version", null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    /**
     * Describe: 添加相应版本
     *
     * @param uid  网关Id
     * @param rfid rf射频
     */
    public void insVersions(String uid, int rfid) {
        synchronized ("lock") {
            LibLog.d(TAG, "insVersions()");
            SQLiteDatabase db = null;
            try {
                db = helper.getReadDb();
                db.beginTransaction();
                int tableCount = 4;
                ContentValues values = new ContentValues();
                for (int i = 0; i < tableCount; i++) {
                    values.put("tableNo", i + 1);
                    values.put("tableVersion", 0);
                    values.put("uid", uid);
                    // Same as the uid-only overload, but each of the four rows also stores the
                    // given rfid.
                    values.put("rfid", rfid);
                    db.insert("version", null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    /**
     * Describe: 根据网关Id，删除数据
     *
     * @param uid 网关Id
     * @return 0表示成功，1表示失败
     */
    public int delVerionByUid(String uid) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                // 删除version表中，相应Id的数据
                String sql = "delete from version where uid = ?";
                db.execSQL(sql, new Object[]{uid});
                // Returns 0 straight after the delete; finally still closes the database first. 1
                // is returned only when an SQLException was caught.
                return 0;
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return 1;
        }
    }

    /**
     * Describe: 更新版本数据
     *
     * @param uid          网关Id
     * @param tableNo      表格编号
     * @param tableVersion 表格版本
     * @return 0表示成功，1表示失败
     */
    public int updVersion(String uid, int tableNo, int tableVersion) {
        synchronized ("lock") {
            LibLog.d(TAG, "updVersion()-uid=" + uid + ",tableNo=" + tableNo + ",tableVersion=" + tableVersion);
            SQLiteDatabase db = null;
            int row = 1;
            try {
                db = helper.getWriteDb();
                // tableVersion is an int written into the SQL text, while uid and tableNo are
                // bound parameters.
                String sql = "update version set tableVersion = " + tableVersion
                        + " where uid = ? and tableNo = ?";
                db.execSQL(sql, new Object[]{uid, tableNo});
                row = 0;

                // Calls queryVersion while already holding "lock"; Java monitors are reentrant, so
                // the nested synchronized block does not block itself.
                LibLog.d(TAG, queryVersion(uid, tableNo) + "");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return row;
        }
    }

    /**
     * Returns the row for one uid and tableNo, or null if there is none or the query throws.
     * tableNo and uid are copied from the arguments, and only tableVersion and rfid come from the
     * row.
     */
    public Version queryVersion(String uid, int tableNo) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            Version version = null;
            try {
                db = helper.getReadableDatabase();
                String sql = "select * from version where uid = ? and tableNo = " + tableNo;
                // String.valueOf turns a null uid into "null", so a null argument is matched as
                // that text.
                cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
                if (cursor.moveToFirst()) {
                    version = new Version();
                    version.setTableNo(tableNo);
                    version.setTableVersion(cursor.getInt(cursor.getColumnIndex("tableVersion")));
                    version.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
                    version.setUid(uid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return version;
        }
    }

    /**
     * Describe: 根据网关Id，查询版本
     *
     * @param uid 网关Id
     * @return 版本列表
     */
    public List<Version> queryVerionByUid(String uid) {
        synchronized ("lock") {
            List<Version> lis = new ArrayList<Version>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = helper.getReadDb();
                String sql = "select * from version where uid = ?";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
                // Builds one Version per row; the result is empty when the uid has no rows.
                while (cursor.moveToNext()) {
                    Version version = new Version();
                    version.setTableNo(cursor.getInt(cursor.getColumnIndex("tableNo")));
                    version.setTableVersion(cursor.getInt(cursor.getColumnIndex("tableVersion")));
                    version.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
                    version.setUid(uid);
                    lis.add(version);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return lis;
        }
    }

    /**
     * Describe: 查询所有的版本
     *
     * @return 版本列表
     */
    public List<Version> queryAllVerion() {
        synchronized ("lock") {
            List<Version> lis = new ArrayList<Version>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = helper.getReadDb();
                String sql = "select * from version";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    Version version = new Version();
                    version.setTableNo(cursor.getInt(cursor.getColumnIndex("tableNo")));
                    version.setTableVersion(cursor.getInt(cursor.getColumnIndex("tableVersion")));
                    version.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
                    // Unlike the per-uid query, uid is read from each row, because rows for every
                    // gateway are returned.
                    version.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    lis.add(version);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
            return lis;
        }
    }
}
