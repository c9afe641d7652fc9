/*
 * Maps rows of the SQLite table timing to and from Timing objects. The write methods copy
 * seventeen Timing fields into ContentValues, and the query methods rebuild Timing objects column
 * by column, trimming the command text. Every public method runs inside synchronized on the string
 * literal "lock" and releases its database in a finally block, so calls through any TimingDao
 * instance run one at a time. insTiming, updTiming and the two delete methods return 0 for success
 * and 1 for failure. Queries signal trouble only through null, an empty or partial list, or a zero
 * count. Only queryAllTiming() also reads the irLearn table, to attach each device's learned ir
 * code.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.Timing;
import com.zenlavex.lib.wiwo.data.DBHelper;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no per-call state beyond the helper. The lock that orders calls is the shared literal, not
 * the instance, so separate instances do not run in parallel.
 */
public class TimingDao {

    /**
     * Log tag passed to LibLog for the messages this class writes.
     */
    private final String TAG = "TimingDao";
    /**
     * Set once in the constructor. Each method obtains a read or write database from it and closes
     * that database before leaving.
     */
    private DBHelper helper;

    /**
     * 构造函数
     *
     * @param context
     */
    public TimingDao(Context context) {
        // The context is used here only to obtain the helper from DBHelper.GetInstance.
        helper = DBHelper.GetInstance(context);
    }

    /**
     * 将定时信息插入到数据库中
     *
     * @param timing
     * @return 成功或失败
     */
    public int insTiming(Timing timing) {
        // Java interns string literals, so every TimingDao instance locks this same monitor.
        // Inserts, updates, deletes and queries made through this class therefore never overlap
        // between threads.
        synchronized ("lock") {
            LibLog.d(TAG, "insTiming()-timing=" + timing);
            // Starts at 1, so an exception thrown by insert and caught below still reports
            // failure.
            int result = 1;
            SQLiteDatabase db = helper.getWriteDb();
            ContentValues cv = new ContentValues();
            // These keys must match the timing table's column names. insTimings and updTiming
            // write the same seventeen keys, so a new column must be added in all three places and
            // in each query's reader.
            cv.put("timingNo", timing.getTimingNo());
            cv.put("name", timing.getName());
            cv.put("year", timing.getYear());
            cv.put("month", timing.getMonth());
            cv.put("day", timing.getDay());
            cv.put("hour", timing.getHour());
            cv.put("minute", timing.getMinute());
            cv.put("second", timing.getSecond());
            cv.put("week", timing.getWeek());
            cv.put("deviceIndex", timing.getDeviceIndex());
            cv.put("activeFlag", timing.getActiveFlag());
            cv.put("taskType", timing.getTaskType());
            cv.put("command", timing.getCommand());
            cv.put("ir", timing.getIr());
            cv.put("data", timing.getData());
            cv.put("rfid", timing.getRfid());
            cv.put("uid", timing.getUid());
            try {
                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
                long r = db.insert("timing", null, cv);
                // Maps the row id to the 0/1 convention: -1 gives result 1, and a row id such as 5
                // gives 0.
                if ((int) r < 0) {
                    result = 1;
                    LibLog.e(TAG, "添加失败");
                } else {
                    LibLog.i(TAG, "添加成功");
                    result = 0;
                }
            } catch (Exception e) {
                // The exception is printed and swallowed; result keeps its starting 1, so the
                // caller still sees failure.
                e.printStackTrace();
            } finally {
                // Closed in finally, so the database is released whether or not insert threw.
                db.close();
            }

            return result;
        }
    }

