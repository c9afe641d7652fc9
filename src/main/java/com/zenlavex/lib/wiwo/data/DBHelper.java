/*
 * Owns the app's SQLite database, schema version 10, through one shared helper instance obtained
 * from GetInstance. onCreate builds the whole schema on a fresh install. onUpgrade patches older
 * files by adding columns, then hands off to addVersion10, which uses checkColumnExist so each
 * column is added only when absent, and which also rebuilds the gateway table. getReadDb and
 * getWriteDb wrap the platform open calls with retries, and clear empties the data tables.
 */
package com.zenlavex.lib.wiwo.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "irhost.db";
	/**
	 * Raising this makes the platform call onUpgrade with the stored version as oldVersion;
	 * onUpgrade only finishes the job when newVersion is 10, so a new version needs its own branch
	 * there.
	 */
	private static final int DATABASE_VERSION = 10;
	public static final String LOCK = "lock";
	private static String TAG = "DBHelder";
	private static DBHelper helper = null;

	/**
	 * The unlocked null check skips the lock once the helper exists; init repeats the check under
	 * the class lock so two first callers still end up with a single helper.
	 */
	public static DBHelper GetInstance(Context applicationContext) {
		if (helper == null) {
			init(applicationContext);
		}
		return helper;
	}

    private static synchronized void init(Context applicationContext) {
        if (helper == null) {
            helper = new DBHelper(applicationContext);
        }
    }

    private DBHelper(Context applicationContext) {
        super(applicationContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs the eight deletes in one transaction, committed by setTransactionSuccessful before
     * endTransaction; rows in version and countdown and the table definitions stay. The context
     * argument is not read.
     */
    public void clear(Context context) {
        String deleteGateway = "DELETE from gateway;";
        String deleteDevice = "DELETE from device;";
        String deleteInfrared = "DELETE from irLearn;";
        String deleteTiming = "DELETE from timing;";
        String deleteScene = "DELETE from scene;";
        String deleteScenebind = "DELETE from scenebind;";
        String deleteCustomInfrared = "DELETE from customInfrared;";
        String deleteCustomInfraredAction = "DELETE from customInfraredAction;";
        // If all three open attempts fail, getWriteDb returns null and beginTransaction then
        // throws a NullPointerException.
        SQLiteDatabase db = getWriteDb();
        db.beginTransaction();
        db.execSQL(deleteGateway);
        db.execSQL(deleteDevice);
        db.execSQL(deleteInfrared);
        db.execSQL(deleteTiming);
        db.execSQL(deleteScene);
        db.execSQL(deleteScenebind);
        db.execSQL(deleteCustomInfrared);
        db.execSQL(deleteCustomInfraredAction);
        db.setTransactionSuccessful();
        db.endTransaction();

    }

	/**
	 * Runs only when no database file exists, building the version-10 schema directly, so
	 * onUpgrade never runs on fresh installs. Only gateway and countdown make uid a primary key;
	 * the other tables accept duplicate rows.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate()-创建数据库表");
		db.execSQL("create table version (tableNo integer, tableVersion integer, rfid integer,uid text );");
        db.execSQL("create table timing (timingNo integer ,name text ,value integer ,year integer ," +
                "month integer ,day integer ,hour integer ,minute integer ,second integer ,week integer," +
                " deviceIndex integer, activeFlag integer, taskType integer, command text, data integer," +
                " ir blob, rfid integer,uid text );");
		String tableGateway="create table if not exists  gateway (gatewayIndex integer " +
                ",versionID text ,uid text primary key not null , localPassword text, remotePassword text " +
                ",name text ,operateType integer " +
                ",hardwVersion integer ,firmwareVersion integer, CC3000FirmwareVersion text " +
                ",staticServerPort integer ,staticServerIP text " +
                ",domainServerPort integer ,domainName text " +
                ",localStaticIP text ,localGateway text ,localNetMask text " +
                ",DST integer ,discoverMode integer" +
                ", timeZoneSet integer, timeZone integer" +
                ", countdownType integer, command integer, second integer" +
                ", model text, udpIp text,  udpPort integer" +
                ",  time long" +
                ",  status integer" +
                ",  newFlag integer" +
                ",  rfid integer" +
                ");";
        db.execSQL(tableGateway);
        db.execSQL("create table device (deviceIndex integer, deviceName text , " +
                "deviceType integer ,RFKey integer, value integer ,rfid integer,model text, " +
                "icontype integer, standardIRFlag integer," +
                "filename text, uid text " +
                ");");
        db.execSQL("create table irLearn (irIndex integer, deviceIndex integer, command text , " +
                "length integer ,ir blob, rfid integer,turn integer,turnStatus integer," +
                "previousStatus integer," +
                "uid text );");
        // Shared with the below-6 upgrade path so both get the same custom infrared tables,
        // already including cmd and tag.
        createCustomInfrared(db);
        db.execSQL("create table scene (sceneIndex integer ,sceneName text  ,picId integer );");
        db.execSQL("create table scenebind (scenebindIndex integer ,sceneIndex integer ," +
                "deviceIndex integer ,deviceName text , command text ,delay integer ,rfid integer ,uid text );");
		db.execSQL("create table countdown (uid text  primary key not null , operation integer, command integer ,second integer, rfid integer,startTime long );");

	}

    /**
     * Example: from 6 the first branch adds its columns and then addVersion10 runs; from 3 the
     * second branch adds columns and creates the custom infrared tables, then addVersion10 runs;
     * from 7, 8 or 9 only addVersion10 runs.
     */
    @Override
  	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 6) {
            String upgradeQuery = "ALTER TABLE gateway ADD column icontype integer";
            db.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE device ADD column icontype integer";
            db.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE irLearn ADD column turn integer";
            db.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE customInfrared ADD column cmd text";
            db.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE customInfrared ADD column tag text";
            db.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE customInfraredAction ADD column cmd text";
            db.execSQL(upgradeQuery);

    	}else if (oldVersion < 6) {
            String upgradeQuery = "ALTER TABLE gateway ADD column icontype integer";
            db.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE device ADD column icontype integer";
            db.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE irLearn ADD column turn integer";
            db.execSQL(upgradeQuery);
            upgradeQuery = "ALTER TABLE irLearn ADD column turnStatus integer";
            db.execSQL(upgradeQuery);
            createCustomInfrared(db);
        }
        // Every older file reaches here, so columns that earlier branches already added must be
        // skipped, which addVersion10 does through checkColumnExist.
        if (oldVersion <= 9 && newVersion == 10) {
            addVersion10(db);
  		}
  	}

    private void addVersion10(SQLiteDatabase db) {
        db.beginTransaction();
        String upgradeQuery;
        // Each ALTER is guarded because SQLite rejects adding a column that already exists, and
        // which columns exist depends on the branch taken in onUpgrade.
        if (!checkColumnExist(db, "gateway", "icontype")) {
            upgradeQuery = "ALTER TABLE gateway ADD column icontype integer";
            db.execSQL(upgradeQuery);
        }
        if (!checkColumnExist(db, "device", "icontype")) {
            upgradeQuery = "ALTER TABLE device ADD column icontype integer";
            db.execSQL(upgradeQuery);
        }
        if (!checkColumnExist(db, "customInfrared", "cmd")) {
            upgradeQuery = "ALTER TABLE customInfrared ADD column cmd text";
            db.execSQL(upgradeQuery);
        }
        if (!checkColumnExist(db, "customInfrared", "tag")) {
            upgradeQuery = "ALTER TABLE customInfrared ADD column tag text";
            db.execSQL(upgradeQuery);
        }
        if (!checkColumnExist(db, "customInfraredAction", "cmd")) {
            upgradeQuery = "ALTER TABLE customInfraredAction ADD column cmd text";
            db.execSQL(upgradeQuery);
        }
        // Rebuilds gateway by rename, create, copy and drop, the way SQLite changes a table's
        // column set; the new table matches the gateway table in onCreate.
        String sql = "ALTER TABLE gateway RENAME TO __temp__gateway;";
        db.execSQL(sql);
        // 创建新表
        String tableGateway = "create table if not exists  gateway (gatewayIndex integer " +
                ",versionID text ,uid text primary key not null , localPassword text, remotePassword text " +
                ",name text ,operateType integer " +
                ",hardwVersion integer ,firmwareVersion integer, CC3000FirmwareVersion text " +
                ",staticServerPort integer ,staticServerIP text " +
                ",domainServerPort integer ,domainName text " +
                ",localStaticIP text ,localGateway text ,localNetMask text " +
                ",DST integer ,discoverMode integer" +
                ", timeZoneSet integer, timeZone integer" +
                ", countdownType integer, command integer, second integer" +
                ", model text, udpIp text,  udpPort integer" +
                ",  time long" +
                ",  status integer" +
                ",  newFlag integer" +
                ",  rfid integer" +
                ");";
        db.execSQL(tableGateway);
        // 导入数据
        String sql2 = "INSERT INTO gateway SELECT gatewayIndex,versionID,uid,localPassword,remotePassword" +
                ",name,operateType,hardwVersion,firmwareVersion,CC3000FirmwareVersion,staticServerPort" +
                ",staticServerIP,domainServerPort,domainName,localStaticIP,localGateway" +
                ",localNetMask,DHCPmode,discoverMode,timeZoneSet,timeZone" +
                ", countdownType,command,second,model,udpIp" +
                ",udpPort,time,status, newFlag,rfid FROM __temp__gateway;";
        db.execSQL(sql2);
        // 删除备份表
        String sql3 = "DROP TABLE __temp__gateway;";
        db.execSQL(sql3);

        // No earlier branch adds previousStatus, so a file upgraded from any older version that
        // lacks it gets it here.
        if (!checkColumnExist(db, "irLearn", "previousStatus")) {
            upgradeQuery = "ALTER TABLE irLearn ADD column previousStatus integer";
            db.execSQL(upgradeQuery);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
  	}

    /**
     * A query with LIMIT 0 returns no rows but still carries the table's column names, which
     * getColumnIndex searches. Any exception, such as a missing table, is logged and yields false.
     */
    private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            Log.e(TAG, "checkColumnExists1..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Tries up to three times, waiting 200 ms after each failure, and returns null if all attempts
     * fail. An interrupt during the wait is ignored and the next attempt still runs.
     */
    public SQLiteDatabase getReadDb() {
        SQLiteDatabase db = null;
        for (int i = 0; i < 3; i++) {
            try {
                db = this.getReadableDatabase();
                break;
            } catch (Exception e) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                }
            }
        }
        return db;
    }

    /**
     * Same retry as getReadDb, also printing each failure's stack trace; the wait follows the
     * third failure too, so a total failure takes about 600 ms before returning null.
     */
    public SQLiteDatabase getWriteDb() {
        SQLiteDatabase db = null;
        for (int i = 0; i < 3; i++) {
            try {
                db = this.getWritableDatabase();
                break;
            } catch (Exception e) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                }
                e.printStackTrace();
            }
        }
        return db;
    }

    /**
     * Plain create table statements, so this runs only where these tables do not exist yet: on
     * fresh installs and when upgrading from below 6.
     */
    private void createCustomInfrared(SQLiteDatabase db) {
        db.execSQL("create table customInfrared " +
                "(customInfraredIndex integer " +
                ", name text " +
                ", deviceIndex integer" +
                ", deviceType integer, rfid integer" +
                ",button integer" +
                ",tag integer" +
                ",uid text" +
                ",cmd text" +
                ");");
        db.execSQL("create table customInfraredAction " +
                "(customInfraredActionIndex integer" +
                ", customInfraredIndex integer " +
                ", deviceIndex integer" +
                ", button integer" +
                ",command text " +
                ", cmd text " +
                ", relay integer" +
                ",uid text );");
    }

	/**
	 * Either argument may be null; the database is closed before the cursor.
	 */
	public static void close(SQLiteDatabase db, Cursor c) {
		if (db != null) {
			db.close();
		}
		if (c != null) {
			c.close();
		}
	}

}
