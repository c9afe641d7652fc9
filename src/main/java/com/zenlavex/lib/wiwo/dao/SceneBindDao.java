/*
 * Stores and reads scene-to-device binding rows in the SQLite table scenebind, mapping each row's
 * eight columns to and from SceneBind objects. Every method takes a database handle from the
 * shared DBHelper, runs its statements and closes the handle in a finally block. All of them
 * synchronize on the interned string literal "lock", so calls from any instance run one at a time.
 * New row keys are the current time in seconds, checked against the table for up to ten one-second
 * waits, either inside insSceneBind or ahead of time through obtainSceneBindIndex. Failures are
 * printed and swallowed, so callers see empty lists, null results or skipped writes rather than
 * exceptions; the two delete methods are the exception, since they catch only SQLException.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.SceneBind;
import com.zenlavex.lib.wiwo.data.DBHelper;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.ArrayList;
import java.util.List;

public class SceneBindDao {
    private static final String TAG = "SceneBindDao";
    /**
     * Source of read and write handles, fetched once in the constructor; each method gets its own
     * handle from it and closes that handle before returning.
     */
    private DBHelper helper;

    public SceneBindDao(Context context) {
        helper = DBHelper.GetInstance(context);
    }

    /**
     * Inserts every given row as it is, keeping the caller's scenebindIndex, inside one
     * transaction. An empty list commits an empty transaction. A null list throws inside the try;
     * the exception is printed and the transaction is ended without being marked successful.
     */
    public void insSceneBinds(List<SceneBind> sceneBinds) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                db.beginTransaction();
                // One ContentValues is reused across iterations; this works because every
                // iteration puts the same eight keys, replacing the previous row's values.
                ContentValues cv = new ContentValues();
                for (SceneBind sceneBind : sceneBinds) {
                    cv.put("scenebindIndex", sceneBind.getScenebindIndex());
                    cv.put("sceneIndex", sceneBind.getSceneIndex());
                    cv.put("deviceIndex", sceneBind.getDeviceIndex());
                    cv.put("command", sceneBind.getCommand());
                    cv.put("delay", sceneBind.getDelay());
                    cv.put("rfid", sceneBind.getRfid());
                    cv.put("deviceName", sceneBind.getDeviceName());
                    cv.put("uid", sceneBind.getUid());
                    db.insert("scenebind", null, cv);
                }
                db.setTransactionSuccessful();
                // After this call inTransaction is false, so the finally block ends the
                // transaction itself only when an exception skipped this line, and in that case
                // the inserts are rolled back.
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.close();
                }
            }
        }
    }

    /**
     * Assigns a fresh time-based scenebindIndex, writes it back into the given object so the
     * caller sees it, and inserts the row. Any scenebindIndex already set on the object is
     * ignored.
     */
    public void insSceneBind(SceneBind sceneBind) {
        LibLog.d(TAG, "insSceneBind()-sceneBind=" + sceneBind);
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                db.beginTransaction();
                // The value is seconds since the epoch cast to int; for example, 5999 ms gives 5.
                // The lock is held during the sleeps below, so other calls on this DAO wait up to
                // about ten seconds while the current second is taken.
                int scenebindIndex = (int) (System.currentTimeMillis() / 1000L);

                // Each pass checks whether the candidate already exists. A free value breaks out
                // of the loop; a taken one waits one second and tries the new current second.
                // After ten taken checks the loop ends, and the last value computed is used
                // without being checked again.
                for (int i = 0; i < 10; i++) {
                    String sql = "select * from scenebind where scenebindIndex = " + scenebindIndex;
                    Cursor cursor = db.rawQuery(sql, null);
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        break;
                    }
                    Thread.sleep(1000L);
                    scenebindIndex = (int) (System.currentTimeMillis() / 1000L);
                    cursor.close();
                }
                sceneBind.setScenebindIndex(scenebindIndex);
                ContentValues cv = new ContentValues();
                cv.put("scenebindIndex", scenebindIndex);
                cv.put("sceneIndex", sceneBind.getSceneIndex());
                cv.put("deviceIndex", sceneBind.getDeviceIndex());
                cv.put("command", sceneBind.getCommand());
                cv.put("delay", sceneBind.getDelay());
                cv.put("rfid", sceneBind.getRfid());
                cv.put("deviceName", sceneBind.getDeviceName());
                cv.put("uid", sceneBind.getUid());
                // insert returns the new row id, or -1 when SQLite rejects the row; the value is
                // only logged here.
                long insResult = db.insert("scenebind", null, cv);
                LibLog.d(TAG, "insSceneBind()-insResult=" + insResult);
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, null);
            }
        }
    }

    /**
     * Upsert keyed by the object's scenebindIndex. When a row with that index exists, only its
     * command column is overwritten and the object's other fields are ignored; otherwise the full
     * object is inserted with its given index. The select and the write share one transaction.
     */
    public void setSceneBind(SceneBind sceneBind) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = helper.getWriteDb();
                db.beginTransaction();
                int scenebindIndex = sceneBind.getScenebindIndex();
                String sql = "select * from scenebind where scenebindIndex = " + scenebindIndex;
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    sql = "update scenebind set command = ? where scenebindIndex = ?";
                    db.execSQL(sql, new Object[]{sceneBind.getCommand(), Integer.valueOf(scenebindIndex)});
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("scenebindIndex", sceneBind.getScenebindIndex());
                    cv.put("sceneIndex", sceneBind.getSceneIndex());
                    cv.put("deviceIndex", sceneBind.getDeviceIndex());
                    cv.put("command", sceneBind.getCommand());
                    cv.put("delay", sceneBind.getDelay());
                    cv.put("rfid", sceneBind.getRfid());
                    cv.put("deviceName", sceneBind.getDeviceName());
                    cv.put("uid", sceneBind.getUid());
                    db.insert("scenebind", null, cv);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
        }
    }

    /**
     * Returns every row, in whatever order SQLite yields them, since no order by is given. The
     * return inside the try runs after the finally block has closed the cursor; on an exception,
     * the later return hands back the rows read so far.
     */
    public List<SceneBind> selAllSceneBinds() {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            List<SceneBind> sceneBinds = new ArrayList<>();
            Cursor cursor = null;
            try {
                db = helper.getReadDb();
                String sql = "select * from scenebind";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    SceneBind sceneBind = new SceneBind();
                    // Columns are looked up by name, so the method does not depend on the column
                    // order of the table.
                    sceneBind.setScenebindIndex(cursor.getInt(cursor.getColumnIndex("scenebindIndex")));
                    sceneBind.setSceneIndex(cursor.getInt(cursor.getColumnIndex("sceneIndex")));
                    sceneBind.setDeviceIndex(cursor.getInt(cursor.getColumnIndex("deviceIndex")));
                    sceneBind.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
                    sceneBind.setDelay(cursor.getInt(cursor.getColumnIndex("delay")));
                    sceneBind.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
                    sceneBind.setCommand(cursor.getString(cursor.getColumnIndex("command")));
                    sceneBind.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    sceneBinds.add(sceneBind);
                }
                return sceneBinds;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
            return sceneBinds;
        }
    }

    /**
     * Returns the scene's rows ordered by scenebindIndex, followed by one or two placeholder
     * entries. If reading throws, no placeholders are appended and the caller gets only the rows
     * read before the failure.
     */
    public List<SceneBind> selSceneBinds(int sceneIndex, boolean realBind) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            List<SceneBind> sceneBinds = new ArrayList<>();
            Cursor cursor = null;
            try {
                db = helper.getReadDb();
                String sql = "select * from scenebind where sceneIndex = " + sceneIndex + " order by scenebindIndex";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    SceneBind sceneBind = new SceneBind();
                    sceneBind.setScenebindIndex(cursor.getInt(cursor.getColumnIndex("scenebindIndex")));
                    sceneBind.setSceneIndex(cursor.getInt(cursor.getColumnIndex("sceneIndex")));
                    sceneBind.setDeviceIndex(cursor.getInt(cursor.getColumnIndex("deviceIndex")));
                    sceneBind.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
                    sceneBind.setDelay(cursor.getInt(cursor.getColumnIndex("delay")));
                    sceneBind.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
                    sceneBind.setCommand(cursor.getString(cursor.getColumnIndex("command")));
                    sceneBind.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    sceneBinds.add(sceneBind);
                }

                // Each placeholder has only sceneIndex set, plus scenebindIndex 0 and deviceIndex
                // -1. The two placeholders are identical, so a caller can tell them apart only by
                // their position at the end of the list. restoreSceneBind skips entries whose
                // scenebindIndex is 0, so passing this list back to it stores only the real rows.
                SceneBind addDevice = new SceneBind();
                addDevice.setScenebindIndex(0);
                addDevice.setDeviceIndex(-1);
                addDevice.setSceneIndex(sceneIndex);
                sceneBinds.add(addDevice);
                // The list ends with one placeholder when realBind is true and two when it is
                // false.
                if (!realBind) {
                    SceneBind deleteScene = new SceneBind();
                    deleteScene.setScenebindIndex(0);
                    deleteScene.setDeviceIndex(-1);
                    deleteScene.setSceneIndex(sceneIndex);
                    sceneBinds.add(deleteScene);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
            return sceneBinds;
        }
    }

    /**
     * Returns the binding for this scene and device, or null when none matches. Each matching row
     * overwrites the previous object, so with several matches the last row the cursor yields is
     * returned.
     */
    public SceneBind selSceneBind(int sceneIndex, int deviceIndex) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            SceneBind sceneBind = null;
            Cursor cursor = null;
            try {
                db = helper.getReadDb();
                String sql = "select * from scenebind where sceneIndex = " + sceneIndex + " and deviceIndex = " + deviceIndex;
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    sceneBind = new SceneBind();
                    sceneBind.setScenebindIndex(cursor.getInt(cursor.getColumnIndex("scenebindIndex")));
                    sceneBind.setSceneIndex(cursor.getInt(cursor.getColumnIndex("sceneIndex")));
                    sceneBind.setDeviceIndex(cursor.getInt(cursor.getColumnIndex("deviceIndex")));
                    sceneBind.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
                    sceneBind.setDelay(cursor.getInt(cursor.getColumnIndex("delay")));
                    sceneBind.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
                    sceneBind.setCommand(cursor.getString(cursor.getColumnIndex("command")));
                    sceneBind.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
            return sceneBind;
        }
    }

    /**
     * Returns all rows matching the scene, device and uid. String.valueOf turns a null uid into
     * the text "null", so a null argument matches rows whose uid is that text, not rows whose uid
     * is SQL NULL.
     */
    public List<SceneBind> selSceneBinds(int sceneIndex, int deviceIndex, String uid) {
        synchronized ("lock") {
            List<SceneBind> binds = new ArrayList<>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = helper.getReadDb();
                String sql = "select * from scenebind where sceneIndex = "
                        + sceneIndex + " and deviceIndex = " + deviceIndex
                        + " and uid = ?";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
                while (cursor.moveToNext()) {
                    SceneBind sceneBind = new SceneBind();
                    sceneBind.setScenebindIndex(cursor.getInt(cursor.getColumnIndex("scenebindIndex")));
                    sceneBind.setSceneIndex(cursor.getInt(cursor.getColumnIndex("sceneIndex")));
                    sceneBind.setDeviceIndex(cursor.getInt(cursor.getColumnIndex("deviceIndex")));
                    sceneBind.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
                    sceneBind.setDelay(cursor.getInt(cursor.getColumnIndex("delay")));
                    sceneBind.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
                    sceneBind.setCommand(cursor.getString(cursor.getColumnIndex("command")));
                    sceneBind.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    binds.add(sceneBind);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
            return binds;
        }
    }

    /**
     * As in the device variant, the last matching row wins and null means no match. The uid is
     * copied from the argument rather than read from the column; it is the same text, because the
     * query matched on it.
     */
    public SceneBind selSceneBind(int sceneIndex, String uid) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            SceneBind sceneBind = null;
            Cursor cursor = null;
            try {
                db = helper.getReadDb();
                String sql = "select * from scenebind where sceneIndex = "
                        + sceneIndex + " and uid = ?";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
                while (cursor.moveToNext()) {
                    sceneBind = new SceneBind();
                    sceneBind.setScenebindIndex(cursor.getInt(cursor.getColumnIndex("scenebindIndex")));
                    sceneBind.setSceneIndex(cursor.getInt(cursor.getColumnIndex("sceneIndex")));
                    sceneBind.setDeviceIndex(cursor.getInt(cursor.getColumnIndex("deviceIndex")));
                    sceneBind.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
                    sceneBind.setDelay(cursor.getInt(cursor.getColumnIndex("delay")));
                    sceneBind.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
                    sceneBind.setCommand(cursor.getString(cursor.getColumnIndex("command")));
                    sceneBind.setUid(uid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
            return sceneBind;
        }
    }

    /**
     * Sets the delay of one row by its key, outside any transaction; an unknown key changes
     * nothing. Both ints are concatenated directly into the SQL.
     */
    public void updSceneBind(int scenebindIndex, int delay) {
        LibLog.d(TAG, "updSceneBind()-scenebindIndex[" + scenebindIndex + "]," + "delay[" + delay + "]");
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                String sql = "update scenebind set delay = " + delay + " where scenebindIndex = " + scenebindIndex;
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, null);
            }
        }
    }

    /**
     * Renames the device in every row carrying this uid, across all scenes, so every binding of
     * that device shows the new name.
     */
    public void updSceneBindName(String uid, String deviceName) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                String sql = "update scenebind set deviceName = ? where uid = ?";
                db.execSQL(sql, new Object[]{deviceName, uid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, null);
            }
        }
    }

    /**
     * Only SQLException is caught here; any other runtime exception leaves the method after the
     * finally block has closed the handle.
     */
    public void delSceneBindByScenebindIndex(int scenebindIndex) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                String sql = "delete from scenebind where scenebindIndex = ?";
                db.execSQL(sql, new Object[]{Integer.valueOf(scenebindIndex)});
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, null);
            }
        }
    }

    /**
     * Removes only the rows where all three values match. The command must equal the stored text
     * exactly, so a binding with a different command for the same scene and device is kept.
     */
    public void delSceneBind(int sceneIndex, String command, int deviceIndex) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                String sql = "delete from scenebind where sceneIndex = ? and command = ? and deviceIndex = ?";
                db.execSQL(sql, new Object[]{Integer.valueOf(sceneIndex), command, Integer.valueOf(deviceIndex)});
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, null);
            }
        }
    }

    /**
     * Replaces a scene's bindings in one transaction: it deletes every row of sceneIndex, then
     * inserts each entry whose scenebindIndex is positive. Entries with an index of 0 or below,
     * such as the placeholders from selSceneBinds, are dropped. Inserted rows keep their own
     * sceneIndex, which is not compared with the parameter.
     */
    public void restoreSceneBind(int sceneIndex, List<SceneBind> sceneBinds) {
        // The early return happens only when both conditions hold. With a positive sceneIndex and
        // a null list, the loop throws after the delete; because the transaction was never marked
        // successful, the finally block rolls the delete back. A sceneIndex of 0 or below with a
        // non-null list still deletes rows for that index.
        if (sceneIndex <= 0 && sceneBinds == null) {
            return;
        }
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                db.beginTransaction();
                String sql = "delete from scenebind where sceneIndex = ?";
                db.execSQL(sql, new Object[]{Integer.valueOf(sceneIndex)});

                // The shared ContentValues is safe to reuse because each inserted entry puts all
                // eight keys again.
                ContentValues cv = new ContentValues();
                for (SceneBind sceneBind : sceneBinds) {
                    int scenebindIndex = sceneBind.getScenebindIndex();
                    if (scenebindIndex > 0) {
                        cv.put("scenebindIndex", scenebindIndex);
                        cv.put("sceneIndex", sceneBind.getSceneIndex());
                        cv.put("deviceIndex", sceneBind.getDeviceIndex());
                        cv.put("command", sceneBind.getCommand());
                        cv.put("delay", sceneBind.getDelay());
                        cv.put("rfid", sceneBind.getRfid());
                        cv.put("deviceName", sceneBind.getDeviceName());
                        cv.put("uid", sceneBind.getUid());
                        db.insert("scenebind", null, cv);
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The transaction is still open here only if an exception skipped the
                // endTransaction above. Ending it without the success mark discards the delete and
                // any inserts.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DBHelper.close(db, null);
            }
        }
    }

    /**
     * Returns a time-based scenebindIndex that was free when it was checked, using the same probe
     * as insSceneBind, but inserts nothing. Because the lock is released on return, two calls
     * within the same second give the same value until a row with it is written. If the probe
     * throws, the value computed before the failure is returned.
     */
    public int obtainSceneBindIndex() {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            long l = System.currentTimeMillis() / 1000L;
            int scenebindIndex = (int) l;
            try {
                db = helper.getReadDb();
                db.beginTransaction();
                // The index is the current time in seconds; wait for the next second while it is already taken.
                for (int i = 0; i < 10; i++) {
                    String sql = "select * from scenebind where scenebindIndex = " + scenebindIndex;
                    cursor = db.rawQuery(sql, null);
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        // Setting the cursor to null after each close means the finally block
                        // receives null rather than a cursor that is already closed.
                        cursor = null;
                        break;
                    }
                    Thread.sleep(1000);
                    scenebindIndex = (int) (System.currentTimeMillis() / 1000L);
                    cursor.close();
                    cursor = null;
                }

                if (db != null) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, cursor);
            }
            return scenebindIndex;
        }
    }
}
