/*
 * Stores messages for a router/service pair in one SQLite table and maps rows to ServiceMessage
 * objects, using the same per-call pattern: open the database from MogubaoDb, format the SQL, read
 * the cursor. Single-row reads return null when nothing matches or when an exception is caught,
 * and list reads return an empty list in those cases. insert writes a message and returns the
 * stored copy by reading it back through fetchDataById. fetchLastModifiedData supplies the newest
 * message time that RouterServiceTable uses for sorting. The three add…Field methods only build
 * ALTER statements, and the caller must run them.
 */
package com.gallarel.luyoubao.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallarel.luyoubao.model.ServiceMessage;
import com.gallarel.luyoubao.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: {@link ServiceMessage} data operation
 * */
public class ServiceMessageTable {

	private static final String TAG = "SeviceMessageTable";

	private static final String TABLE_NAME = "SeviceMessageTable";

	private static final String ID = "id";
	private static final String MESSAGE_TITLE = "m_title";
	private static final String MESSAGE_CONTENT = "m_content";
	private static final String TIME = "m_time";
	private static final String ROUTER_ID = "router_id";
	private static final String SERVICE_ID = "service_id";
	private static final String MESSAGE_TYPE = "m_type";
	private static final String PREVIEW_CONTENT = "preview_content";
	/**
	 * updateOperatinMsg sets this column to 1 together with operation_msg, marking the message as
	 * handled.
	 */
	private static final String ISOPERATED = "isOperated";
	private static final String OPERATION_MSG="operation_msg";

	/*
	 * create table
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL(initCreateTableSql());
	}

	private static String initCreateTableSql() {

		StringBuilder sb = new StringBuilder();
		// preview_content, isOperated and operation_msg appear both here and in the add…Field
		// statements below, so a table made by this statement already has them.
		sb.append("create table if not exists ")
				.append(TABLE_NAME)
				.append("(")
				.append(ID)
				.append(" integer primary key autoincrement,")
				.append(MESSAGE_TITLE)
				.append(" varchar,")
				.append(MESSAGE_CONTENT)
				.append(" text,")
				.append(TIME)
				.append(" timestamp,")
				.append(ROUTER_ID)
				.append(" integer,")
				.append(MESSAGE_TYPE)
				.append(" integer,")
				.append(PREVIEW_CONTENT)
				.append(" text,")
				.append(ISOPERATED)
				.append(" integer,")
				.append(OPERATION_MSG)
				.append(" varchar,")
				.append(SERVICE_ID)
				.append(" integer")
				.append(");");

		LogUtil.debug(TAG, "create SeviceMessageTable sql:" + sb);
		return sb.toString();
	}

	/*
	 * get one item by its id
	 */

