/*
 * Maps Service objects to one SQLite table and back through static methods that each take the
 * MogubaoDb helper and open a readable or writable database from it. createTable builds the full
 * schema, while the add...Field methods only return ALTER statements for the caller to run on
 * older tables. Reads copy the first matching row into a new Service, swallow exceptions and
 * return null when nothing is found. insert looks up the packageId first, so it adds no row for a
 * package already stored.
 */
package com.gallarel.luyoubao.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.gallarel.luyoubao.model.Service;
import com.gallarel.luyoubao.util.LogUtil;

public class ServiceTable {
	
	private static final String TAG = "ServiceTable";
	
	/** 表名 */
	private static final String TABLE_NAME = "ServiceTable";
	
	/** 表字段 */
	private static final String ID = "id";
	private static final String SERVICE_NAME = "service_name";
	private static final String SERVICE_DESCRIBE = "servie_describe";
	private static final String SERVICE_LOGO = "service_logo";
	private static final String PACKAGE_ID = "package_id";
	private static final String SERVICE_VERSION = "service_version";
	private static final String SERVICE_TEMPLATE = "service_template";
	private static final String SERVICE_ORIGINAL_NAME = "original_name";
	
	/**
	 * 创建表，供数据库调用
	 */
	public static void createTable(SQLiteDatabase sqLiteDatabase){
		// Because the statement says if not exists, running it on a database that already has the
		// table leaves the table and its rows unchanged.
		sqLiteDatabase.execSQL(initCreateTableSql());
	}
	
	/**
	 * 创建表的sql语句
	 */
	private static String initCreateTableSql(){
		StringBuilder builder = new StringBuilder();
		
		builder.append("create table if not exists ").append(TABLE_NAME).append("(");
		// SQLite assigns ids from this autoincrement key; insert returns the new id and
		// fetchDataById and the update methods find rows by it.
		builder.append(ID).append(" integer primary key autoincrement,");
		builder.append(SERVICE_NAME).append(" varchar,");
		builder.append(SERVICE_DESCRIBE).append(" varchar,");
		builder.append(PACKAGE_ID).append(" varchar,");
		builder.append(SERVICE_VERSION).append(" varchar,");
		builder.append(SERVICE_TEMPLATE).append(" text,");
		builder.append(SERVICE_ORIGINAL_NAME).append(" varchar,");
		// The last column has no trailing comma, so the closing parenthesis appended next forms
		// valid SQL.
		builder.append(SERVICE_LOGO).append(" varchar");
		builder.append(");");
		
		LogUtil.debug(TAG, "create ServiceTable sql:" + builder);
		return builder.toString();
	}
	
	/**
	 * 统计数据条数
	 */
	public static int fetchDataCount(MogubaoDb mogubaoDb){
		SQLiteDatabase db = mogubaoDb.getReadableDatabase();
		String sql = "select count(*) from ServiceTable";
		SQLiteStatement statement = db.compileStatement(sql);
		// count(*) yields one row with one value, which simpleQueryForLong reads as a long before
		// it is narrowed to int.
		int count = (int) statement.simpleQueryForLong();
		LogUtil.debug(TAG, "service count:" + count);
		return count;
	}
	
	/**
	 * 按id查询，返回一项服务信息
	 */
	public static Service fetchDataById(MogubaoDb mogubaoDb, int id){
    	Cursor cursor = null;
    	Service service = null;
    	try {
    		SQLiteDatabase db = mogubaoDb.getReadableDatabase();
    		String sql = "select * from %s where %s = %d;";
    		// The id is an int formatted with %d, so only digits reach the SQL; for example id 5
    		// gives select * from ServiceTable where id = 5;.
    		sql = String.format(sql, TABLE_NAME, ID, id);
    		cursor = db.rawQuery(sql, null);
    		// Only the first row is read; with no matching row service stays null and null is
    		// returned.
    		if(cursor.moveToNext()){
    			service = new Service();
    			service.setId(cursor.getInt(cursor.getColumnIndex(ID)));
    			service.setServiceName(cursor.getString(cursor.getColumnIndex(SERVICE_NAME)));
    			service.setServiceDescribe(cursor.getString(cursor.getColumnIndex(SERVICE_DESCRIBE)));
    			service.setPackageId(cursor.getString(cursor.getColumnIndex(PACKAGE_ID)));
    			service.setServiceLogo(cursor.getString(cursor.getColumnIndex(SERVICE_LOGO)));
    			service.setServiceVersion(cursor.getString(cursor.getColumnIndex(SERVICE_VERSION)));
    			service.setServiceTemplate(cursor.getString(cursor.getColumnIndex(SERVICE_TEMPLATE)));
    			service.setOriginalName(cursor.getString(cursor.getColumnIndex(SERVICE_ORIGINAL_NAME)));
    		}
    	} catch (Exception e) {
    		// Any failure is printed and swallowed, so callers get null both for a missing row and
    		// for an error.
    		e.printStackTrace();
		} finally {
			// finally closes the cursor on every path; closeCursor skips it when rawQuery never
			// ran.
			closeCursor(cursor);
		}
    	return service;
    }
	
