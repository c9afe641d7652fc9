/*
 * Stores router records in one SQLite table, keyed by an autoincrement id and found mostly by
 * matching a MAC address against either the 2.4G or the 5G MAC column. createTable builds the
 * schema, and addChannelField returns an ALTER statement that adds the channel column to a table
 * that lacks it. Rows enter through insert, which adds a row only when neither of the router's
 * MACs is already stored; each update method then finds rows by MAC, or by id, and changes a
 * single field. The integer state column works as a flag: updateRouterNameAndPassword sets it to
 * 1, resetState turns every 1 back to 0, and the two list methods return matrix-type rows with
 * state 1 or 0 that have credentials, each tagged with a sort letter. All members are static and
 * share nothing but the constant column names.
 */
package com.gallarel.luyoubao.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.gallarel.luyoubao.enumeration.RouterType;
import com.gallarel.luyoubao.model.RouterInfo;
import com.gallarel.luyoubao.util.CharacterParser;
import com.gallarel.luyoubao.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RouterInfoTable {

	/**
	 * Log tag passed to LogUtil.debug for the schema, count, insert and list messages.
	 */
	private static final String TAG = "RouterInfoTable";
	//表名
	private static final String TABLE_NAME = "RouterInfo";
	//字段名
	private static final String ID = "id";
	/**
	 * Column names shared by the schema, the queries and the cursor reads. Renaming one here only
	 * changes new tables, because createTable never touches a table that already exists.
	 */
	private static final String ROUTER_IP = "router_ip";
	private static final String MAC_2G = "mac_2g";
	private static final String MAC_5G = "mac_5g";
	private static final String SSID = "ssid";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String NICK_NAME = "nick_name";
	private static final String ROUTER_VERSION = "router_version";
	private static final String ROUTER_LOGO = "router_logo";
	private static final String ROUTER_TYPE = "router_type";
	/**
	 * The same name is used by addChannelField, so that statement and the schema stay in step.
	 */
	private static final String ROUTER_CHANNEL = "channel";
	/**
	 * Integer flag. The code writes 1 (updateRouterNameAndPassword) and 0 (resetState); the online
	 * list selects 1 and the offline list selects 0.
	 */
	private static final String ROUTER_STATE = "state";

	//create table
	public static void createTable(SQLiteDatabase db){
		db.execSQL(initCreateTableSql());
	}

	/**
	 * "if not exists" means calling createTable on an existing table does nothing. It also means
	 * columns added here never reach an older table; the channel column gets there through
	 * addChannelField instead.
	 */
	private static String initCreateTableSql(){
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("create table if not exists ").append(TABLE_NAME).append("(");
		sbSql.append(ID).append(" integer primary key autoincrement,");//设置自增字段
		sbSql.append(ROUTER_IP).append(" varchar,");//路由器本机ip
		sbSql.append(MAC_2G).append(" varchar,");//路由器2.4G MAC地址
		sbSql.append(MAC_5G).append(" varchar,");//路由器5G MAC地址
		sbSql.append(SSID).append(" varchar,");//路由器SSID
		sbSql.append(USERNAME).append(" varchar,");//路由器登陆用户
		sbSql.append(PASSWORD).append(" varchar,");//路由器登陆密码
		sbSql.append(NICK_NAME).append(" varchar,");//昵称
		sbSql.append(ROUTER_VERSION).append(" varchar,");//版本信息
		sbSql.append(ROUTER_LOGO).append(" varchar,");//厂商logo的图片资源名
		sbSql.append(ROUTER_TYPE).append(" varchar,");//路由器类型
		sbSql.append(ROUTER_CHANNEL).append(" varchar,");
		// This is the last column, so it has no trailing comma. A column added after it needs a
		// comma appended to this line.
		sbSql.append(ROUTER_STATE).append(" integer");
		sbSql.append(");");
		LogUtil.debug(TAG, "create " + TABLE_NAME + " sql:" + sbSql);
		return sbSql.toString();
	}

	//fetch data count
	public static int fetchDataCount(MogubaoDb db){
		SQLiteDatabase readableDatabase = db.getReadableDatabase();
		String countSql = "select count(*) from %s;";
		countSql = String.format(countSql, TABLE_NAME);
		SQLiteStatement statement = readableDatabase.compileStatement(countSql);
		// count(*) always yields exactly one row, so simpleQueryForLong returns a value even when
		// the table is empty. The long is narrowed to int.
		int count = (int)statement.simpleQueryForLong();
		LogUtil.debug(TAG, "count:" + count);
		return count;
	}

	//fetch data count by mac
	public static int fetchDataCountByMac(MogubaoDb db, String mac){
		int count = 0;
		// A null db or a null/empty mac returns 0 without running a query. insert depends on this:
		// an empty MAC counts as "not stored".
		if (db != null && !TextUtils.isEmpty(mac)){
			SQLiteDatabase readableDatabase = db.getReadableDatabase();
			String countSql = "select count(*) from %s where %s = ? or %s = ?;";
			countSql = String.format(countSql, TABLE_NAME, MAC_2G, MAC_5G);
			SQLiteStatement statement = readableDatabase.compileStatement(countSql);
			// The same mac is bound to both placeholders, so a row matches when either its 2.4G or
			// its 5G column equals it.
			statement.bindString(1, mac);
			statement.bindString(2, mac);
			count = (int)statement.simpleQueryForLong();
		}
		return count;
	}

	//fetch data by mac
	public static RouterInfo fetchDataByMac(MogubaoDb db, String mac){
		RouterInfo routerInfo = null;
		// Returns null when db is null, mac is empty, no row matches, or an exception is caught.
		if (db != null && !TextUtils.isEmpty(mac)){
			Cursor cursor = null;
			try{
				SQLiteDatabase readableDatabase = db.getReadableDatabase();
				String query = "select * from %s where %s = ? or %s = ?;";
				query = String.format(query, TABLE_NAME, MAC_2G, MAC_5G);
				cursor = readableDatabase.rawQuery(query, new String[]{mac, mac});
				// Only the first matching row is mapped, even if several rows share the MAC.
				if (cursor.moveToNext()){
					routerInfo = new RouterInfo();
					// Columns are looked up by name, so the mapping does not depend on the column
					// order of select *.
					routerInfo.setId(cursor.getInt(cursor.getColumnIndex(ID)));
					routerInfo.setRouterIp(cursor.getString(cursor.getColumnIndex(ROUTER_IP)));
					routerInfo.setSsid(cursor.getString(cursor.getColumnIndex(SSID)));
					routerInfo.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
					routerInfo.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
					routerInfo.setNickname(cursor.getString(cursor.getColumnIndex(NICK_NAME)));
					routerInfo.setRouterType(cursor.getString(cursor.getColumnIndex(ROUTER_TYPE)));
					routerInfo.setMac2g(cursor.getString(cursor.getColumnIndex(MAC_2G)));
					routerInfo.setMac5g(cursor.getString(cursor.getColumnIndex(MAC_5G)));
					routerInfo.setChannel(cursor.getString(cursor.getColumnIndex(ROUTER_CHANNEL)));
					routerInfo.setRouterVersion(cursor.getString(cursor.getColumnIndex(ROUTER_VERSION)));
					routerInfo.setRouterLogo(cursor.getString(cursor.getColumnIndex(ROUTER_LOGO)));
					routerInfo.setState(cursor.getInt(cursor.getColumnIndex(ROUTER_STATE)));
				}
			}catch (Exception e){
				// The exception is printed and swallowed, so the caller just sees null.
				e.printStackTrace();
			}finally {
				// Runs on success and on failure. closeCursor accepts null for the case where
				// rawQuery never returned.
				closeCursor(cursor);
			}
		}
		return routerInfo;
	}

	private static void closeCursor(Cursor cursor){
		if (cursor != null){
			cursor.close();
		}
	}

	//fetch by id
	public static RouterInfo fetchDataById(MogubaoDb db, int id) {
		RouterInfo routerInfo = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase readableDatabase = db.getReadableDatabase();
			// The int id is formatted straight into the SQL with %d, so no bind arguments are
			// needed.
			String query = "select * from %s where %s = %d;";
			query = String.format(query, TABLE_NAME, ID, id);
			cursor = readableDatabase.rawQuery(query, null);
			// id is the primary key, so there is at most one row. A missing id returns null.
			if (cursor.moveToFirst()) {
				routerInfo = new RouterInfo();
				routerInfo.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				routerInfo.setRouterIp(cursor.getString(cursor.getColumnIndex(ROUTER_IP)));
				routerInfo.setSsid(cursor.getString(cursor.getColumnIndex(SSID)));
				routerInfo.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
				routerInfo.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
				routerInfo.setNickname(cursor.getString(cursor.getColumnIndex(NICK_NAME)));
				routerInfo.setRouterType(cursor.getString(cursor.getColumnIndex(ROUTER_TYPE)));
				routerInfo.setMac2g(cursor.getString(cursor.getColumnIndex(MAC_2G)));
				routerInfo.setMac5g(cursor.getString(cursor.getColumnIndex(MAC_5G)));
				routerInfo.setChannel(cursor.getString(cursor.getColumnIndex(ROUTER_CHANNEL)));
				routerInfo.setRouterVersion(cursor.getString(cursor.getColumnIndex(ROUTER_VERSION)));
				routerInfo.setRouterLogo(cursor.getString(cursor.getColumnIndex(ROUTER_LOGO)));
				routerInfo.setState(cursor.getInt(cursor.getColumnIndex(ROUTER_STATE)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return routerInfo;
	}

	public static void setNickname(MogubaoDb db, int id, String nickname){
		// A null nickname writes nothing, but an empty string is stored as given. This is the only
		// update that targets a row by id rather than by MAC.
		if (nickname != null){
			SQLiteDatabase writableDatabase = db.getWritableDatabase();
			String update = "update %s set %s = ? where %s = %d;";
			update = String.format(update, TABLE_NAME, NICK_NAME, ID, id);
			writableDatabase.execSQL(update, new Object[]{nickname});
		}
	}

	public static void updateRouterNameAndPassword(MogubaoDb db, String mac, String userName, String password){
		SQLiteDatabase writableDatabase = db.getWritableDatabase();
		// ROUTER_STATE is concatenated before formatting, which leaves four %s for String.format.
		// Every row whose mac_2g or mac_5g equals mac gets the new credentials and state 1 in this
		// one statement.
		String updateDataSql = "update %s set %s = ?, %s = ?, " + ROUTER_STATE + " = 1 where %s = ? or %s = ?;";
		updateDataSql = String.format(updateDataSql, TABLE_NAME, USERNAME, PASSWORD, MAC_2G, MAC_5G);
		writableDatabase.execSQL(updateDataSql, new Object[]{userName, password, mac, mac});
	}

	public static void updateState(MogubaoDb db, String mac, int state){
		SQLiteDatabase writableDatabase = db.getWritableDatabase();
		// state is formatted in with %d; only the two MAC placeholders are bound.
		String updateDataSql = "update %s set %s = %d where %s = ? or %s = ?;";
		updateDataSql = String.format(updateDataSql, TABLE_NAME, ROUTER_STATE, state, MAC_2G, MAC_5G);
		writableDatabase.execSQL(updateDataSql, new Object[]{mac, mac});
	}

	public static void updateVersion(MogubaoDb db, String mac, String version){
		SQLiteDatabase writableDatabase = db.getWritableDatabase();
		String updateDataSql = "update %s set %s = ? where %s = ? or %s = ?;";
		updateDataSql = String.format(updateDataSql, TABLE_NAME, ROUTER_VERSION, MAC_2G, MAC_5G);
		writableDatabase.execSQL(updateDataSql, new Object[]{version, mac, mac});
	}

	public static void updateSsid(MogubaoDb db, String mac, String ssid){
		SQLiteDatabase writableDatabase = db.getWritableDatabase();
		String updateDataSql = "update %s set %s = ? where %s = ? or %s = ?;";
		updateDataSql = String.format(updateDataSql, TABLE_NAME, SSID, MAC_2G, MAC_5G);
		writableDatabase.execSQL(updateDataSql, new Object[]{ssid, mac, mac});
	}

	public static void updateGateway(MogubaoDb db, String mac, String gateway){
		SQLiteDatabase writableDatabase = db.getWritableDatabase();
		String updateDataSql = "update %s set %s = ? where %s = ? or %s = ?;";
		// The gateway value is stored in the router_ip column.
		updateDataSql = String.format(updateDataSql, TABLE_NAME, ROUTER_IP, MAC_2G, MAC_5G);
		writableDatabase.execSQL(updateDataSql, new Object[]{gateway, mac, mac});
	}

	public static void update2gMac(MogubaoDb db, String mac, String mac2g){
		SQLiteDatabase writableDatabase = db.getWritableDatabase();
		String updateDataSql = "update %s set %s = ? where %s = ? or %s = ?;";
		// Rows are found by the old mac in either column, and mac2g overwrites mac_2g. Once this
		// runs, later lookups must use mac2g or the unchanged 5G MAC.
		updateDataSql = String.format(updateDataSql, TABLE_NAME, MAC_2G, MAC_2G, MAC_5G);
		writableDatabase.execSQL(updateDataSql, new Object[]{mac2g, mac, mac});
	}

	public static void update5gMac(MogubaoDb db, String mac, String mac5g){
		SQLiteDatabase writableDatabase = db.getWritableDatabase();
		String updateDataSql = "update %s set %s = ? where %s = ? or %s = ?;";
		// Same pattern as update2gMac, except that the 5G column receives the new value.
		updateDataSql = String.format(updateDataSql, TABLE_NAME, MAC_5G, MAC_2G, MAC_5G);
		writableDatabase.execSQL(updateDataSql, new Object[]{mac5g, mac, mac});
	}

	public static void updateChannel(MogubaoDb db, String mac2g, String mac5g, String channel){
		SQLiteDatabase writableDatabase = db.getWritableDatabase();
		String updateDataSql = "update %s set %s = ? where %s = ? or %s = ?;";
		updateDataSql = String.format(updateDataSql, TABLE_NAME, ROUTER_CHANNEL, MAC_2G, MAC_5G);
		// Unlike the other updates, two different MACs are bound. A row matches if its mac_2g
		// equals mac2g or its mac_5g equals mac5g.
		writableDatabase.execSQL(updateDataSql, new Object[]{channel, mac2g, mac5g});
	}

	public static void resetState(MogubaoDb db){
		SQLiteDatabase writableDatabase = db.getWritableDatabase();
		String updateDataSql = "update %s set %s = %d where %s = %d;";
		// Formats to "state = 0 where state = 1". Rows holding any other state value are left
		// unchanged.
		updateDataSql = String.format(updateDataSql, TABLE_NAME, ROUTER_STATE, 0, ROUTER_STATE, 1);
		writableDatabase.execSQL(updateDataSql);
	}

	public static void deleteById(MogubaoDb db, int id){
		SQLiteDatabase writableDatabase = db.getWritableDatabase();
		String deleteSql = "delete from %s where %s = %d;";
		// Deleting an id that does not exist changes nothing and raises no error.
		deleteSql = String.format(deleteSql, TABLE_NAME, ID, id);
		writableDatabase.execSQL(deleteSql);
	}
	
	public static long insert(MogubaoDb db, RouterInfo routerInfo){
		// Stays 0 when insert is skipped. Otherwise it holds SQLiteDatabase.insert's row id, which
		// is -1 on failure.
		long result = 0;
		//如果本地数据库无相关联记录
		if (fetchDataCountByMac(db, routerInfo.getMac2g()) == 0 && fetchDataCountByMac(db, routerInfo.getMac5g()) == 0) {
			SQLiteDatabase sd = db.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(ROUTER_IP, routerInfo.getRouterIp());
			values.put(MAC_2G, routerInfo.getMac2g());
			values.put(MAC_5G, routerInfo.getMac5g());
			values.put(SSID, routerInfo.getSsid());
			values.put(ROUTER_VERSION, routerInfo.getRouterVersion());
			values.put(ROUTER_TYPE, routerInfo.getRouterType());
			values.put(ROUTER_STATE, routerInfo.getState());
			values.put(ROUTER_CHANNEL, routerInfo.getChannel());
			result = sd.insert(TABLE_NAME, null, values);
			// Logged after every insert attempt, including one that returned -1.
			LogUtil.debug(TAG, "data insert success");
		}
		return result;
	}
	
	//获得路由器列表
	public static List<RouterInfo> getOnlineRouterList(MogubaoDb db) {
		List<RouterInfo> routerList = new ArrayList<>();
		Cursor cursor = null;
		try {
			//将字符转换为拼音类用于实现排序
			CharacterParser characterParser = CharacterParser.getInstance();
			SQLiteDatabase readableDatabase = db.getReadableDatabase();
			// The router type is quoted as a string literal and the state is formatted as 1.
			String query = "select * from %s where %s = '%s' and %s = %d;";
			query = String.format(query, TABLE_NAME, ROUTER_TYPE, RouterType.TYPE_MATRIX.toString(), ROUTER_STATE, 1);
			LogUtil.debug(TAG, "get router list sql:" + query);
			cursor = readableDatabase.rawQuery(query, null);
			while (cursor.moveToNext()) {
				RouterInfo routerInfo = new RouterInfo();
				routerInfo.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				routerInfo.setRouterIp(cursor.getString(cursor.getColumnIndex(ROUTER_IP)));
				routerInfo.setSsid(cursor.getString(cursor.getColumnIndex(SSID)));
				routerInfo.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
				routerInfo.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
				routerInfo.setNickname(cursor.getString(cursor.getColumnIndex(NICK_NAME)));
				routerInfo.setRouterType(cursor.getString(cursor.getColumnIndex(ROUTER_TYPE)));
				routerInfo.setMac2g(cursor.getString(cursor.getColumnIndex(MAC_2G)));
				routerInfo.setMac5g(cursor.getString(cursor.getColumnIndex(MAC_5G)));
				routerInfo.setChannel(cursor.getString(cursor.getColumnIndex(ROUTER_CHANNEL)));
				routerInfo.setRouterVersion(cursor.getString(cursor.getColumnIndex(ROUTER_VERSION)));
				routerInfo.setRouterLogo(cursor.getString(cursor.getColumnIndex(ROUTER_LOGO)));
				routerInfo.setState(cursor.getInt(cursor.getColumnIndex(ROUTER_STATE)));
				// The sort letter comes from the nickname, or from the SSID when the nickname is
				// empty, converted by CharacterParser.getSelling. For example, if getSelling
				// returns "home", sortString is "H"; a leading digit gives "#". A row with an
				// empty SSID gets "#" even if it has a nickname.
				if (!TextUtils.isEmpty(routerInfo.getSsid())) {
					String pinyin = characterParser.getSelling(TextUtils.isEmpty(routerInfo.getNickname()) ?
							routerInfo.getSsid() : routerInfo.getNickname());
					// If getSelling returns an empty string, substring throws. The outer catch
					// then ends the loop, so rows after this one are dropped.
					String sortString = pinyin.substring(0, 1).toUpperCase();

					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						routerInfo.setSortLetters(sortString.toUpperCase());
					} else {
						routerInfo.setSortLetters("#");
					}
				} else {
					routerInfo.setSortLetters("#");
				}
				// Rows without both a username and a password are skipped. A router that was
				// inserted but never given credentials therefore appears in neither list.
				if (!TextUtils.isEmpty(routerInfo.getUsername()) && !TextUtils.isEmpty(routerInfo.getPassword())) {
					routerList.add(routerInfo);
				}
			}
		} catch (Exception e) {
			// On an exception, the rows collected so far are returned rather than an empty list.
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return routerList;
	}

	//获得路由器列表
	public static List<RouterInfo> getOfflineRouterList(MogubaoDb db) {
		List<RouterInfo> routerList = new ArrayList<>();
		//将字符转换为拼音类用于实现排序
		CharacterParser characterParser = CharacterParser.getInstance();
		Cursor cursor = null;
		try {
			SQLiteDatabase readableDatabase = db.getReadableDatabase();
			String query = "select * from %s where %s = '%s' and %s = %d;";
			// State 0 covers rows inserted with state 0 and rows reset by resetState.
			query = String.format(query, TABLE_NAME, ROUTER_TYPE, RouterType.TYPE_MATRIX.toString(), ROUTER_STATE, 0);
			LogUtil.debug(TAG, "get router list sql:" + query);
			cursor = readableDatabase.rawQuery(query, null);
			while (cursor.moveToNext()) {
				RouterInfo routerInfo = new RouterInfo();
				routerInfo.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				routerInfo.setRouterIp(cursor.getString(cursor.getColumnIndex(ROUTER_IP)));
				routerInfo.setSsid(cursor.getString(cursor.getColumnIndex(SSID)));
				routerInfo.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
				routerInfo.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
				routerInfo.setNickname(cursor.getString(cursor.getColumnIndex(NICK_NAME)));
				routerInfo.setRouterType(cursor.getString(cursor.getColumnIndex(ROUTER_TYPE)));
				routerInfo.setMac2g(cursor.getString(cursor.getColumnIndex(MAC_2G)));
				routerInfo.setMac5g(cursor.getString(cursor.getColumnIndex(MAC_5G)));
				routerInfo.setChannel(cursor.getString(cursor.getColumnIndex(ROUTER_CHANNEL)));
				routerInfo.setRouterVersion(cursor.getString(cursor.getColumnIndex(ROUTER_VERSION)));
				routerInfo.setRouterLogo(cursor.getString(cursor.getColumnIndex(ROUTER_LOGO)));
				routerInfo.setState(cursor.getInt(cursor.getColumnIndex(ROUTER_STATE)));
				if (!TextUtils.isEmpty(routerInfo.getSsid())) {
					String pinyin = characterParser.getSelling(TextUtils.isEmpty(routerInfo.getNickname()) ?
							routerInfo.getSsid() : routerInfo.getNickname());
					String sortString = pinyin.substring(0, 1).toUpperCase();

					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						routerInfo.setSortLetters(sortString.toUpperCase());
					} else {
						routerInfo.setSortLetters("#");
					}
				} else {
					routerInfo.setSortLetters("#");
				}
				if (!TextUtils.isEmpty(routerInfo.getUsername()) && !TextUtils.isEmpty(routerInfo.getPassword())) {
					routerList.add(routerInfo);
				}
			}
		} catch (Exception e) {
			// As in the online list, a failure partway through returns the partial list.
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return routerList;
	}

	public static String addChannelField(){
		// Only builds the statement; the caller must run it. SQLite rejects ADD COLUMN when the
		// column already exists, as it does in tables made by the current createTable.
		String addChannelField = String.format("alter table %s add column %s varchar(255);", TABLE_NAME, ROUTER_CHANNEL);
		return addChannelField;
	}
}
