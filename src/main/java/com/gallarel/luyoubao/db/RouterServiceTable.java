/*
 * Stores links between a router id and a service id in one SQLite table, each link with a state
 * and a modification time. Every method opens a readable or writable database from the MogubaoDb
 * passed in, builds its SQL with String.format, and maps cursor rows to RouterService objects.
 * fetchDataByState joins the RouterInfo table to get each router's state. For every row it also
 * asks ServiceMessageTable for the newest message time. It then orders the links in two levels:
 * first by router state, then by link state. insert checks the count before writing, so a
 * router/service pair is stored at most once through it.
 */
package com.gallarel.luyoubao.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.gallarel.luyoubao.model.RouterService;
import com.gallarel.luyoubao.model.ServiceMessage;
import com.gallarel.luyoubao.util.ComparatorSortSortTime;
import com.gallarel.luyoubao.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Description：{@link RouterService} data operation 
 * */
public class RouterServiceTable {

	private static final String TAG = "RouterSeviceTable";
	
	/**
	 * The join in fetchDataByState writes this table name and the router_id and state columns out
	 * literally, so renaming any of them here means editing that query too.
	 */
	private static final String TABLE_NAME = "RouterSeviceTable";
	
	private static final String ID = "id";
	private static final String ROUTER_ID = "router_id";
	private static final String SERVICE_ID = "servie_id";
	private static final String STATE = "state";
	/**
	 * The Java constant and the stored column name differ: the time is kept under modify_time and
	 * read back with getLong into modifyTime.
	 */
	private static final String OPERATION_TIME = "modify_time";
	
	
	
	public static void createTable(SQLiteDatabase db) {
		db.execSQL(initCreateTableSql());
	}
	
	private static String initCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		// Readers find columns by name through getColumnIndex, so the column order in this
		// statement is not relied on anywhere.
		sb.append("create table if not exists ")
				.append(TABLE_NAME).append("(")
				.append(ID).append(" integer primary key autoincrement,")
				.append(ROUTER_ID).append(" integer,")
				.append(SERVICE_ID).append(" integer,")
				.append(OPERATION_TIME).append(" timestamp,")
				.append(STATE).append(" integer")
				.append(");");