	/**
	 * 按packageId查询，返回一项服务信息
	 */
	public static Service fetchDataByPackageId(MogubaoDb mogubaoDb, String packageId){
    	Cursor cursor = null;
    	Service service = null;
    	try {
    		SQLiteDatabase db = mogubaoDb.getReadableDatabase();
    		String sql = "select * from %s where %s = ?;";
    		sql = String.format(sql, TABLE_NAME, PACKAGE_ID);
    		// String.valueOf turns a null packageId into the text "null", so a null argument
    		// matches only rows storing that literal text.
    		cursor = db.rawQuery(sql, new String[]{String.valueOf(packageId)});
    		if(cursor.moveToNext()){
    			service = new Service();
    			service.setId(cursor.getInt(cursor.getColumnIndex(ID)));
    			service.setServiceName(cursor.getString(cursor.getColumnIndex(SERVICE_NAME)));
    			service.setServiceDescribe(cursor.getString(cursor.getColumnIndex(SERVICE_DESCRIBE)));
    			service.setPackageId(cursor.getString(cursor.getColumnIndex(PACKAGE_ID)));
    			service.setServiceLogo(cursor.getString(cursor.getColumnIndex(SERVICE_LOGO)));
    			service.setServiceVersion(cursor.getString(cursor.getColumnIndex(SERVICE_VERSION)));
    			service.setServiceTemplate(cursor.getString(cursor.getColumnIndex(SERVICE_TEMPLATE)));
    			service.setOriginalName(cursor.getString(cursor.getColumnIndex(SERVICE_ORIGINAL_NAME)));
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
    	return service;
    }
	
	/**
	 * 插入新数据
	 */
	public static long insert(MogubaoDb mogubaoDb, Service insertedService){
		long servicdId = 0;
		// A null service inserts nothing and returns 0.
		if(insertedService == null){
			return servicdId;
		}
		// An existing row with the same packageId returns its id, so a second row for that package
		// is never added here.
		Service serviceTemp = fetchDataByPackageId(mogubaoDb, insertedService.getPackageId());
		if(serviceTemp != null){
			servicdId = serviceTemp.getId();
			return servicdId;
		}
		SQLiteDatabase db = mogubaoDb.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SERVICE_NAME, insertedService.getServiceName());
		values.put(SERVICE_DESCRIBE, insertedService.getServiceDescribe());
		values.put(SERVICE_LOGO, insertedService.getServiceLogo());
		values.put(PACKAGE_ID, insertedService.getPackageId());
		values.put(SERVICE_VERSION, insertedService.getServiceVersion());
		values.put(SERVICE_TEMPLATE, insertedService.getServiceTemplate());
		values.put(SERVICE_ORIGINAL_NAME, insertedService.getOriginalName());
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails; the log line
		// below runs in both cases.
		servicdId = db.insert(TABLE_NAME, null, values);
		LogUtil.debug(TAG, "data insert success");
		return servicdId;
	}
	
	
	public static void updateServiceOriginalName(MogubaoDb mogubaoDb, Service service){
		SQLiteDatabase db = mogubaoDb.getWritableDatabase();
		String sql="update %s set %s = ? where %s = %d;";
		sql=String.format(sql,TABLE_NAME,SERVICE_ORIGINAL_NAME,
				ID,service.getId());
		// Only original_name of the row whose id equals service.getId() changes; String.valueOf
		// stores a null name as the text "null".
		db.execSQL(sql, new Object[]{String.valueOf(service.getOriginalName())});
	}
	/**
	 * Sets version and template in one statement for the row with the service's id; as above, null
	 * fields become the text "null".
	 */
	public static void updateServiceVersionAndTempalte(MogubaoDb mogubaoDb, Service service){
		SQLiteDatabase db = mogubaoDb.getWritableDatabase();
		String sql="update %s set %s = ?, %s = ? where %s = %d;";
		sql=String.format(sql,TABLE_NAME,SERVICE_VERSION,SERVICE_TEMPLATE,
				ID,service.getId());
		db.execSQL(sql, new Object[]{String.valueOf(service.getServiceVersion()),
				String.valueOf(service.getServiceTemplate())});
	}
	
	/**
	 * Renames row 1 only when it exists and its current name equals the fixed literal below;
	 * otherwise the table is left as is.
	 */
	public static void updateStateServiceName(MogubaoDb mogubaoDb, String stateName){
		Service serviceTemp = fetchDataById(mogubaoDb, 1);
		if(serviceTemp != null && serviceTemp.getServiceName().equals("\u72b6\u6001")){
			SQLiteDatabase db = mogubaoDb.getWritableDatabase();
			String sql = "update %s set %s = ? where %s = %d;";
			sql = String.format(sql, TABLE_NAME, SERVICE_NAME, ID, 1);
			db.execSQL(sql, new Object[]{String.valueOf(stateName)});
		}
		
	}
	
	private static void closeCursor(Cursor cursor){
		// The null check covers a cursor that was never opened, as when getReadableDatabase or
		// rawQuery threw before assigning it.
		if (null != cursor) {
			cursor.close();
		}
	}
	
	/** 数据库替换修改添加字段的sql语句 */
	public static String addPackageIdField(){
		// These methods only build ALTER TABLE text for the caller to execute; SQLite rejects
		// adding a column that already exists, so they fit tables created before that column, not
		// ones from createTable.
		String sql = "alter table %s add column %s varchar(255);";
		sql = String.format(sql, TABLE_NAME, PACKAGE_ID);
		return sql;
	}
	
	public static String addServiceVersionField(){
		String sql = "alter table %s add column %s varchar(255);";
		sql = String.format(sql, TABLE_NAME, SERVICE_VERSION);
		return sql;
	}
	
	public static String addServiceTemplateField(){
		// The template column is added as text, matching createTable, while the other added
		// columns use varchar(255).
		String sql = "alter table %s add column %s text;";
		sql = String.format(sql, TABLE_NAME, SERVICE_TEMPLATE);
		return sql;
	}
	
	public static String addServiceOriginalNameField(){
		String sql = "alter table %s add column %s varchar(255);";
		sql = String.format(sql, TABLE_NAME, SERVICE_ORIGINAL_NAME);
		return sql;
	}
}