	public static ServiceMessage fetchDataById(MogubaoDb mogubaoDb, long id) {
		Cursor query = null;
		ServiceMessage model = null;
		try {
			SQLiteDatabase readableDatabase = mogubaoDb.getReadableDatabase();
			String sql = "select * from %s where %s = %d;";
			String where = String.format(sql, TABLE_NAME, ID, id);
			query = readableDatabase.rawQuery(where, null);

			while (query.moveToNext()) {
				model = new ServiceMessage();
				model.setId(query.getInt(query.getColumnIndex(ID)));
				model.setmTitle(query.getString(query
						.getColumnIndex(MESSAGE_TITLE)));
				model.setmContent(query.getString(query
						.getColumnIndex(MESSAGE_CONTENT)));
				model.setTime(query.getLong(query.getColumnIndex(TIME)));
				model.setRouterId(query.getInt(query.getColumnIndex(ROUTER_ID)));
				model.setServiceId(query.getInt(query
						.getColumnIndex(SERVICE_ID)));
				model.setmType(query.getInt(query.getColumnIndex(MESSAGE_TYPE)));
				model.setPreviewContent(query.getString(query
						.getColumnIndex(PREVIEW_CONTENT)));
				model.setIsOperated(query.getInt(query.getColumnIndex(ISOPERATED)));
				model.setOperationMsg(query.getString(query.getColumnIndex(OPERATION_MSG)));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(query);
		}
		return model;
	}

	/*
	 * get the latest item by router id and service id
	 */
	public static ServiceMessage fetchLastModifiedData(MogubaoDb mogubaoDb,
			long routerId, int serviceId) {

		Cursor query = null;
		ServiceMessage model = null;
		try {
			SQLiteDatabase readableDatabase = mogubaoDb.getReadableDatabase();
			// Ordering by m_time descending with limit 1 picks the newest message. When several
			// messages share the top time, the query does not fix which one is returned. The
			// result is null when the pair has no messages.
			String sql = "select * from %s where %s = %d and %s = %d order by %s desc limit 1;";
			String where = String.format(sql, TABLE_NAME, ROUTER_ID, routerId,
					SERVICE_ID, serviceId, TIME);
			query = readableDatabase.rawQuery(where, null);

			while (query.moveToNext()) {
				model = new ServiceMessage();
				model.setId(query.getInt(query.getColumnIndex(ID)));
				model.setmTitle(query.getString(query
						.getColumnIndex(MESSAGE_TITLE)));
				model.setmContent(query.getString(query
						.getColumnIndex(MESSAGE_CONTENT)));
				model.setTime(query.getLong(query.getColumnIndex(TIME)));
				model.setRouterId(query.getInt(query.getColumnIndex(ROUTER_ID)));
				model.setServiceId(query.getInt(query
						.getColumnIndex(SERVICE_ID)));
				model.setmType(query.getInt(query.getColumnIndex(MESSAGE_TYPE)));
				model.setPreviewContent(query.getString(query
						.getColumnIndex(PREVIEW_CONTENT)));
				model.setIsOperated(query.getInt(query.getColumnIndex(ISOPERATED)));
				model.setOperationMsg(query.getString(query.getColumnIndex(OPERATION_MSG)));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(query);
		}
		return model;
	}

	/*
	 * get records by router id and service id,
	 */
	public static List<ServiceMessage> fetchDataByRouterId(MogubaoDb mogubaoDb,
			long routerId, int serviceId) {
		List<ServiceMessage> recordList = new ArrayList<ServiceMessage>();
		Cursor query = null;
		try {
			SQLiteDatabase readableDatabase = mogubaoDb.getReadableDatabase();
			String sql = "select * from %s where %s = %d and %s = %d;";
			String where = String.format(sql, TABLE_NAME, ROUTER_ID, routerId,
					SERVICE_ID, serviceId);
			query = readableDatabase.rawQuery(where, null);
			while (query.moveToNext()) {
				ServiceMessage record = new ServiceMessage();
				record.setId(query.getInt(query.getColumnIndex(ID)));
				record.setmTitle(query.getString(query
						.getColumnIndex(MESSAGE_TITLE)));
				record.setmContent(query.getString(query
						.getColumnIndex(MESSAGE_CONTENT)));
				record.setTime(query.getLong(query.getColumnIndex(TIME)));
				record.setRouterId(query.getInt(query.getColumnIndex(ROUTER_ID)));
				record.setServiceId(query.getInt(query
						.getColumnIndex(SERVICE_ID)));
				record.setmType(query.getInt(query.getColumnIndex(MESSAGE_TYPE)));
				record.setPreviewContent(query.getString(query
						.getColumnIndex(PREVIEW_CONTENT)));
				record.setIsOperated(query.getInt(query.getColumnIndex(ISOPERATED)));
				record.setOperationMsg(query.getString(query.getColumnIndex(OPERATION_MSG)));
				recordList.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(query);
		}

		return recordList;
	}
	
	/**
	 * Applies the same router and service filter plus m_type = 0, so messages of any other type
	 * are left out.
	 */
	public static List<ServiceMessage> fetchDataByRouterIdAndRouterType(MogubaoDb mogubaoDb,
			long routerId, int serviceId) {
		List<ServiceMessage> recordList = new ArrayList<ServiceMessage>();
		Cursor query = null;
		try {
			SQLiteDatabase readableDatabase = mogubaoDb.getReadableDatabase();
			String sql = "select * from %s where %s = %d and %s = %d and %s = %d;";
			String where = String.format(sql, TABLE_NAME, ROUTER_ID, routerId,
					SERVICE_ID, serviceId,
					MESSAGE_TYPE,0);
			query = readableDatabase.rawQuery(where, null);
			while (query.moveToNext()) {
				ServiceMessage record = new ServiceMessage();
				record.setId(query.getInt(query.getColumnIndex(ID)));
				record.setmTitle(query.getString(query
						.getColumnIndex(MESSAGE_TITLE)));
				record.setmContent(query.getString(query
						.getColumnIndex(MESSAGE_CONTENT)));
				record.setTime(query.getLong(query.getColumnIndex(TIME)));
				record.setRouterId(query.getInt(query.getColumnIndex(ROUTER_ID)));
				record.setServiceId(query.getInt(query
						.getColumnIndex(SERVICE_ID)));
				record.setmType(query.getInt(query.getColumnIndex(MESSAGE_TYPE)));
				record.setPreviewContent(query.getString(query
						.getColumnIndex(PREVIEW_CONTENT)));
				record.setIsOperated(query.getInt(query.getColumnIndex(ISOPERATED)));
				record.setOperationMsg(query.getString(query.getColumnIndex(OPERATION_MSG)));
				recordList.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(query);
		}

		return recordList;
	}

	/**
	 * Tolerates null because the fetch methods call it from finally even when rawQuery never
	 * produced a cursor.
	 */
	private static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}

	}

	/*
	 * insert one item
	 */
	public static ServiceMessage insert(MogubaoDb mogubaoDb, ServiceMessage record) {
		ServiceMessage model  = null;
		if (record != null) {
			SQLiteDatabase writableDatabase = mogubaoDb.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put(MESSAGE_TITLE, record.getmTitle());
			contentValues.put(MESSAGE_CONTENT, record.getmContent());
			contentValues.put(TIME, record.getTime());
			contentValues.put(ROUTER_ID, record.getRouterId());
			contentValues.put(SERVICE_ID, record.getServiceId());
			contentValues.put(MESSAGE_TYPE, record.getmType());
			contentValues.put(PREVIEW_CONTENT, record.getPreviewContent());
			contentValues.put(ISOPERATED,record.getIsOperated());
			contentValues.put(OPERATION_MSG,record.getOperationMsg());
			long insert = writableDatabase.insert(TABLE_NAME, null, contentValues);
			LogUtil.debug(TAG, "data insert success");
			model = fetchDataById(mogubaoDb, insert);
		}
		return model;
	}

	public static void deleteByRouterIdAndServiceId(MogubaoDb mogubaoDb,
			long routerId, int serviceId) {
		SQLiteDatabase writableDatabase = mogubaoDb.getWritableDatabase();
		String sql = "delete from %s where %s = %d and %s = %d;";
		String format = String.format(sql, TABLE_NAME, ROUTER_ID, routerId,
				SERVICE_ID, serviceId);
		writableDatabase.execSQL(format);
	}

	/**
	 * Deletes all messages of the router across every service. deleteByRouterIdAndServiceId above
	 * limits the delete to one service.
	 */
	public static void deleteByRouter(MogubaoDb mogubaoDb, long routerId) {
		SQLiteDatabase writableDatabase = mogubaoDb.getWritableDatabase();
		String sql = "delete from %s where %s = %d;";
		String format = String.format(sql, TABLE_NAME, ROUTER_ID, routerId);
		writableDatabase.execSQL(format);
	}
	
	/**
	 * Marks one message as handled by setting isOperated to 1 and storing msg. msg is bound to the
	 * ? placeholder rather than formatted into the text, so quotes in it need no escaping.
	 * String.format leaves ? untouched because it is not a format specifier.
	 */
	public static void updateOperatinMsg(MogubaoDb mogubaoDb,int itemId,String msg) {
		SQLiteDatabase writableDatabase = mogubaoDb.getWritableDatabase();
		String sql = "update %s set %s = ?, %s = %d where %s = %d;";
		String format = String.format(sql, TABLE_NAME,OPERATION_MSG,
				ISOPERATED, 1, ID, itemId);
		writableDatabase.execSQL(format, new Object[] { msg });
		
	}
	
	/**
	 * Returns an ALTER statement adding preview_content without running it. createTable already
	 * includes this column, and SQLite rejects adding a column that exists, so the statement only
	 * suits a table created without it.
	 */
	public static String addPreviceContentField() {
		String sql = "alter table %s add column %s text;";
		return String.format(sql, TABLE_NAME, PREVIEW_CONTENT);
	}
	
	/**
	 * Same as above for the integer isOperated column. It only suits a table that lacks that
	 * column.
	 */
	public static String addIsOperatedField() {
		String sql = "alter table %s add column %s integer;";
		return String.format(sql, TABLE_NAME, ISOPERATED);
	}
	
	/**
	 * Same as above for operation_msg, declared varchar(255) here while the create statement
	 * declares plain varchar.
	 */
	public static String addOperationMsgField() {
		String sql = "alter table %s add column %s varchar(255);";
		return String.format(sql, TABLE_NAME, OPERATION_MSG);
	}

}