		LogUtil.debug(TAG, "create RouterSeviceTable sql:" + sb);
		return sb.toString();
	}
	
	
	public static int fetchDataCountByRouterId(MogubaoDb mogubaoDb,int routerId) {
		SQLiteDatabase readableDatabase = mogubaoDb.getReadableDatabase();
		// The id is formatted with %d, so only a decimal integer reaches the SQL text. The count
		// comes back as the single long of the one-row result.
		String sql = "select count(*) from %s where %s = %d;"; 
		String where = String.format(sql, TABLE_NAME,ROUTER_ID,routerId);
		SQLiteStatement rawQuery = readableDatabase.compileStatement(where);
		int i = (int) rawQuery.simpleQueryForLong();
		LogUtil.debug(TAG, "router id:"+routerId+",count:"+i);
		return i;
	}
	
	public static int fetchDataCountByRouterIdAndServiceId(MogubaoDb mogubaoDb,int routerId,int serviceId) {
		SQLiteDatabase readableDatabase = mogubaoDb.getReadableDatabase();
		String sql = "select count(*) from %s where %s = %d and %s = %d;"; 
		String where = String.format(sql, TABLE_NAME,ROUTER_ID,routerId,SERVICE_ID,serviceId);
		SQLiteStatement rawQuery = readableDatabase.compileStatement(where);
		int i = (int) rawQuery.simpleQueryForLong();
		LogUtil.debug(TAG, "service id:"+serviceId+",count:"+i);
		return i;
	}
	
	/**
	 * Returns the first matching row, or null when none matches or the query throws. insert skips
	 * pairs that already exist, so normally there is only one row.
	 */
	public static RouterService fetchDataByRouterIdAndServiceId(MogubaoDb mogubaoDb,int routerId,int serviceId){
		Cursor query = null;
		RouterService relationModel = null;
		try {
			SQLiteDatabase readableDatabase = mogubaoDb.getReadableDatabase();
			String sql = "select * from %s where %s = %d and %s = %d;"; 
			String where = String.format(sql, TABLE_NAME,ROUTER_ID,routerId,SERVICE_ID,serviceId);
			query = readableDatabase.rawQuery(where, null);
			if(query.moveToFirst()) {
				relationModel = new RouterService();
				relationModel.setId(query.getInt(query.getColumnIndex(ID)));
				relationModel.setRouterId(query.getInt(query.getColumnIndex(ROUTER_ID)));
				relationModel.setServiceId(query.getInt(query.getColumnIndex(SERVICE_ID)));
				relationModel.setState(query.getInt(query.getColumnIndex(STATE)));
				relationModel.setModifyTime(query.getLong(query.getColumnIndex(OPERATION_TIME)));;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor on both the success path and the exception
			// path.
			closeCursor(query);
		}
		return relationModel;
	}
	
	private static void closeCursor(Cursor cursor) {
		if(cursor != null) {
			cursor.close();
		}
		
	}

	/**
	 * Rows come back ordered by state descending, so state 2 links come before state 1. The list
	 * is empty when nothing matches or the query throws.
	 */
	public static List<RouterService> fetchDataByRouterId(MogubaoDb mogubaoDb,int routerId) {
		List<RouterService> recordList = new ArrayList<RouterService>();
		Cursor query = null;
		try {
			SQLiteDatabase readableDatabase = mogubaoDb.getReadableDatabase();
			String sql = "select * from %s where %s = %d order by %s desc"; 
			String where = String.format(sql, TABLE_NAME,ROUTER_ID,routerId,STATE);
			query = readableDatabase.rawQuery(where, null);
			while(query.moveToNext()) {
				RouterService record = new RouterService();
				record.setId(query.getInt(query.getColumnIndex(ID)));
				record.setRouterId(query.getInt(query.getColumnIndex(ROUTER_ID)));
				record.setServiceId(query.getInt(query.getColumnIndex(SERVICE_ID)));
				record.setState(query.getInt(query.getColumnIndex(STATE)));
				record.setModifyTime(query.getLong(query.getColumnIndex(OPERATION_TIME)));
				recordList.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(query);
		}
		
		return recordList;
	}
	
	public static List<RouterService> fetchDataByState(MogubaoDb mogubaoDb){
		List<RouterService> rsList = new ArrayList<RouterService>();
		List<RouterService> tmpList = new ArrayList<RouterService>();
		Cursor query = null;
		try {
			SQLiteDatabase readableDatabase = mogubaoDb.getReadableDatabase();
			// The left join keeps link rows that have no RouterInfo row. Collections.sort is
			// stable, so this SQL order survives as the tie-breaker inside each group that
			// sortData builds.
			String sql = "select rst.*,ri.state as routerState " +
					"from RouterSeviceTable rst left join RouterInfo ri " +
					"on rst.router_id = ri.id order by ri.state desc,rst.state desc;";
			
			query = readableDatabase.rawQuery(sql, null);
			while(query.moveToNext()) {
				RouterService record = new RouterService();
				record.setId(query.getInt(query.getColumnIndex(ID)));
				record.setRouterId(query.getInt(query.getColumnIndex(ROUTER_ID)));
				record.setServiceId(query.getInt(query.getColumnIndex(SERVICE_ID)));
				record.setRouterState(query.getInt(query.getColumnIndex("routerState")));
				// This issues one extra query per row. sortTime becomes the time of the newest
				// message for this router/service pair, or 0 when the pair has none.
				ServiceMessage sm = ServiceMessageTable.fetchLastModifiedData(mogubaoDb, record.getRouterId(), record.getServiceId());
				record.setSortTime(sm==null?0:sm.getTime());
				record.setState(query.getInt(query.getColumnIndex(STATE)));
				record.setModifyTime(query.getLong(query.getColumnIndex(OPERATION_TIME)));
				tmpList.add(record);
			}
			// Sorting runs only after the loop finishes, so an exception partway through leaves
			// rsList empty rather than partly filled.
			rsList.addAll(sortData(tmpList));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(query);
		}
		return rsList;
	}

	/**
	 * Rows with routerState 1 come first, then rows with 0; a row with any other router state is
	 * left out. Example: router states [0,1,0] yield the 1-row, then both 0-rows in their original
	 * order.
	 */
	private static List<RouterService> sortData(List<RouterService> sourceData) {
		List<RouterService> rsList = new ArrayList<RouterService>();
		if(!sourceData.isEmpty()) {
			//online routers
			List<RouterService> sortTmpList = new ArrayList<RouterService>();
			for (RouterService rsm : sourceData) {
				if(rsm.getRouterState() ==1) {
					sortTmpList.add(rsm);
				}
			}
			rsList.addAll(sortDataByTop(sortTmpList));
			//offline routers
			sortTmpList = new ArrayList<RouterService>();
			for (RouterService rsm : sourceData) {
				if(rsm.getRouterState() ==0) {
					sortTmpList.add(rsm);
				}
			}
			rsList.addAll(sortDataByTop(sortTmpList));
		}
		return rsList;
	}

	/**
	 * Inside one router group, keeps link-state 2 rows, then state 1 rows, each sorted with
	 * ComparatorSortSortTime. Rows with any other state, such as 0, are dropped. Example: states
	 * [1,2,0,2] give both 2-rows, then the 1-row.
	 */
	private static Collection<? extends RouterService> sortDataByTop(
			List<RouterService> sourceData) {
		
		List<RouterService> rsList = new ArrayList<RouterService>();
		
		List<RouterService> sortTmpList1 = new ArrayList<RouterService>();
		//state = 2 items
		for (RouterService m : sourceData) {
			if(m.getState() ==2) {
				sortTmpList1.add(m);
			}
		}
		if(!sortTmpList1.isEmpty()) {
			Collections.sort(sortTmpList1, new ComparatorSortSortTime());
		}
		
		List<RouterService> sortTmpList2 = new ArrayList<RouterService>();
		//state = 1 items
		for (RouterService m : sourceData) {
			if(m.getState() ==1) {
				sortTmpList2.add(m);
			}
		}
		if(!sortTmpList2.isEmpty()) {
			Collections.sort(sortTmpList2, new ComparatorSortSortTime());
		
		}
		rsList.addAll(sortTmpList1);
		rsList.addAll(sortTmpList2);
		return rsList;
	}

	/**
	 * A null record is ignored. A new row always gets state 1, whatever the record holds, and its
	 * id is assigned by SQLite. If the pair already exists the table is left unchanged, so two
	 * calls store one row.
	 */
	public static void insert(MogubaoDb mogubaoDb, RouterService record) {
		if(record == null) {
			return;
		}
		if(fetchDataCountByRouterIdAndServiceId(mogubaoDb, record.getRouterId(),  record.getServiceId()) == 0) {
			SQLiteDatabase writableDatabase = mogubaoDb.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put(ROUTER_ID, record.getRouterId());
			contentValues.put(SERVICE_ID, record.getServiceId());
			contentValues.put(OPERATION_TIME, record.getModifyTime());
			contentValues.put(STATE, 1);
			writableDatabase.insert(TABLE_NAME, null, contentValues);
			LogUtil.debug(TAG,"data insert success");
		}
	}
	
	/**
	 * The overload is chosen by the type of the third argument. update(db, 5, 1) sets the state of
	 * row 5 to 1, while update(db, 5, 1L) would set its modify_time instead.
	 */
	public static void update(MogubaoDb mogubaoDb,int id,int isTop) {
		SQLiteDatabase writableDatabase = mogubaoDb.getWritableDatabase();
		String sql = "update %s set %s = %d where %s = %d;";
		String format = String.format(sql, TABLE_NAME,STATE,isTop,ID,id);
		writableDatabase.execSQL(format);
	}
	
	public static void update(MogubaoDb mogubaoDb,int id,long modifyTime) {
		SQLiteDatabase writableDatabase = mogubaoDb.getWritableDatabase();
		String sql = "update %s set %s = %d where %s = %d;";
		String format = String.format(sql, TABLE_NAME,OPERATION_TIME,modifyTime,ID,id);
		writableDatabase.execSQL(format);
	}

	/**
	 * Removes every service link of the router. Messages in ServiceMessageTable are not touched
	 * and need deleteByRouter there.
	 */
	public static void deleteByRouterId(MogubaoDb mogubaoDb, int routerId) {
		SQLiteDatabase writableDatabase = mogubaoDb.getWritableDatabase();
		String sql = "delete from %s where %s = %d;";
		String format = String.format(sql,TABLE_NAME,ROUTER_ID,routerId);
		writableDatabase.execSQL(format);
	}

	public static void deleteById(MogubaoDb mogubaoDb, int id) {
		SQLiteDatabase writableDatabase = mogubaoDb.getWritableDatabase();
		String sql = "delete from %s where %s = %d;";
		String format = String.format(sql,TABLE_NAME,ID,id);
		writableDatabase.execSQL(format);
	}
	
	public static void deleteByRouterIdAndServiceId(MogubaoDb mogubaoDb, int routerId,int serviceId) {
		SQLiteDatabase writableDatabase = mogubaoDb.getWritableDatabase();
		String sql = "delete from %s where %s = %d and %s = %d;";
		String format = String.format(sql,TABLE_NAME,ROUTER_ID,routerId,SERVICE_ID,serviceId);
		writableDatabase.execSQL(format);
	}

}
