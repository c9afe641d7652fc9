/*
 * SQLite helper for "Luyoubao.db" at schema version 6, shared through a lazily created singleton.
 * A new database gets four tables from onCreate. An existing one runs every column-adding step on
 * upgrade, whatever the old version is, and each step catches and prints its own failure. After
 * that, onCreate runs again, so the createTable calls are reached on upgrades as well as on new
 * installs.
 */
package com.gallarel.luyoubao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gallarel.luyoubao.util.LogUtil;

public class MogubaoDb extends SQLiteOpenHelper {
    private static final String TAG = null;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * database.
     */
    private static final int DB_VERSION = 6;
    private static final String DB_NAME = "Luyoubao.db";
    private static MogubaoDb mogubaoDb;

    /**
     * The context passed on the first call builds the single instance; contexts passed on later
     * calls are ignored.
     */
    public static MogubaoDb getInstance(Context context) {
        if (mogubaoDb == null) {
            mogubaoDb = new MogubaoDb(context);
        }
        return mogubaoDb;
    }

    public MogubaoDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.debug(TAG, "create database");
        RouterInfoTable.createTable(db);
        ServiceTable.createTable(db);
        RouterServiceTable.createTable(db);
        ServiceMessageTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.debug(TAG, "upgrade database");
        // oldVersion and newVersion are not consulted, so every step below runs on each upgrade.
        // Each step has its own try, so one failing step does not stop the rest.
        updateServiceTable1113(db);
        updateServiceTable1104(db);
        updateServiceTable(db);
        updateRouterInfoTable(db);
        updateServiceMessageTable(db);
        onCreate(db);
    }

    private void updateServiceMessageTable(SQLiteDatabase db) {
        try {
            // The three statements share one try, so if the first throws, the other two are
            // skipped for this upgrade.
            db.execSQL(ServiceMessageTable.addPreviceContentField());
            db.execSQL(ServiceMessageTable.addIsOperatedField());
            db.execSQL(ServiceMessageTable.addOperationMsgField());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateRouterInfoTable(SQLiteDatabase db) {
        try {
            db.execSQL(RouterInfoTable.addChannelField());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateServiceTable(SQLiteDatabase db) {
        try {
            db.execSQL(ServiceTable.addPackageIdField());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateServiceTable1104(SQLiteDatabase db) {
        try {
            // If adding the version field throws, the template field statement is skipped as well.
            db.execSQL(ServiceTable.addServiceVersionField());
            db.execSQL(ServiceTable.addServiceTemplateField());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateServiceTable1113(SQLiteDatabase db) {
        try {
            db.execSQL(ServiceTable.addServiceOriginalNameField());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