    /**
     * 将定时信息插入到数据库中
     *
     * @param timings
     */
    public void insTimings(List<Timing> timings) {
        // Same shared literal lock as insTiming, so a batch insert cannot interleave with any
        // other call of this class.
        synchronized ("lock") {
            LibLog.d(TAG, "insTimings()-timings=" + timings);
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                // All inserts of the batch run in one transaction and are committed together when
                // it ends.
                db.beginTransaction();//手动设置开始事务

                // One ContentValues is reused for every element. Each pass puts all seventeen keys
                // again, so no value from an earlier Timing carries into the next row.
                ContentValues cv = new ContentValues();
                for (Timing timing : timings) {
                    cv.put("timingNo", timing.getTimingNo());
                    cv.put("name", timing.getName());
                    cv.put("year", timing.getYear());
                    cv.put("month", timing.getMonth());
                    cv.put("day", timing.getDay());
                    cv.put("hour", timing.getHour());
                    cv.put("minute", timing.getMinute());
                    cv.put("second", timing.getSecond());
                    cv.put("week", timing.getWeek());
                    cv.put("deviceIndex", timing.getDeviceIndex());
                    cv.put("activeFlag", timing.getActiveFlag());
                    cv.put("taskType", timing.getTaskType());
                    cv.put("command", timing.getCommand());
                    cv.put("ir", timing.getIr());
                    cv.put("data", timing.getData());
                    cv.put("rfid", timing.getRfid());
                    cv.put("uid", timing.getUid());
                    // The returned row id is not checked, so a failed insert for one element
                    // neither stops the loop nor reaches the caller.
                    db.insert("timing", null, cv);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Marked successful inside finally, so endTransaction commits whatever inserts
                // completed, including when the loop stopped on an exception.
                db.setTransactionSuccessful();//设置事务成功
                db.endTransaction();//结束事务
                db.close();
            }
        }
    }

