/*
 * Stores and reads custom infrared actions in the customInfractedAction table through the shared
 * DBHelper. Each public method gets a database from the helper, runs one query or write, and
 * passes the database and any cursor to DBHelper.close in a finally block, so no connection is
 * kept between calls. Every public method synchronizes on the string literal "lock". Java interns
 * literals, so this is the same monitor CustomInfraredDao uses, and work on either table runs one
 * call at a time. Inserts go through the private insert helper, and reads go through
 * selCustomInfraredAction, which turns the current cursor row into an object.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.CustomInfraredAction;
import com.zenlavex.lib.wiwo.data.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义红外命令数据操作对象
 */
public class CustomInfraredActionDao {

	/**
	 * Set once from DBHelper.GetInstance in the constructor. Each method asks it for a read or
	 * write database per call.
	 */
	private DBHelper helper;

	public CustomInfraredActionDao(Context context) {
		helper = DBHelper.GetInstance(context);
	}

	/**
	 * Sets the relay column of one action, keyed by customInfraredIndex and
	 * customInfraredActionIndex with no uid filter. Returns 1 when execSQL throws SQLException and
	 * 0 otherwise. For relay 2, custom index 3 and action 5, the integers are written straight
	 * into the text: "update customInfraredAction set relay = 2 where customInfraredIndex = 3 and
	 * customInfraredActionIndex = 5".
	 */
	public int updRelay(int customInfraredIndex, int customInfraredActionIndex, int relay) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				final String sql = "update customInfraredAction set relay = "
						+ relay + " where customInfraredIndex = "
						+ customInfraredIndex + " and customInfraredActionIndex = "
						+ customInfraredActionIndex;
				db.execSQL(sql);
			} catch (SQLException e) {
				e.printStackTrace();
				return 1;
			} finally {
				DBHelper.close(db, null);
			}
		}
		return 0;
	}

	/**
	 * Overwrites all eight columns of the matching row with the object's values and returns
	 * nothing. A null or closed database leaves the table unchanged, and exceptions are only
	 * printed.
	 */
	public void updCustominfraredAction(CustomInfraredAction customInfraredAction) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				if (db != null && db.isOpen()) {
					ContentValues cv = new ContentValues();
					cv.put("deviceIndex", customInfraredAction.getDeviceIndex());
					cv.put("customInfraredIndex", customInfraredAction.getCustomInfraedIndex());
					cv.put("customInfraredActionIndex", customInfraredAction.getCustomInfraredActionIndex());
					cv.put("uid", customInfraredAction.getUid());
					cv.put("command", customInfraredAction.getCommand());
					cv.put("cmd", customInfraredAction.getCmd());
					cv.put("relay", customInfraredAction.getRelay());
					cv.put("button",customInfraredAction.getButton());
					// Rows are matched by uid, deviceIndex and customInfraredActionIndex, so only
					// the action of that device and gateway is overwritten.
					String whereClause = "uid = ? and deviceIndex = ? and customInfraredActionIndex =?";
					String[] whereArgs = { customInfraredAction.getUid(),
							customInfraredAction.getDeviceIndex() + "",
							customInfraredAction.getCustomInfraredActionIndex() + "" };
					db.update("customInfraredAction", cv, whereClause,whereArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, null);
			}
		}
	}

	/**
	 * Removes a single action. The three keys are passed as bound arguments.
	 */
	public void delCustomInfraredAction(String uid, int deviceIndex, int customInfraredActionIndex) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				String sql = "delete from customInfraredAction where uid = ? and deviceIndex = ? and customInfraredActionIndex = ?";
				db.execSQL(sql, new Object[] { uid, deviceIndex, customInfraredActionIndex });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, null);
			}
		}
	}

	/**
	 * Removes every action of the device that has the given cmd, whatever its customInfraredIndex.
	 * These are the same three keys CustomInfraredDao.delCustomInfrared uses for the device row.
	 */
	public void delCustomInfraredActions(String uid, int deviceIndex, String cmd) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				String sql = "delete from customInfraredAction where uid = ? and deviceIndex = ? and cmd = ?";
				db.execSQL(sql, new Object[] { uid, deviceIndex, cmd });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, null);
			}
		}
	}

	/**
	 * Replaces the actions of one custom device inside one transaction. All rows with this uid,
	 * deviceIndex and customInfraredIndex are deleted, then the list is inserted. An empty list
	 * leaves the device with no actions.
	 */
	public void restore(String uid, int deviceIndex, int customIndex,
			List<CustomInfraredAction> customInfraredActions) {
		// Rejects a null uid, a non-positive device or custom index, or a null list before any
		// database work.
		if (uid == null || deviceIndex <= 0 || customIndex <= 0
				|| customIndex <= 0 || customInfraredActions == null) {
			return;
		}
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				String sql = "delete from customInfraredAction where uid = ? and deviceIndex = ? and customInfraredIndex = ?";
				db.execSQL(sql, new Object[] { uid, deviceIndex, customIndex });
				// One ContentValues serves every row. insert puts the same eight keys each time,
				// so each row's values overwrite the previous row's instead of carrying over.
				ContentValues cv = new ContentValues();
				// Each item is inserted with its own customInfraredIndex; it is not set to
				// customIndex here.
				for (CustomInfraredAction customInfraredAction : customInfraredActions) {
					insert(db, cv, customInfraredAction);
				}
				// Marking success before endTransaction commits the delete and all inserts
				// together.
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
	 * 插入多个自定义命令
	 */
	public int insCustominfraredActions(List<CustomInfraredAction> customInfraredActions) {
		// Inserts the list in one transaction. Returns -1 when an exception is thrown, for example
		// on a null list. Otherwise it returns 1, including when the database is null or closed
		// and nothing was written.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				if (db != null && db.isOpen()) {
					db.beginTransaction();
					ContentValues cv = new ContentValues();
					for (CustomInfraredAction customInfraredAction : customInfraredActions) {
						insert(db, cv, customInfraredAction);
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					cv.clear();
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
	 * Returns the row id from SQLiteDatabase.insert cast to int, which is -1 when the insert
	 * fails. It also returns -1 when the database is null or closed or an exception is thrown.
	 */
	public int insCustominfraredAction(CustomInfraredAction customInfraredAction) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				if (db != null && db.isOpen()) {
					ContentValues cv = new ContentValues();
					int i = insert(db, cv, customInfraredAction);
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
	 * Lists the actions of one device with the given cmd. deviceIndex is written into the SQL
	 * text, while uid and cmd are bound. String.valueOf turns a null uid or cmd into the text
	 * "null", so it matches only rows that store that text. Returns an empty list when nothing
	 * matches or the query fails.
	 */
	public List<CustomInfraredAction> selCustomInfrareds(String uid, int deviceIndex, String cmd) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<CustomInfraredAction> customInfraredActions = new ArrayList<CustomInfraredAction>();
			try {
				db = helper.getReadDb();
				if (db != null) {
					String sql = "select * from customInfraredAction where uid = ? and deviceIndex = "
							+ deviceIndex + " and cmd = ?";
					cursor = db.rawQuery(sql, new String[] { String.valueOf(uid), String.valueOf(cmd) });
					while (cursor.moveToNext()) {
						CustomInfraredAction customInfraredAction = selCustomInfraredAction(
								db, cursor);
						if (customInfraredAction != null) {
							customInfraredActions.add(customInfraredAction);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return customInfraredActions;
		}
	}

	/**
	 * Fills cv and inserts one row, returning the new row id as int. Returns -1 for a null
	 * argument or a failed insert. It does not open, close or lock the database; callers hold the
	 * lock and own db.
	 */
	private int insert(SQLiteDatabase db, ContentValues cv,
					   CustomInfraredAction customInfraredAction) {
		if (db == null || cv == null || customInfraredAction == null) {
			return -1;
		}
		cv.put("deviceIndex", customInfraredAction.getDeviceIndex());
		cv.put("customInfraredIndex",
				customInfraredAction.getCustomInfraedIndex());
		cv.put("customInfraredActionIndex",
				customInfraredAction.getCustomInfraredActionIndex());
		cv.put("uid", customInfraredAction.getUid());
		cv.put("cmd", customInfraredAction.getCmd());
		cv.put("command", customInfraredAction.getCommand());
		cv.put("relay", customInfraredAction.getRelay());
		cv.put("button", customInfraredAction.getButton());
		return (int) db.insert("customInfraredAction", null, cv);

	}

	/**
	 * Reads the cursor's current row, so the caller must have moved it onto a row first. Returns
	 * null for a null or closed database or a null cursor; both list builders skip null results.
	 */
	private CustomInfraredAction selCustomInfraredAction(SQLiteDatabase db,
			Cursor cursor) {
		if (db == null || !db.isOpen() || cursor == null) {
			return null;
		}
		int indexAll = cursor.getInt(cursor.getColumnIndex("customInfraredActionIndex"));
		String uid = cursor.getString(cursor.getColumnIndex("uid"));
		int deviceIndex = cursor.getInt(cursor.getColumnIndex("deviceIndex"));
		int infraredIndex = cursor.getInt(cursor.getColumnIndex("customInfraredIndex"));
		int button = cursor.getInt(cursor.getColumnIndex("button"));
		String command = cursor.getString(cursor.getColumnIndex("command"));
		String cmd = cursor.getString(cursor.getColumnIndex("cmd"));
		int relay = cursor.getInt(cursor.getColumnIndex("relay"));

		CustomInfraredAction customInfraredAction = new CustomInfraredAction();
		customInfraredAction.setCustomInfraredActionIndex(indexAll);
		customInfraredAction.setDeviceIndex(deviceIndex);
		customInfraredAction.setCustomInfraedIndex(infraredIndex);
		customInfraredAction.setCommand(command);
		customInfraredAction.setRelay(relay);
		customInfraredAction.setUid(uid);
		customInfraredAction.setCmd(cmd);
		customInfraredAction.setButton(button);
		return customInfraredAction;
	}


	/**
	 * Returns every action of every device, or an empty list on error.
	 */
	public List<CustomInfraredAction> selAllCustomInfraredActions() {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<CustomInfraredAction> customInfraredActions = new ArrayList<CustomInfraredAction>();
			try {
				db = helper.getReadDb();
				if (db != null) {
					String sql = "select * from customInfraredAction ";
					cursor = db.rawQuery(sql, null);
					while (cursor.moveToNext()) {
						CustomInfraredAction customInfraredAction = selCustomInfraredAction(
								db, cursor);
						if (customInfraredAction != null) {
							customInfraredActions.add(customInfraredAction);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return customInfraredActions;
		}
	}
}
