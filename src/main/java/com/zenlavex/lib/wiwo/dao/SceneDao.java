/*
 * Stores, looks up, updates and deletes scene rows in the local SQLite "scene" table, and hands
 * out new scene indexes. Every method gets its database from the shared DBHelper instance and
 * closes it before returning, so no connection is held between calls. All methods synchronize on
 * the string literal "lock", and identical literals are one interned object, so these calls run
 * one at a time, and so do the calls in any other class locking on the same literal. Failures are
 * caught and printed, so callers see only a default result: null, an empty list, 0, or the failure
 * code 1.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenlavex.lib.wiwo.bo.Scene;
import com.zenlavex.lib.wiwo.data.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 场景的数据访问对象
 */
public class SceneDao {
    /**
     * Log tag used by insScene for its success and failure messages.
     */
    private String TAG = "SceneDao";

    /**
     * Shared helper from DBHelper.GetInstance; each method opens and closes its own database
     * through it.
     */
    private DBHelper helper;

    public SceneDao(Context context) {
        helper = DBHelper.GetInstance(context);

    }

    /**
     * Describe: 批量插入场景
     *
     * @param list 包含所有场景编号和名字
     */
    public void insScenes(List<Scene> list) {
        // Each method's whole read or write runs under the one interned "lock" monitor.
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                db.beginTransaction();
                // One ContentValues is reused; every loop pass overwrites the same three keys, so
                // each row inserts only the current scene's values.
                ContentValues values = new ContentValues();
                for (Scene scene : list) {
                    values.put("sceneIndex", scene.getSceneIndex());
                    values.put("sceneName", scene.getSceneName());
                    values.put("picId", scene.getPicId());

                    db.insert("scene", null, values);
                }
                // The batch commits only if the loop finishes; the transaction is ended right
                // after it is marked successful.
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Describe: 添加场景
     */
    public int insScene(Scene scene) {

        synchronized ("lock") {
            SQLiteDatabase db = null;
            // Starts at 1 (failure) and becomes 0 only after an insert that returns a row id.
            int row = 1;
            try {
                db = helper.getWriteDb();
                ContentValues values = new ContentValues();
                values.put("sceneIndex", scene.getSceneIndex());
                values.put("sceneName", scene.getSceneName());
                values.put("picId", scene.getPicId());

                // SQLiteDatabase.insert returns -1 when the row cannot be inserted, otherwise the
                // new row id, cast here to int.
                int count = (int) db.insert("scene", null, values);
                if (count < 0) {
                    Log.e(TAG, "insScene(),添加情景失败");
                } else {
                    row = 0;
                    Log.i(TAG, "insScene(),添加情景成功"
                            + scene.getSceneIndex() + "--" + scene.getSceneName());
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
            return row;
        }
    }

    /**
     * Describe: 根据场景编号，查询场景信息
     *
     * @param sceneNo 场景编号
     * @return 场景对象
     */
    public Scene selSceneBySceneNo(int sceneNo) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            Cursor c = null;
            Scene scene = null;
            try {
                db = helper.getReadDb();
                String sql = "select * from scene where sceneIndex=?";

                // The int is bound as text, for example 5 becomes "5"; only the first matching row
                // is read.
                c = db.rawQuery(sql, new String[]{sceneNo + ""});
                if (c.moveToFirst()) {
                    scene = new Scene();
                    scene.setSceneIndex(c.getInt(c.getColumnIndex("sceneIndex")));
                    scene.setSceneName(c.getString(c.getColumnIndex("sceneName")));
                    scene.setPicId(c.getInt(c.getColumnIndex("picId")));

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
            // Null when no row matches or the query throws.
            return scene;
        }
    }

    /**
     * Describe: 根据场景名，查询场景
     *
     * @param sceneName 场景名字
     * @return 场景对象
     */
    public Scene selSceneBySceneName(String sceneName) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            Cursor c = null;
            Scene scene = null;
            try {
                db = helper.getReadDb();
                String sql = "select * from scene where sceneName=?";

                // Concatenating with "" turns a null name into the text "null", so a null argument
                // matches a scene literally named "null".
                c = db.rawQuery(sql, new String[]{sceneName + ""});
                if (c.moveToFirst()) {
                    scene = new Scene();
                    scene.setSceneIndex(c.getInt(c.getColumnIndex("sceneIndex")));
                    scene.setSceneName(c.getString(c.getColumnIndex("sceneName")));
                    scene.setPicId(c.getInt(c.getColumnIndex("picId")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
            return scene;
        }
    }

    /**
     * Describe: 查询所有的场景
     *
     * @return 场景列表
     */
    public List<Scene> selAllScene() {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            Cursor c = null;
            List<Scene> list = new ArrayList<Scene>();
            try {
                db = helper.getReadDb();
                String sql = "select * from scene";

                c = db.rawQuery(sql, null);
                // Every row becomes a Scene; if the query fails partway, the scenes read so far
                // are still returned.
                while (c.moveToNext()) {
                    Scene scene = new Scene();
                    scene.setSceneIndex(c.getInt(c.getColumnIndex("sceneIndex")));
                    scene.setSceneName(c.getString(c.getColumnIndex("sceneName")));
                    scene.setPicId(c.getInt(c.getColumnIndex("picId")));
                    list.add(scene);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
            return list;
        }
    }

    /**
     * Describe: 查询一共有多少的情景
     * Return: 情景的个数
     * Other: 没有就返回0
     */
    public int selSceneNum() {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            Cursor c = null;
            int num = 0;
            try {
                db = helper.getReadDb();
                String sql = "select count(*) from scene";
                c = db.rawQuery(sql, null);
                // count(*) yields exactly one row, so this loop assigns once; num stays 0 if the
                // query throws.
                while (c.moveToNext()) {
                    num = c.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
            return num;
        }
    }

    /**
     * Describe: 根据场景ID更新相应场景的信息
     */
    public void updScene(int sceneNo, String sceneName, int picId) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                // Only the name is bound as a parameter; picId and sceneNo are ints written into
                // the SQL text, for example (3, "Home", 7) gives "update scene set sceneName = ?,
                // picId = 7 where sceneIndex = 3".
                String sql = "update scene set sceneName = ?, picId = " + picId
                        + " where sceneIndex = " + sceneNo;
                db.execSQL(sql, new Object[]{sceneName});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, null);
            }
        }

    }

    /**
     * Describe: 根据场景编号，删除相应的场景
     */
    public void delSceneBySceneNo(int SceneNo) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                if (db != null) {
                    // Both deletes share one transaction, so the scene and its scenebind rows are
                    // removed together.
                    db.beginTransaction();
                    String sql = "delete from scene where sceneIndex = ?";
                    db.execSQL(sql, new Object[]{SceneNo});
                    String sql1 = "delete from scenebind where sceneIndex = ?";
                    db.execSQL(sql1, new Object[]{SceneNo});
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, null);
            }
        }

    }

    /**
     * Describe: 获取唯一的情景index
     * Return: 唯一的情景index
     */
    public int obtainSceneIndex() {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            int sceneIndex = 0;
            Cursor cursor = null;
            // The first candidate index is the current Unix time in seconds, cast to int.
            long timeStamp = System.currentTimeMillis() / 1000;
            sceneIndex = (int) timeStamp;
            try {
                db = helper.getReadDb();
                db.beginTransaction();
                int num = 10;
                // Up to 10 tries; each time the candidate is already used, it waits one second and
                // takes the new seconds value. For example, if index 1000 exists, it sleeps and
                // tries 1001. The monitor stays held while it sleeps, so other calls on "lock"
                // wait.
                while (num-- > 0) {
                    String sql = "select * from scene where sceneIndex = " + sceneIndex;
                    cursor = db.rawQuery(sql, null);
                    if (cursor.moveToFirst()) {
                        Thread.sleep(1000);
                        sceneIndex = (int) (System.currentTimeMillis() / 1000);
                        cursor.close();
                        cursor = null;
                    } else {
                        cursor.close();
                        cursor = null;
                        break;
                    }
                }
                if (db != null) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            // After 10 taken candidates, the last candidate is returned without another check.
            return sceneIndex;
        }
    }
}