    /**
     * 删除某个用户下面的全部定时
     *
     * @param uid
     * @return 成功或失败
     */
    public int delAllTimingsByUid(String uid) {
        synchronized ("lock") {
            LibLog.d(TAG, "delAllTimingByUid()-uid=" + uid);
            // Starts at 0 because execSQL returns no count: deleting zero rows still reports
            // success. Only an SQLException changes the result to 1.
            int result = 0;
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                // uid is bound as an argument; a user with no timings simply deletes nothing.
                db.execSQL("delete from timing where uid = ?", new Object[]{uid});
            } catch (SQLException ex) {
                result = 1;
                ex.printStackTrace();
            } finally {
                // db stays null if getWriteDb threw, so it is closed only when it was obtained.
                if (db != null) {
                    db.close();
                }
            }
            return result;
        }
    }


    /**
     * 删除某个用户下面的指定定时
     *
     * @param uid
     * @param timingNo 定时编号
     * @return 成功或失败
     */
    public int delTimingByUid(String uid, int timingNo) {
        synchronized ("lock") {
            LibLog.d(TAG, "delTimingByUid()-uid=" + uid + ",timingNo=" + timingNo);

            // As in delAllTimingsByUid, a delete that matches nothing still returns 0; only a
            // caught SQLException gives 1.
            int result = 0;
            SQLiteDatabase db = helper.getWriteDb();
            try {
                // timingNo is an int, so concatenating it adds only digits and a sign, while uid
                // is bound. For uid "u1" and timingNo 3, this deletes that user's timing number 3.
                db.execSQL("delete from timing where uid = ? and timingNo=" + timingNo, new Object[]{uid});
            } catch (SQLException ex) {
                result = 1;
                ex.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return result;
        }
    }

    /**
     * 更新定时状态
     *
     * @param timing 定时信息
     * @return 0: 成功<br>
     * 1: 失败
     */
    public int updTiming(Timing timing) {
        synchronized ("lock") {
            LibLog.d(TAG, "updTiming()-timing=" + timing);
            // Starts at 1, so an exception caught before the update count arrives still reports
            // failure.
            int result = 1;
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                ContentValues cv = new ContentValues();
                cv.put("timingNo", timing.getTimingNo());
                cv.put("name", timing.getName());
                cv.put("year", timing.getYear());
                cv.put("month", timing.getMonth());
                cv.put("day", timing.getDay());
                cv.put("hour", timing.getHour());
                cv.put("minute", timing.getMinute());
                cv.put("second", timing.getSecond());
                cv.put("week", timing.getWeek());
                cv.put("deviceIndex", timing.getDeviceIndex());
                cv.put("activeFlag", timing.getActiveFlag());
                cv.put("taskType", timing.getTaskType());
                cv.put("command", timing.getCommand());
                cv.put("ir", timing.getIr());
                cv.put("data", timing.getData());
                cv.put("rfid", timing.getRfid());
                cv.put("uid", timing.getUid());

                // Rows are matched on uid and timingNo taken from the same Timing being written.
                // The key columns are rewritten with their existing values, and every other column
                // is replaced.
                String where = "uid=? and timingNo=?";
                String[] whereValue = {timing.getUid(), String.valueOf(timing.getTimingNo())};
                // update returns the number of changed rows; the variable holds that count until
                // it is mapped below.
                result = db.update("timing", cv, where, whereValue);

                // A count of 0 means no row has that uid and timingNo pair, giving 1 (failure). A
                // count of 1, or any larger count, gives 0 (success).
                if (result <= 0) {
                    result = 1;
                    LibLog.e(TAG, "更新定时失败");
                } else {
                    result = 0;
                    LibLog.i(TAG, "更新定时成功");
                }

            } catch (Exception e) {
                // Printed and swallowed; result keeps whatever value it held when the exception
                // occurred.
                e.printStackTrace();
            } finally {
                db.close();
            }

            return result;
        }
    }

    /**
     * 根据定时编号和用户id查定时信息
     *
     * @param uid
     * @param timingNo 定时编号
     * @return 定时信息，未找到时为null
     */
    public Timing queryTimingByUidAndTimingNo(String uid, int timingNo) {

        synchronized ("lock") {
            Timing timing = null;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getReadDb();
                // timingNo is concatenated as an int while uid is bound. String.valueOf turns a
                // null uid into the text "null", so a null argument matches rows whose uid is that
                // text, not SQL NULL.
                c = db.rawQuery("select * from timing where uid = ? and timingNo = " + timingNo,
                        new String[]{String.valueOf(uid)});

                // Only the first matching row is read; duplicates of the uid and timingNo pair are
                // ignored. When no row matches, timing stays null.
                if (c.moveToFirst()) {
                    timing = new Timing();
                    // getColumnIndex looks each column up by name, so the column order of select *
                    // does not matter. ir and irLen are not set by this reader.
                    timing.setTimingNo(c.getInt(c.getColumnIndex("timingNo")));
                    timing.setName(c.getString(c.getColumnIndex("name")));
                    timing.setYear(c.getInt(c.getColumnIndex("year")));
                    timing.setMonth(c.getInt(c.getColumnIndex("month")));
                    timing.setDay(c.getInt(c.getColumnIndex("day")));
                    timing.setHour(c.getInt(c.getColumnIndex("hour")));
                    timing.setMinute(c.getInt(c.getColumnIndex("minute")));
                    timing.setSecond(c.getInt(c.getColumnIndex("second")));
                    timing.setWeek(c.getInt(c.getColumnIndex("week")));
                    timing.setDeviceIndex(c.getInt(c.getColumnIndex("deviceIndex")));
                    timing.setUid(c.getString(c.getColumnIndex("uid")));
                    // Trims surrounding whitespace; a null column stays null rather than becoming
                    // empty.
                    String command = c.getString(c.getColumnIndex("command"));
                    if (command != null) {
                        command = command.trim();
                    }
                    timing.setCommand(command);
                    timing.setRfid(c.getInt(c.getColumnIndex("rfid")));
                    timing.setActiveFlag(c.getInt(c.getColumnIndex("activeFlag")));
                    timing.setTaskType(c.getInt(c.getColumnIndex("taskType")));
                    timing.setData(c.getInt(c.getColumnIndex("data")));
                }
            } catch (Exception e) {
                // If the exception comes after the first row was found, the partly filled Timing
                // is still returned; otherwise null is.
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                db.close();
            }
            // Null when no row matched or the failure happened before a row was read.
            return timing;
        }
    }

    /**
     * 根据用户id查询该用户下的所有定时信息
     *
     * @param uid
     * @return 该用户下的定时信息<br>
     * List<Timing>
     */
    public List<Timing> queryAllTimingByUid(String uid) {
        synchronized ("lock") {
            // Created before the try, so the caller gets an empty list when no rows match and a
            // partial list when an exception stops the loop.
            List<Timing> timings = new ArrayList<Timing>();
            Timing timing = null;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getReadDb();
                // The read runs inside a transaction that is marked successful and ended only
                // after the cursor has been fully read.
                db.beginTransaction();//手动设置开始事务
                c = db.rawQuery("select * from timing where uid = ?",
                        new String[]{String.valueOf(uid)});
                // The cursor starts before the first row, so an empty result skips the loop
                // entirely.
                while (c.moveToNext()) {
                    timing = new Timing();
                    timing.setTimingNo(c.getInt(c.getColumnIndex("timingNo")));
                    timing.setName(c.getString(c.getColumnIndex("name")));
                    timing.setYear(c.getInt(c.getColumnIndex("year")));
                    timing.setMonth(c.getInt(c.getColumnIndex("month")));
                    timing.setDay(c.getInt(c.getColumnIndex("day")));
                    timing.setHour(c.getInt(c.getColumnIndex("hour")));
                    timing.setMinute(c.getInt(c.getColumnIndex("minute")));
                    timing.setSecond(c.getInt(c.getColumnIndex("second")));
                    timing.setWeek(c.getInt(c.getColumnIndex("week")));
                    timing.setDeviceIndex(c.getInt(c.getColumnIndex("deviceIndex")));
                    timing.setUid(c.getString(c.getColumnIndex("uid")));
                    String command = c.getString(c.getColumnIndex("command"));
                    if (command != null) {
                        command = command.trim();
                    }
                    timing.setCommand(command);
                    timing.setRfid(c.getInt(c.getColumnIndex("rfid")));
                    timing.setActiveFlag(c.getInt(c.getColumnIndex("activeFlag")));
                    timing.setTaskType(c.getInt(c.getColumnIndex("taskType")));
                    timing.setData(c.getInt(c.getColumnIndex("data")));

                    timings.add(timing);
                }
                db.setTransactionSuccessful();//设置事务成功
                db.endTransaction();//结束事务
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Hands both the database and the cursor to DBHelper.close, on success and on the
                // exception path alike.
                DBHelper.close(db, c);
            }

            return timings;
        }
    }

    /**
     * 获取用户下面关联到设备的定时编号
     *
     * @param uid
     * @return
     */
    public List<Timing> queryAllTimings(String uid) {
        synchronized ("lock") {
            List<Timing> timings = new ArrayList<Timing>();
            Timing timing = null;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getReadDb();
                db.beginTransaction();//手动设置开始事务
                // Inner join with the device table. A timing appears only when some device row
                // shares its deviceIndex, and it appears once for each such device row.
                c = db.rawQuery(
                        "select timingNo from timing,device where timing.uid = ?"
                                + " and timing.deviceIndex = device.deviceIndex",
                        new String[]{String.valueOf(uid)});
                while (c.moveToNext()) {
                    timing = new Timing();
                    // Only timingNo is selected, so each returned object carries just that number
                    // and the uid passed in.
                    timing.setTimingNo(c.getInt(c.getColumnIndex("timingNo")));
                    timing.setUid(uid);
                    timings.add(timing);
                }
                db.setTransactionSuccessful();//设置事务成功
                db.endTransaction();//结束事务
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }

            return timings;
        }
    }

    /**
     * 获取用户下面某设备的定时（末尾含一条添加定时的占位项）
     *
     * @param uid
     * @param deviceIndex
     * @return
     */
    public List<Timing> queryAllTiming(String uid, int deviceIndex) {
        synchronized ("lock") {
            List<Timing> timings = new ArrayList<Timing>();
            Timing timing = null;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getReadDb();
                db.beginTransaction();//手动设置开始事务
                // deviceIndex is bound as its decimal text; for example, 7 becomes "7".
                String sql = "select * from timing where uid = ? and deviceIndex = ?";
                String[] values = {uid, deviceIndex + ""};
                c = db.rawQuery(sql, values);
                while (c.moveToNext()) {
                    timing = new Timing();
                    timing.setTimingNo(c.getInt(c.getColumnIndex("timingNo")));
                    timing.setName(c.getString(c.getColumnIndex("name")));
                    timing.setYear(c.getInt(c.getColumnIndex("year")));
                    timing.setMonth(c.getInt(c.getColumnIndex("month")));
                    timing.setDay(c.getInt(c.getColumnIndex("day")));
                    timing.setHour(c.getInt(c.getColumnIndex("hour")));
                    timing.setMinute(c.getInt(c.getColumnIndex("minute")));
                    timing.setSecond(c.getInt(c.getColumnIndex("second")));
                    timing.setWeek(c.getInt(c.getColumnIndex("week")));

                    // Set from the argument instead of the column; the where clause makes the two
                    // equal for every returned row.
                    timing.setDeviceIndex(deviceIndex);
                    timing.setUid(c.getString(c.getColumnIndex("uid")));

                    String command = c.getString(c.getColumnIndex("command"));
                    if (command != null) {
                        command = command.trim();
                    }
                    int taskType = c.getInt(c.getColumnIndex("taskType"));

                    timing.setCommand(command);
                    timing.setRfid(c.getInt(c.getColumnIndex("rfid")));
                    timing.setActiveFlag(c.getInt(c.getColumnIndex("activeFlag")));
                    timing.setTaskType(taskType);
                    timing.setData(c.getInt(c.getColumnIndex("data")));

                    timings.add(timing);
                }
                db.setTransactionSuccessful();//设置事务成功
                db.endTransaction();//结束事务
                // Appends a Timing with timingNo -1 and the caller's uid, with no other fields set
                // here. With two stored timings the list has three entries, the last being this
                // marker, so callers must skip -1 when treating entries as real timings. It is
                // added only when the query finished without an exception.
                timing = new Timing();
                timing.setTimingNo(-1);
                timing.setUid(uid);
                timings.add(timing);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }

            return timings;
        }
    }

    /**
     * 获取用户下面某设备的定时（不含添加定时的占位项）
     *
     * @param uid
     * @param deviceIndex
     * @return
     */
    public List<Timing> queryAllTimings(String uid, int deviceIndex) {
        // Same query and mapping as queryAllTiming(String, int) but with no -1 entry appended, so
        // the size equals the number of matching rows.
        synchronized ("lock") {
            List<Timing> timings = new ArrayList<Timing>();
            Timing timing = null;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getReadDb();
                db.beginTransaction();//手动设置开始事务
                String sql = "select * from timing where uid = ? and deviceIndex = ?";
                String[] values = {uid, deviceIndex + ""};
                c = db.rawQuery(sql, values);
                while (c.moveToNext()) {
                    timing = new Timing();
                    timing.setTimingNo(c.getInt(c.getColumnIndex("timingNo")));
                    timing.setName(c.getString(c.getColumnIndex("name")));
                    timing.setYear(c.getInt(c.getColumnIndex("year")));
                    timing.setMonth(c.getInt(c.getColumnIndex("month")));
                    timing.setDay(c.getInt(c.getColumnIndex("day")));
                    timing.setHour(c.getInt(c.getColumnIndex("hour")));
                    timing.setMinute(c.getInt(c.getColumnIndex("minute")));
                    timing.setSecond(c.getInt(c.getColumnIndex("second")));
                    timing.setWeek(c.getInt(c.getColumnIndex("week")));
                    timing.setDeviceIndex(deviceIndex);
                    timing.setUid(c.getString(c.getColumnIndex("uid")));

                    String command = c.getString(c.getColumnIndex("command"));
                    if (command != null) {
                        command = command.trim();
                    }

                    int taskType = c.getInt(c.getColumnIndex("taskType"));

                    timing.setCommand(command);
                    timing.setRfid(c.getInt(c.getColumnIndex("rfid")));
                    timing.setActiveFlag(c.getInt(c.getColumnIndex("activeFlag")));
                    timing.setTaskType(taskType);
                    timing.setData(c.getInt(c.getColumnIndex("data")));

                    timings.add(timing);
                }
                db.setTransactionSuccessful();//设置事务成功
                db.endTransaction();//结束事务
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }

            return timings;
        }
    }

    /**
     * 查询所有定时
     *
     * @return
     */
    public List<Timing> queryAllTiming2() {
        synchronized ("lock") {
            List<Timing> timmings = new ArrayList<Timing>();
            Timing timing = null;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getReadDb();
                // Reads every user's rows, with no transaction and no uid filter. It fills the
                // same fields as the per-user queries, including the stored name.
                c = db.rawQuery("select * from timing ", null);

                while (c.moveToNext()) {
                    timing = new Timing();
                    timing.setTimingNo(c.getInt(c.getColumnIndex("timingNo")));
                    timing.setName(c.getString(c.getColumnIndex("name")));
                    timing.setYear(c.getInt(c.getColumnIndex("year")));
                    timing.setMonth(c.getInt(c.getColumnIndex("month")));
                    timing.setDay(c.getInt(c.getColumnIndex("day")));
                    timing.setHour(c.getInt(c.getColumnIndex("hour")));
                    timing.setMinute(c.getInt(c.getColumnIndex("minute")));
                    timing.setSecond(c.getInt(c.getColumnIndex("second")));
                    timing.setWeek(c.getInt(c.getColumnIndex("week")));
                    timing.setDeviceIndex(c.getInt(c.getColumnIndex("deviceIndex")));
                    timing.setUid(c.getString(c.getColumnIndex("uid")));

                    String command = c.getString(c.getColumnIndex("command"));
                    if (command != null) {
                        command = command.trim();
                    }

                    timing.setCommand(command);
                    timing.setRfid(c.getInt(c.getColumnIndex("rfid")));
                    timing.setActiveFlag(c.getInt(c.getColumnIndex("activeFlag")));
                    timing.setTaskType(c.getInt(c.getColumnIndex("taskType")));
                    timing.setData(c.getInt(c.getColumnIndex("data")));
                    timmings.add(timing);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                // Cursor and database are closed directly here rather than through DBHelper.close.
                db.close();
            }

            return timmings;
        }
    }

    /**
     * 取表内所有定时编号列表
     *
     * @return
     */
    public List<Integer> queryAllTimingNos() {
        synchronized ("lock") {
            List<Integer> timings = new ArrayList<Integer>();
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getReadDb();
                // Sorted ascending: stored numbers 5, 2 and 9 return [2, 5, 9]. Numbers from all
                // users are included, and duplicates are kept.
                c = db.rawQuery(
                        "select timingNo from timing order by timingNo", null);

                while (c.moveToNext()) {
                    timings.add(c.getInt(c.getColumnIndex("timingNo")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
                // Guards the case where getReadDb threw and db was never assigned.
                if (db != null) {
                    db.close();
                }
            }

            // Empty when the table has no rows or the query failed before the first row.
            return timings;
        }
    }

    /**
     * 查询定时表所有用户的定时
     *
     * @return
     */
    public List<Timing> queryAllTiming() {
        synchronized ("lock") {
            List<Timing> timmings = new ArrayList<Timing>();
            Timing timing = null;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getReadDb();
                // The outer cursor and the per-row irLearn lookups below all run inside this one
                // transaction.
                db.beginTransaction();//手动设置开始事务
                c = db.rawQuery("select * from timing", null);

                while (c.moveToNext()) {
                    timing = new Timing();
                    timing.setTimingNo(c.getInt(c.getColumnIndex("timingNo")));
                    // The name is set to null instead of read from the row, unlike the other
                    // queries.
                    timing.setName(null);
                    timing.setYear(c.getInt(c.getColumnIndex("year")));
                    timing.setMonth(c.getInt(c.getColumnIndex("month")));
                    timing.setDay(c.getInt(c.getColumnIndex("day")));
                    timing.setHour(c.getInt(c.getColumnIndex("hour")));
                    timing.setMinute(c.getInt(c.getColumnIndex("minute")));
                    timing.setSecond(c.getInt(c.getColumnIndex("second")));
                    timing.setWeek(c.getInt(c.getColumnIndex("week")));
                    int deviceIndex = c.getInt(c.getColumnIndex("deviceIndex"));
                    timing.setDeviceIndex(deviceIndex);
                    String uid = c.getString(c.getColumnIndex("uid"));
                    timing.setUid(uid);

                    String command = c.getString(c.getColumnIndex("command"));
                    if (command != null) {
                        command = command.trim();
                    }

                    int taskType = c.getInt(c.getColumnIndex("taskType"));

                    timing.setCommand(command);

                    timing.setRfid(c.getInt(c.getColumnIndex("rfid")));
                    timing.setActiveFlag(c.getInt(c.getColumnIndex("activeFlag")));
                    timing.setTaskType(taskType);
                    timing.setData(c.getInt(c.getColumnIndex("data")));

                    // Reset to null for every row, so a timing without a qualifying command, or
                    // without a learned code, carries no ir.
                    byte[] ir = null;
                    // 有命令时附带该设备学习到的红外码
                    if (command != null && command.length() > 1) {
                        // Reached only when the trimmed command has at least two characters: "A"
                        // skips the lookup and leaves ir null, while "AB" runs it. The irLearn row
                        // is chosen by the timing's deviceIndex, concatenated as an int, and its
                        // uid, bound as text.
                        Cursor cIr = db.rawQuery(
                                "select ir from irLearn where deviceIndex = "
                                        + deviceIndex + " and uid = ?",
                                new String[]{String.valueOf(uid)});
                        // Only the first matching irLearn row is used; no match leaves ir null.
                        if (cIr.moveToFirst()) {
                            ir = cIr.getBlob(cIr.getColumnIndex("ir"));
                        }
                        // Closed on each pass, before the outer loop moves to the next timing.
                        cIr.close();
                    }
                    timing.setIr(ir);
                    // irLen mirrors the blob length, so a 12-byte code gives 12, and it is 0 when
                    // no code was found.
                    timing.setIrLen(ir == null ? 0 : ir.length);
                    timmings.add(timing);
                }
                db.setTransactionSuccessful();//设置事务成功
                db.endTransaction();//结束事务
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }

            // Empty when the table has no rows or the query failed before the first row.
            return timmings;
        }
    }

    /**
     * 获取某用户定时数目
     *
     * @param uid
     * @return 定时数目
     */
    public int queryTimingNum(String uid) {
        synchronized ("lock") {
            int num = 0;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getReadDb();
                // count(*) yields exactly one row, so the loop runs once and num takes that count.
                // num stays 0 if an exception was caught.
                c = db.rawQuery(
                        "select count(*) from timing  where uid = ?",
                        new String[]{String.valueOf(uid)});
                // 获取数目;
                while (c.moveToNext()) {
                    num = c.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
            // A user with no timings and a failed query both give 0.
            return num;
        }
    }


    /**
     * 获取某用户某设备的定时数目
     *
     * @param uid
     * @param deviceIndex
     * @return 定时数目
     */
    public int queryTimingCount(String uid, int deviceIndex) {
        synchronized ("lock") {
            int num = 0;
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getReadDb();
                // Same single-row count, narrowed by deviceIndex concatenated as an int. For uid
                // "u1" and device 3, it counts only that user's timings on device 3.
                c = db.rawQuery(
                        "select count(*) from timing  where uid = ? and deviceIndex = " + deviceIndex,
                        new String[]{String.valueOf(uid)});
                // 获取数目;
                while (c.moveToNext()) {
                    num = c.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
            // 0 both when nothing matches and when an exception was caught.
            return num;
        }
    }


}
