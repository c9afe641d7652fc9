/*
 * Stores and reads custom infrared devices in the customInfrared table, where a device row is
 * found by uid, deviceIndex and cmd. Each method takes a database from the shared DBHelper for one
 * operation and passes it, with any cursor, to DBHelper.close in a finally block. Every method
 * except selCustonName synchronizes on the literal "lock", the same interned object
 * CustomInfraredActionDao locks on. Rows become objects through the private
 * selCustomInfrareds(Cursor) overload and are written through the private insert helper.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.CustomInfrared;
import com.zenlavex.lib.wiwo.data.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义红外设备数据操作对象
 */
public class CustomInfraredDao {

	/**
	 * The singleton helper, set in the constructor. Databases are requested from it on each call.
	 */
	private DBHelper helper;

	public CustomInfraredDao(Context context) {
		helper = DBHelper.GetInstance(context);
	}


	/**
	 * Rewrites all nine columns of the row keyed by the object's uid, deviceIndex and cmd. Because
	 * the key columns are written with the same values they are matched on, only the other fields
	 * change. Nothing is returned, and errors are only printed.
	 */
	public void updCustominfrared(CustomInfrared customInfrared) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				if (db != null && db.isOpen()) {
					ContentValues cv = new ContentValues();
					cv.put("customInfraredIndex", customInfrared.getCustomInfraredIndex());
					cv.put("uid", customInfrared.getUid());
					cv.put("name", customInfrared.getName());
					cv.put("deviceIndex", customInfrared.getDeviceIndex());
					cv.put("deviceType", customInfrared.getDeviceType());
					cv.put("button", customInfrared.getButton());
					cv.put("rfid", customInfrared.getRfid());
					cv.put("cmd", customInfrared.getCmd());
					cv.put("tag", customInfrared.getTag());
					String whereClause = "uid=? and deviceIndex=? and cmd=?";
					String[] whereArgs = { customInfrared.getUid(), customInfrared.getDeviceIndex()+"" , customInfrared.getCmd()};
					db.update("customInfrared", cv, whereClause, whereArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, null);
			}
		}
	}

	/**
	 * 插入多个自定义设备
	 */
	public int insCustominfrareds(List<CustomInfrared> customInfrareds) {
		// Inserts all devices in one transaction and returns 1. Returns -1 when any insert returns
		// -1 or an exception is thrown. With three devices where the second insert fails, the
		// first and third are still committed and the result is -1. A null or closed database
		// returns 1 without writing.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				if (db != null && db.isOpen()) {
					db.beginTransaction();
					ContentValues cv = new ContentValues();
					boolean failed = false;
					// The inner finally always ends the transaction. If the loop throws, for
					// example on a null list, setTransactionSuccessful is skipped, so every insert
					// is rolled back and the outer catch returns -1.
					try {
						for (CustomInfrared customInfrared : customInfrareds) {
							if (insert(db, cv, customInfrared) == -1) {
								failed = true;
							}
						}
						// Reached even when some inserts failed, so the rows that did insert are
						// kept.
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
					cv.clear();
					if (failed) {
						return -1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			} finally {
				DBHelper.close(db, null);
			}
		}
		return 1;
	}

	/**
	 * Returns the new row id as int. Returns -1 when the insert fails, the database is null or
	 * closed, or an exception is thrown.
	 */
	public int insCustominfrared(CustomInfrared customInfrared) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				if (db != null && db.isOpen()) {
					ContentValues cv = new ContentValues();
					int i = insert(db, cv, customInfrared);
					cv.clear();
					return i;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, null);
			}
		}
		return -1;
	}

	/**
	 * 查询自定义设备
	 */
	public CustomInfrared selCustomInfrared(String uid, int deviceIndex, String cmd) {
		// Returns the first row for the uid, deviceIndex and cmd, ignoring any further matches.
		// Returns null when there is no match or the query fails.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			CustomInfrared customInfrared = null;
			try {
				db = helper.getReadDb();
				if (db != null) {
					String sql = "select * from customInfrared where uid = ? and deviceIndex = "
							+ deviceIndex + " and cmd = ?";
					cursor = db.rawQuery(sql, new String[] { String.valueOf(uid), String.valueOf(cmd) });
					if (cursor.moveToFirst()) {
						customInfrared = selCustomInfrareds(cursor);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return customInfrared;
		}
	}

	/**
	 * 查询自定义设备
	 */
	public List<CustomInfrared> selCustomInfrareds(String uid, int deviceIndex) {
		// Lists every custom device stored for the uid and deviceIndex. A null uid is bound as the
		// text "null".
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<CustomInfrared> customInfrareds = new ArrayList<CustomInfrared>();
			try {
				db = helper.getReadDb();
				if (db != null) {
					String sql = "select * from customInfrared where uid = ? and deviceIndex = " + deviceIndex;
					cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
					while (cursor.moveToNext()) {
						CustomInfrared customInfrared = selCustomInfrareds(cursor);
						if (customInfrared != null) {
							customInfrareds.add(customInfrared);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return customInfrareds;
		}
	}

	/**
	 * 查询自定义红外按钮
	 */
	public List<CustomInfrared> selCustomSingleInfrareds(String uid, int deviceIndex) {
		// Same query as selCustomInfrareds(uid, deviceIndex), but keeps only rows whose tag is 0.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<CustomInfrared> customInfrareds = new ArrayList<CustomInfrared>();
			try {
				db = helper.getReadDb();
				if (db != null) {
					String sql = "select * from customInfrared where uid = ? and deviceIndex = "
							+ deviceIndex+" and tag = 0";
					cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
					while (cursor.moveToNext()) {
						CustomInfrared customInfrared = selCustomInfrareds(cursor);
						if (customInfrared != null) {
							customInfrareds.add(customInfrared);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return customInfrareds;
		}
	}

	/**
	 * 获取名称
	 */
	public String selCustonName(String uid, int deviceIndex, String cmd) {
		// Runs without the "lock" monitor. The loop keeps the name of the last row read, so when
		// several rows match, the last one wins. Returns null when no row matches or the query
		// fails.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String customName = null;
		try {
			db = helper.getReadDb();
			if (db != null) {
				String sql = "select name from customInfrared where uid = ? and deviceIndex = "
						+ deviceIndex + " and cmd = ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(uid), String.valueOf(cmd) });
				while (cursor.moveToNext()) {
					int nameIndex = cursor.getColumnIndex("name");
					customName = cursor.getString(nameIndex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBHelper.close(db, cursor);
		}
		return customName;
	}

	/**
	 * Returns every stored custom device, or an empty list on error.
	 */
	public List<CustomInfrared> selAllCustomInfrareds() {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<CustomInfrared> customInfrareds = new ArrayList<CustomInfrared>();
			try {
				db = helper.getReadDb();
				if (db != null) {
					String sql = "select * from customInfrared";
					cursor = db.rawQuery(sql, null);
					while (cursor.moveToNext()) {
						CustomInfrared customInfrared = selCustomInfrareds(cursor);
						if (customInfrared != null) {
							customInfrareds.add(customInfrared);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return customInfrareds;
		}
	}

	/**
	 * Deletes only the device row and leaves customInfraredAction untouched.
	 * CustomInfraredActionDao.delCustomInfraredActions takes the same three keys.
	 */
	public void delCustomInfrared(String uid, int deviceIndex, String cmd) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				String sql = "delete from customInfrared where uid = ? and deviceIndex = ? and cmd = ?";
				db.execSQL(sql, new Object[] { uid, deviceIndex, cmd });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, null);
			}
		}
	}

	/**
	 * Maps the cursor's current row to a CustomInfrared by column name; the caller must have
	 * positioned the cursor. Returns null only for a null cursor.
	 */
	private CustomInfrared selCustomInfrareds(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		int indexAll = cursor.getInt(cursor.getColumnIndex("customInfraredIndex"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		int deviceIndex = cursor.getInt(cursor.getColumnIndex("deviceIndex"));
		int deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
		String uid = cursor.getString(cursor.getColumnIndex("uid"));
		int button = cursor.getInt(cursor.getColumnIndex("button"));
		int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
		String cmd = cursor.getString(cursor.getColumnIndex("cmd"));
		int tag = cursor.getInt(cursor.getColumnIndex("tag"));

		CustomInfrared customInfrared = new CustomInfrared();
		customInfrared.setCustomInfraredIndex(indexAll);
		customInfrared.setName(name);
		customInfrared.setDeviceType(deviceType);
		customInfrared.setRfid(rfid);
		customInfrared.setButton(button);
		customInfrared.setUid(uid);
		customInfrared.setDeviceIndex(deviceIndex);
		customInfrared.setCmd(cmd);
		customInfrared.setTag(tag);

		return customInfrared;
	}

	/**
	 * Puts the nine columns into the caller's cv, overwriting any earlier values, then inserts.
	 * Returns the row id as int, or -1 for a null argument or a failed insert. The caller owns db
	 * and holds the lock.
	 */
	private int insert(SQLiteDatabase db, ContentValues cv,
					   CustomInfrared customInfrared) {
		if (db == null || cv == null || customInfrared == null) {
			return -1;
		}
		cv.put("customInfraredIndex", customInfrared.getCustomInfraredIndex());
		cv.put("uid", customInfrared.getUid());
		cv.put("name", customInfrared.getName());
		cv.put("deviceIndex", customInfrared.getDeviceIndex());
		cv.put("deviceType", customInfrared.getDeviceType());
		cv.put("button", customInfrared.getButton());
		cv.put("rfid", customInfrared.getRfid());
		cv.put("cmd", customInfrared.getCmd());
		cv.put("tag", customInfrared.getTag());

		return (int) db.insert("customInfrared", null, cv);
	}
}
