/*
 * Keeps the local SQLite table "gateway" in step with the gateways the library knows about. Rows
 * are keyed by uid, and delete methods also clear rows with that uid from device, timing, version
 * and other tables. Each method gets a write or read database from the DBHelper, does its work and
 * releases it before returning, either directly or through DBHelper.close. All database work runs
 * inside synchronized("lock"); string literals are interned, so every block in the process that
 * synchronizes on that literal shares this monitor and these calls run one at a time. newFlag is 1
 * on rows inserted by the upsert methods and initData until updNewFlag or updAllNewFlags changes
 * it, and delNewGateway removes such rows. rfid values come from Tools.obtainRfid and are checked
 * against existing rows.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.bo.UidName;
import com.zenlavex.lib.wiwo.data.DBHelper;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances hold no row data of their own: each call reads or writes the database and builds fresh
 * objects, so a returned Gateway does not follow later changes to its row.
 */
public class GatewayDao {
	private final String TAG = "GatewayDao";
	/**
	 * Supplies the database handles; every method closes the handle it obtained, so a new handle
	 * is requested on each call.
	 */
	private DBHelper helper;

	/**
	 * Only fetches the helper; no database is opened until a method runs.
	 */
	public GatewayDao(Context context) {
		helper = DBHelper.GetInstance(context);
	}

	/**
	 * 根据uid,添加网关对象
	 * 
	 * @param gateway
	 *            网关对象
	 * @return 0 更新成功 1 更新失败
	 */
	public int insGateway(Gateway gateway) {
		// Copies every column of the argument into one new row. udpIp is trimmed, so getUdpIp()
		// must not be null; a NullPointerException there is caught below and the method returns 1.
		synchronized ("lock") {
			LibLog.d(TAG, "insGateway()-gateway=" + gateway);
			SQLiteDatabase db = null;
			int id = 1 ;
			try {
				db = helper.getWriteDb();
				ContentValues cv = new ContentValues();
				cv.put("gatewayIndex", gateway.getGatewayIndex());
				cv.put("versionID", gateway.getVersionID());
				cv.put("uid", gateway.getUid());
				cv.put("localPassword", gateway.getLocalPassword());
				cv.put("remotePassword", gateway.getRemotePassword());
				cv.put("name", gateway.getName());
				cv.put("operateType", gateway.getOperateType());
				cv.put("hardwVersion", gateway.getHardwVersion());
				cv.put("firmwareVersion", gateway.getFirmwareVersion());
				cv.put("CC3000FirmwareVersion",
						gateway.getCC3000FirmwareVersion());
				cv.put("staticServerPort", gateway.getStaticServerPort());
				cv.put("staticServerIP", gateway.getStaticServerIP());
				cv.put("domainServerPort", gateway.getDomainServerPort());
				cv.put("domainName", gateway.getDomainName());
				cv.put("localStaticIP", gateway.getLocalStaticIP());
				cv.put("localGateway", gateway.getLocalGateway());
				cv.put("localNetMask", gateway.getLocalNetMask());
				cv.put("DST", gateway.getDST());
				cv.put("discoverMode", gateway.getDiscoverMode());
				cv.put("timeZoneSet", gateway.getTimeZoneSet());
				cv.put("timeZone", gateway.getTimeZone());
				cv.put("countdownType", gateway.getCountdownType());
				cv.put("command", gateway.getCommand());
				cv.put("second", gateway.getSecond());
				cv.put("model", gateway.getModel());
				cv.put("udpIp", gateway.getUdpIp().trim());
				cv.put("udpPort", gateway.getUdpPort());
				cv.put("time", gateway.getTime());
				cv.put("status", gateway.getStatus());
				cv.put("newFlag", gateway.getNewFlag());
				cv.put("rfid", gateway.getRfid());
				long insertGateway = db.insert(
						"gateway", null, cv);
				// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails
				// instead of throwing. For example, a returned id of 7 gives result 0 and -1 gives
				// result 1.
				if ((int) insertGateway < 0) {
					id = 1;
					LibLog.e(TAG, "添加失败");
				} else {
					id = 0;
					LibLog.i(TAG, "添加成功");
				}
			} catch (Exception e) {
				// Any exception leaves id at its initial 1, so the caller sees only the failure
				// code and the details go to the stack trace.
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return id;
		}
	}

	/**
	 * 批量添加网关对象
	 * 
	 * @param gateways
	 *            网关对象列表
	 */
	public int insGateways(List<Gateway> gateways) {
		// Inserts the whole list in one transaction. A single ContentValues is reused because
		// every pass puts the same keys and so overwrites all of the previous gateway's values.
		synchronized ("lock") {
			LibLog.d(TAG, "insGateways()");
			SQLiteDatabase db = null;
			int id = 1 ;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				for (Gateway gateway : gateways) {
					cv.put("gatewayIndex", gateway.getGatewayIndex());
					cv.put("versionID", gateway.getVersionID());
					cv.put("uid", gateway.getUid());
					cv.put("localPassword", gateway.getLocalPassword());
					cv.put("remotePassword", gateway.getRemotePassword());
					cv.put("name", gateway.getName());
					cv.put("operateType", gateway.getOperateType());
					cv.put("hardwVersion", gateway.getHardwVersion());
					cv.put("firmwareVersion", gateway.getFirmwareVersion());
					cv.put("CC3000FirmwareVersion",
							gateway.getCC3000FirmwareVersion());
					cv.put("staticServerPort", gateway.getStaticServerPort());
					cv.put("staticServerIP", gateway.getStaticServerIP());
					cv.put("domainServerPort", gateway.getDomainServerPort());
					cv.put("domainName", gateway.getDomainName());
					cv.put("localStaticIP", gateway.getLocalStaticIP());
					cv.put("localGateway", gateway.getLocalGateway());
					cv.put("localNetMask", gateway.getLocalNetMask());
					cv.put("DST", gateway.getDST());
					cv.put("discoverMode", gateway.getDiscoverMode());
					cv.put("timeZoneSet", gateway.getTimeZoneSet());
					cv.put("timeZone", gateway.getTimeZone());
					cv.put("countdownType", gateway.getCountdownType());
					cv.put("command", gateway.getCommand());
					cv.put("second", gateway.getSecond());
					cv.put("model", gateway.getModel());
					cv.put("udpIp", gateway.getUdpIp().trim());
					cv.put("udpPort", gateway.getUdpPort());
					cv.put("time", gateway.getTime());
					cv.put("status", gateway.getStatus());
					cv.put("newFlag", gateway.getNewFlag());
					cv.put("rfid", gateway.getRfid());
					// Unlike insGateway, the result is not checked here. A row whose insert
					// returns -1 is skipped, and the rest of the batch still commits with result
					// 0.
					db.insert("gateway", null, cv);
				}
				// Reaching this point means the loop finished without throwing, so the transaction
				// is marked successful. If anything threw, endTransaction in finally rolls back
				// every row of the batch and 1 is returned; an empty list commits nothing and
				// returns 0.
				if (db != null) {
					db.setTransactionSuccessful();
					id = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
			return id;
		}
	}

	/**
	 * 根据uid,更新网关对象
	 * 
	 * @param gateway
	 *            网关对象
	 * @return 0 更新成功 1 更新失败
	 */
	public int updGateway(Gateway gateway) {
		// Updates a row by uid, but takes only the configuration fields from the argument. model,
		// udpIp, udpPort, time, status, newFlag and rfid are read from the existing row and
		// written back unchanged, so values set by the upsert overloads survive this call.
		synchronized ("lock") {
			LibLog.d(TAG, "updGateway()-gateway=" + gateway);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int id = 1 ;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				cursor = db.rawQuery("select * from gateway where uid = ?",
						new String[] { String.valueOf(gateway.getUid()) });
				// When no row has this uid, nothing is written and 1 is returned; this method
				// never inserts.
				if (cursor.moveToFirst()) {
					String udpIp = cursor.getString(cursor.getColumnIndex("udpIp")); 
					int udpPort = cursor.getInt(cursor.getColumnIndex("udpPort"));
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					long time = cursor.getLong(cursor.getColumnIndex("time"));
					long newFlag = cursor.getLong(cursor.getColumnIndex("newFlag"));
					String model = cursor.getString(cursor.getColumnIndex("model")); 
					int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
					ContentValues cv = new ContentValues();
					cv.put("gatewayIndex", gateway.getGatewayIndex());
					cv.put("versionID", gateway.getVersionID());
					cv.put("uid", gateway.getUid());
					cv.put("localPassword", gateway.getLocalPassword());
					cv.put("remotePassword", gateway.getRemotePassword());
					cv.put("name", gateway.getName());
					cv.put("operateType", gateway.getOperateType());
					cv.put("hardwVersion", gateway.getHardwVersion());
					cv.put("firmwareVersion", gateway.getFirmwareVersion());
					cv.put("CC3000FirmwareVersion",
							gateway.getCC3000FirmwareVersion());
					cv.put("staticServerPort", gateway.getStaticServerPort());
					cv.put("staticServerIP", gateway.getStaticServerIP());
					cv.put("domainServerPort", gateway.getDomainServerPort());
					cv.put("domainName", gateway.getDomainName());
					cv.put("localStaticIP", gateway.getLocalStaticIP());
					cv.put("localGateway", gateway.getLocalGateway());
					cv.put("localNetMask", gateway.getLocalNetMask());
					cv.put("DST", gateway.getDST());
					cv.put("discoverMode", gateway.getDiscoverMode());
					cv.put("timeZoneSet", gateway.getTimeZoneSet());
					cv.put("timeZone", gateway.getTimeZone());
					cv.put("countdownType", gateway.getCountdownType());
					cv.put("command", gateway.getCommand());
					cv.put("second", gateway.getSecond());
					cv.put("model", model);
					// The stored udpIp is trimmed, so a row whose udpIp column is NULL throws
					// here; the exception is caught and the method returns 1.
					cv.put("udpIp", udpIp.trim());
					cv.put("udpPort", udpPort);
					cv.put("time", time);
					cv.put("status", status);
					cv.put("newFlag", newFlag);
					cv.put("rfid", rfid);
					LibLog.d(TAG, "udpIp="+udpIp+",udpPort="+udpPort+",status="+status);
					String where = "uid=?";
					String[] value = { gateway.getUid() };
					int update = db.update("gateway", cv,
							where, value);
					// update returns the number of rows changed; zero changed rows gives result 1
					// and any positive count gives 0.
					if (update <= 0) {
						id = 1;
						LibLog.e(TAG, "更新插座失败");
						
					} else {
						id = 0;
						LibLog.i(TAG, "更新插座[" + gateway.getUid() + "]-[" + gateway.getName() + "]成功");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				// The transaction is marked successful in finally on every path, including after
				// an exception, so statements that ran before a failure are committed.
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
			return id;
		}

	}

	/**
	 * 根据uid,更新网关对象中的密码、机型等，不存在时添加
	 * 
	 * @return 已存在时返回其newFlag，新添加时返回分配的rfid
	 */
	public int updGateway(String uid, String localPassword, String model,
			long time, int status, String ip, int port) {
		// Upsert by uid. An existing row gets new localPassword, model, time, status, udpIp and
		// udpPort and keeps its other columns. A missing uid gets a new row with newFlag 1 and a
		// fresh rfid. The return value therefore means two different things: the existing row's
		// newFlag, or the newly assigned rfid.
		synchronized ("lock") {
			LibLog.d(TAG, "updGateway()-uid=" + uid
					+ ",model=" + model+",time=" + time+",status=" + status+",ip=" + ip+",port=" + port);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int newFlag = 0;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				cursor = db.rawQuery("select * from gateway where uid = ?",
						new String[] { String.valueOf(uid) });
				
				if (cursor.moveToFirst()) {
					LibLog.e(TAG, "updGateway()-更新网关对象uid[" + uid + "]");
					newFlag = cursor.getInt(cursor.getColumnIndex("newFlag"));
					// newFlag is written back with the value just read, so this statement leaves
					// it unchanged. time, status and port are joined into the SQL as numbers,
					// while localPassword, model, ip and uid go through bind arguments.
					String sql = "update gateway set localPassword = ? ,"
							+"model = ? ," +
							"time =  " + time + " ," + "status =  "+status+" ,udpIp = ? ," +
							"udpPort = " + port + " ," +
							"newFlag = " + newFlag + " " +
							"where uid = ?";
					db.execSQL(sql, new Object[] { localPassword, model, ip, uid });
					LibLog.i(TAG, "updGateway()-更新插座-uid=" + uid+",newFlag="+newFlag);
					
				} else {
					LibLog.e(TAG,"updGateway()-添加网关对象uid[" + uid + "]");
					ContentValues cv = new ContentValues();
					cv.put("uid", uid);
					cv.put("localPassword", localPassword);
					cv.put("model", model);
					// ip is trimmed, so it must not be null. A NullPointerException is not a
					// SQLException, so it leaves this method, and the transaction ends without
					// being marked successful.
					cv.put("udpIp", ip.trim());
					cv.put("udpPort", port);
					cv.put("time", time);
					cv.put("status", status);
					cv.put("newFlag", 1);
					// 随机分配一个未被占用的rfid
					for (int j=0;j<100;j++) {
						// Up to 100 candidates are tried, and the first one that no gateway row
						// holds is accepted. If all 100 are taken, the loop ends with the last
						// candidate, and that value is inserted.
						newFlag = Tools.obtainRfid();
						Cursor rfidCursor = db.rawQuery("select * from gateway " +
								" where rfid = " + newFlag, null);
						if (rfidCursor.moveToFirst()) {
							rfidCursor.close();
							LibLog.w(TAG, "updGateway()-uid[" + uid + "]" +
									"已经存在rfid["+newFlag+"]，重新分配");
						} else {
							LibLog.i(TAG, "updGateway()-uid["+uid+"]不存在rfid["+newFlag+"]，分配成功");
							rfidCursor.close();
							break;
						}
					}
					// From here on newFlag holds the rfid; it is stored in the new row and also
					// returned to the caller.
					cv.put("rfid", newFlag);
					db.insert(
							"gateway", null, cv);
				}
				// Reached only when no SQLException was thrown. Otherwise endTransaction in
				// finally rolls back the update or insert, and the method returns whatever newFlag
				// held at that moment.
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
				DBHelper.close(db, cursor);
			}
			return newFlag;
		}
	}
	
	/**
	 * 批量更新网关对象，不存在时添加
	 * 
	 * @param gateways
	 *            网关对象列表
	 * @return 最后处理的网关的newFlag或新分配的rfid，数据库不可用时返回-1
	 */
	public int updGateways(List<Gateway> gateways) {
	    // A null or empty list returns 0 without taking the lock or touching the database.
	    if (gateways == null || gateways.size() ==0) {
	        return 0;
	    } 
		synchronized ("lock") {
			LibLog.d(TAG, "updGateway()-gateways=" + gateways);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int newFlag = 0;
			try {
				db = helper.getWriteDb();
				// When the helper returns no write database, one retry is made after 200 ms. A
				// second null, or an interrupt during the wait, returns -1 with nothing written.
				if (db == null) {
				    try {
                        Thread.sleep(200);
                        db = helper.getWriteDb();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return -1;
                    }
				    if (db == null) {
	                    return -1;
	                }
                } 
				// All gateways are applied in a single transaction, so a SQLException anywhere
				// rolls back the whole batch.
				db.beginTransaction();
				for (Gateway gateway : gateways) {
				    // Null entries are skipped rather than failing the batch.
				    if (gateway == null) {
				        continue;
				    }
				    String uid = gateway.getUid();
				    String localPassword = gateway.getLocalPassword(); 
				    String model = gateway.getModel();
				    int status = gateway.getStatus();
				    long time = gateway.getTime(); 
				    String ip = gateway.getUdpIp();
				    int port = gateway.getUdpPort();
        				// Same per-gateway upsert as updGateway(uid, ...): update with the stored
        				// newFlag when the uid exists, otherwise insert with newFlag 1 and a
        				// checked rfid. newFlag is overwritten on each pass, so the method returns
        				// the value for the last non-null gateway. For example, an existing
        				// gateway with newFlag 0 followed by a new one given rfid 57 returns 57.
        				cursor = db.rawQuery("select * from gateway where uid = ?",
        						new String[] { String.valueOf(uid) });
        				
        				if (cursor.moveToFirst()) {
        					LibLog.e(TAG, "updGateway()-更新网关对象uid[" + uid + "]");
        					newFlag = cursor.getInt(cursor.getColumnIndex("newFlag"));
        					String sql = "update gateway set localPassword = ? ,"
        							+"model = ? ," +
        							"time =  " + time + " ," + "status =  "+status+" ,udpIp = ? ," +
        							"udpPort = " + port + " ," +
        							"newFlag = " + newFlag + " " +
        							"where uid = ?";
        					db.execSQL(sql, new Object[] { localPassword, model, ip, uid });
        					LibLog.i(TAG, "updGateway()-更新插座-uid=" + uid+",newFlag="+newFlag);
        					
        				} else {
        					LibLog.e(TAG,"updGateway()-添加网关对象uid[" + uid + "]");
        					ContentValues cv = new ContentValues();
        					cv.put("uid", uid);
        					cv.put("localPassword", localPassword);
        					cv.put("model", model);
        					// For a new uid, getUdpIp() must not be null. A NullPointerException
        					// is not caught here, so it leaves the method and the batch stays
        					// uncommitted.
        					cv.put("udpIp", ip.trim());
        					cv.put("udpPort", port);
        					cv.put("time", time);
        					cv.put("status", status);
        					cv.put("newFlag", 1);
        					// 随机分配一个未被占用的rfid
        					for (int j=0;j<100;j++) {
        						// At most 100 draws, and the first one held by no row's rfid wins.
        						// Rows inserted earlier in this batch count in the check because
        						// the query runs inside the same transaction.
        						newFlag = Tools.obtainRfid();
        						Cursor rfidCursor = db.rawQuery("select * from gateway " +
        								" where rfid = " + newFlag, null);
        						if (rfidCursor.moveToFirst()) {
        							rfidCursor.close();
        							LibLog.w(TAG, "updGateway()-uid[" + uid + "]" +
        									"已经存在rfid["+newFlag+"]，重新分配");
        						} else {
        							LibLog.i(TAG, "updGateway()-uid["+uid+"]不存在rfid["+newFlag+"]，分配成功");
        							rfidCursor.close();
        							break;
        						}
        					}
        					cv.put("rfid", newFlag);
        					db.insert(
        							"gateway", null, cv);
        				}
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
				DBHelper.close(db, cursor);
			}
			return newFlag;
		}
	}

	/**
	 * 根据uid,更新插座对象中的密码、机型等
	 * 
	 * @param uid
	 *            uid
	 * @param localPassword
	 *            密码
	 * @param model
	 *            机型
	 * @param time
	 *            时间
	 */
	public void updGateway(String uid, String localPassword, String model,
			long time) {
		// Plain update with no existence check: for an unknown uid, execSQL changes nothing and no
		// error is reported. Only localPassword, model and time change; status, ip and flags keep
		// their stored values.
		synchronized ("lock") {
			LibLog.d(TAG, "updGateway()-uid=" + uid
					+ ",model=" + model+",time=" + time);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set localPassword = ? ,"
						+"model = ? ," +
						"time =  " + time + " " + 
						"where uid = ?";
				db.execSQL(sql, new Object[] { localPassword, model, uid });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
		}

	}

	/**
	 * 更新插座名称-云端
	 * @param uid
	 * @param name
	 */
	public void updGatewayName(String uid, String name) {
		// Changes only the name column for the uid, and a missing uid makes it a no-op. Name and
		// uid are bind arguments, so quotes in a name need no escaping.
		synchronized ("lock") {
			LibLog.d(TAG, "updGatewayName()-uid=" + uid + ",name="	+ name);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set name = ? where uid = ?";
				db.execSQL(sql, new Object[] { name, uid });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
		}
	}
	
	/**
	 * 根据uid锁定更新discover
	 */
	public int updLock(String uid, int lock) {
		// Writes the lock value into discoverMode, which queryDiscoverModeByUid reads back.
		// Returns 0 when a row with the uid exists and was updated, and 1 when there is no such
		// row or a SQLException occurs.
		synchronized ("lock") {
		LibLog.d(TAG, "updLock()-uid=" + uid + ",lockStatus=" + lock);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int result = 1;
		try {
			db = helper.getWriteDb();
			db.beginTransaction();
			cursor = db.rawQuery("select * from gateway where uid = ?",
					new String[] { String.valueOf(uid) });
			// The select decides only the return code; for an unknown uid the update would change
			// nothing anyway.
			if (cursor.getCount() > 0) {
				String sql = "update gateway set discoverMode = " + lock + 
						" where uid = ?";
				db.execSQL(sql, new Object[] { uid });
				result = 0;
			} else {
				result = 1;
			}
		} catch (SQLException e) {
			result = 1;
			e.printStackTrace();
		} finally {
			// The transaction is marked successful on every path, including after a caught
			// SQLException.
			db.setTransactionSuccessful();
			db.endTransaction();
			DBHelper.close(db, cursor);
		}
		return result;
		}
	}
	
	/**
	 * 根据uid更新插座密码-云端
	 */
	public int updPassword(String uid, String remotePassword) {
		// Same existence-check pattern as updLock, but with no transaction. Returns 0 after
		// storing remotePassword for an existing uid, and 1 when the uid is unknown or the update
		// throws; queryRemotePassword reads the value back.
		synchronized ("lock") {
			LibLog.d(TAG, "updPassword()-uid=" + uid);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int id = 1 ;
			try {
				db = helper.getWriteDb();
				cursor = db.rawQuery("select * from gateway where uid = ?",
						new String[] { String.valueOf(uid) });
				if (cursor.getCount() > 0) {
					String sql = "update gateway set remotePassword = ?"
							+ " where uid = ?";
					db.execSQL(sql, new Object[] { remotePassword, uid });
					id = 0;
				} else {
					id = 1;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return id;
		}
	}
	
	/**
	 * 根据uid更新插座状态
	 * @param gatewayUid 插座uid
	 * @param status 状态
	 * @return
	 */
	public int updStatus(String gatewayUid, int status) {
		// Sets the gateway status and copies the same number into device.value for the uid, both
		// in one transaction, so the two tables change together or not at all. Returns -1 when
		// there is no write database, 0 after both statements run, and 1 after a SQLException,
		// which is rolled back.
		synchronized ("lock") {
			LibLog.d(TAG, "updStatus()-uid=" + gatewayUid + ",status=" + status);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int id = 1 ;
			try {
				db = helper.getWriteDb();
				// The return inside try still runs finally, which does nothing because db is null.
				if (db == null) {
        				return -1;
        			}
				db.beginTransaction();
				String sql = "update gateway set status = " + status + " where uid = ?";
				db.execSQL(sql, new Object[] { gatewayUid });
				sql = "update device set value = " + status + " where uid = ?";
				db.execSQL(sql, new Object[] { gatewayUid });
				id = 0;
				if (db != null) {
                    db.setTransactionSuccessful();
                }
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
			return id;
		}
		
	}
	
	/**
	 * 根据uid更新倒计时信息
	 * @param gatewayUid 插座uid
	 * @param countdownType type
	 * @param command status
	 * @param second
	 * @return
	 */
	public int updCountdown(String gatewayUid, int countdownType, int command, int second) {
		// Stores countdownType, command and second in one statement, so the three values are
		// written together. There is no existence check, so an unknown uid still returns 0; -1
		// means no write database.
		synchronized ("lock") {
			LibLog.d(TAG, "updCountdown()-uid=" + gatewayUid + ",countdownType=" + countdownType+",command="+command+",second="+second);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int id = 1 ;
			try {
				db = helper.getWriteDb();
				if (db == null) {
        				return -1;
        			}
				String sql = "update gateway set countdownType = " + countdownType
						+ ", command = " + command +
						", second = " + second +
						" where uid = ?";
				db.execSQL(sql, new Object[] { gatewayUid });
				id = 0;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return id;
		}
	}

	/**
	 * 更新离线以及删除设备状态
	 * @param uids_list 不在网络中的uidlist
	 */
	public void updOffLine(List<String> uids_list, int status) {
		// For each listed uid, writes status into gateway.status and device.value, the same pair
		// of updates as updStatus, inside one transaction. The transaction is marked successful in
		// finally, so updates made before a SQLException stay committed. A null list throws a
		// NullPointerException that this method does not catch.
		synchronized ("lock") {
			LibLog.d(TAG, "updOffLine()-uids_list=" + uids_list+",status="+status);
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				for (String gatewayUid : uids_list) {
					String sql = "update gateway set status = " + status
							+ " where uid = ?";
					db.execSQL(sql, new Object[] { gatewayUid });
					sql = "update device set value = " + status + " where uid = ?";
					db.execSQL(sql, new Object[] { gatewayUid });
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}

	/**
	 * 批量更新插座的时区
	 * 
	 * @param tzSockets
	 *            需要更新时区的插座列表
	 * @param tz
	 *            时区
	 */
	public void updTimeZones(List<Gateway> tzSockets, int tz) {
		// Applies one time zone to every listed gateway by uid in a single transaction. Only each
		// Gateway's uid is used, not its own timeZone field, and uids with no row change nothing.
		synchronized ("lock") {
			LibLog.d(TAG, "updTimeZones()-tzSockets=" + tzSockets+",timeZone="+tz);
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				for (Gateway g : tzSockets) {
					String gatewayUid = g.getUid();
					String sql = "update gateway set timeZone = " + tz + " where uid = ?";
					db.execSQL(sql, new Object[] { gatewayUid });
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}

	/**
	 * 根据uid,更新时区
	 * 
	 * @param gatewayUid
	 *            当前插座的uid
	 * @param timeZone
	 *            时区
	 */
	public void updTimeZone(String gatewayUid, int timeZone) {
		// Single-row counterpart of updTimeZones, with no transaction; DST keeps its stored value.
		synchronized ("lock") {
			LibLog.d(TAG, "updTimeZone()-uid=" + gatewayUid + ",timeZone="+timeZone);
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set timeZone = " + timeZone
						+ " where uid = ?";
				db.execSQL(sql, new Object[] { gatewayUid });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * 根据uid,更新时区
	 * 
	 * @param gatewayUid
	 *            当前插座的uid
	 * @param timeZone
	 *            时区
	 * @param dst
	 *            夏令时
	 */
	public void updTimeZoneAndDST(String gatewayUid, int timeZone, int dst) {
		// Writes timeZone and DST in one statement, so both change together for the row; the log
		// line reports only the time zone.
		synchronized ("lock") {
			LibLog.d(TAG, "updTimeZone()-uid=" + gatewayUid + ",timeZone="+timeZone);
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set timeZone = " + timeZone
						+ ", DST = " + dst + " where uid = ?";
				db.execSQL(sql, new Object[] { gatewayUid });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * 更新UTC时间
	 * 
	 * @param gatewayUid
	 *            插座uid
	 * @param time
	 *            UTC时间
	 */
	public void updTime(String gatewayUid, long time) {
		// Overwrites the stored time for one uid. queryTimes prints this column, and the upsert
		// methods and initData also write it.
		synchronized ("lock") {
			LibLog.d(TAG, "updTime()-uid=" + gatewayUid + ",time=" + time);
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set time = " + time + " where uid = ?";
				db.execSQL(sql, new Object[] { gatewayUid });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * 更新所有的status标志
	 * 
	 * @param status
	 *            标志
	 */

	public int updAllStatus(int status) {
		// There is no where clause, so every gateway row gets this status. device.value is left
		// alone, unlike in updStatus and updOffLine. Returns 0 on success and 1 after a
		// SQLException.
		synchronized ("lock") {
			LibLog.d(TAG, "updAllStatus()-status=" + status);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int id = 1 ;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set status = " + status;
				db.execSQL(sql);
				id = 0;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return id;
		}
		
	}

	/**
	 * 根据uid更新页面条目的新增标志
	 * @param gatewayUid 插座uid
	 * @param newFlag 标志
	 * @return
	 */
	public int updNewFlag(String gatewayUid, int newFlag) {
		// Sets newFlag for one existing uid and returns 0; returns 1 when the uid is unknown or
		// the update throws. A value of 1 makes the row a target for delNewGateway.
		synchronized ("lock") {
			LibLog.d(TAG, "updNewFlag()-uid=" + gatewayUid + ",newFlag=" + newFlag);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int id = 1 ;
			try {
				db = helper.getWriteDb();
				cursor = db.rawQuery("select * from gateway where uid = ?",
						new String[] { String.valueOf(gatewayUid) });
				if (cursor.getCount() > 0) {
					String sql = "update gateway set newFlag = " + newFlag
							+ " where uid = ?";
					db.execSQL(sql, new Object[] { gatewayUid });
					id = 0;
				} else {
					id = 1;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return id;
		}
	}
	
	/**
	 * 更新所有的new标志
	 * 
	 */

	public int updAllNewFlags() {
		// Sets newFlag to 0 on every row, so delNewGateway removes nothing until new rows are
		// inserted with newFlag 1. Both catch clauses leave the result at 1.
		synchronized ("lock") {
			LibLog.d(TAG, "updAllNewFlags()");
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int id = 1 ;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set newFlag = 0";
				db.execSQL(sql);
				id = 0;
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
			    e.printStackTrace();
			} finally {
			    DBHelper.close(db, cursor);
			}
			return id;
		}
	}
	
	/**
	 * 根据插座uid，删除插座
	 * @param usi 插座uid
	 * @return
	 */
	public int delGatewayByUid(String usi) {
		// Removes every row with this uid from gateway and seven related tables in one
		// transaction. setTransactionSuccessful is reached only after all eight deletes, so a
		// SQLException in any of them rolls back all of them and 1 is returned. An unknown uid
		// deletes nothing and still returns 0.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			int flag = 1; 
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				String where ="uid = ?";
				String[] wherevalue = {usi};
				db.execSQL("delete from gateway where " + where,
						wherevalue);
				db.execSQL("delete from device where " + where,
						wherevalue);
				db.execSQL("delete from timing where " + where,
						wherevalue);
				db.execSQL("delete from version where " + where,
						wherevalue);
				db.execSQL("delete from scenebind where " + where,
						wherevalue);
                db.execSQL("delete from irLearn where " + where,
						wherevalue);
                db.execSQL("delete from customInfrared where " + where,
						wherevalue);
                db.execSQL("delete from customInfraredAction where " + where,
						wherevalue);
				flag = 0;
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				flag = 1;
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
			return flag;
		}
	}

	/**
	 * 删除插座 - 云端
	 * @param gatewayUids_list 网关uid_list 
	 */
	public void delGateways(List<String> gatewayUids_list) {
		// Deletes each listed uid from gateway, device, timing and version only. Rows for these
		// uids in scenebind, irLearn, customInfrared and customInfraredAction stay, unlike in
		// delGatewayByUid. The log call runs before the lock is taken.
		LibLog.e(TAG, "delGateways()-uids["+gatewayUids_list+"]");
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				for (String gatewayUid : gatewayUids_list) {
					db.execSQL("delete from gateway where uid = ?",
							new Object[] { gatewayUid });
                    db.execSQL("delete from device where uid = ?",
    						new Object[] { gatewayUid });
                    db.execSQL("delete from timing where uid = ?",
    						new Object[] { gatewayUid });
                    db.execSQL("delete from version where uid = ?",
    						new Object[] { gatewayUid });
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				// Marked successful in finally, so deletes done before a SQLException are
				// committed and the rest of the list is skipped.
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}

	/**
	 * 根据新增状态，删除网关
	 */
	public void delNewGateway() {
		// Deletes gateway rows whose newFlag is 1, which are rows inserted by the upserts or
		// initData and not yet cleared. Rows with the same uid in other tables, such as the
		// version rows initData creates, are not touched.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				if (db != null) {
					db.execSQL("delete from gateway where newFlag = ?",
							new Object[]{1});
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * 查询所有的网关对象
	 * 
	 * @return 返回所有的网关对象
	 */
	public List<Gateway> queryAllGateways() {
		// Maps every gateway row to a Gateway in table order. On any exception the rows read so
		// far are returned, so an empty list can mean either no rows or a failure. Reads through
		// the write database.
		synchronized ("lock") {
			List<Gateway> outlets = new ArrayList<Gateway>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getWriteDb();
			cursor = db.rawQuery("select * from gateway", null);
			Gateway gateway = null;
			while (cursor.moveToNext()) {
				gateway = new Gateway();
				gateway.setGatewayIndex(cursor.getInt(cursor
						.getColumnIndex("gatewayIndex")));
				gateway.setVersionID(cursor.getInt(cursor
						.getColumnIndex("versionID")));
				String uid = cursor.getString(cursor
						.getColumnIndex("uid"));
				gateway.setUid(uid);
				gateway.setLocalPassword(cursor.getString(cursor
						.getColumnIndex("localPassword")));
				gateway.setRemotePassword(cursor.getString(cursor
						.getColumnIndex("remotePassword")));
				gateway.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				gateway.setOperateType(cursor.getInt(cursor
						.getColumnIndex("operateType")));
				gateway.setHardwVersion(cursor.getInt(cursor
						.getColumnIndex("hardwVersion")));
				gateway.setFirmwareVersion(cursor.getInt(cursor
						.getColumnIndex("firmwareVersion")));
				gateway.setCC3000FirmwareVersion(cursor.getInt(cursor
						.getColumnIndex("CC3000FirmwareVersion")));
				gateway.setStaticServerPort(cursor.getInt(cursor
						.getColumnIndex("staticServerPort")));
				gateway.setStaticServerIP(cursor.getString(cursor
						.getColumnIndex("staticServerIP")));
				gateway.setDomainServerPort(cursor.getInt(cursor
						.getColumnIndex("domainServerPort")));
				gateway.setDomainName(cursor.getString(cursor
						.getColumnIndex("domainName")));
				gateway.setLocalStaticIP(cursor.getString(cursor
						.getColumnIndex("localStaticIP")));
				gateway.setLocalGateway(cursor.getString(cursor
						.getColumnIndex("localGateway")));
				gateway.setLocalNetMask(cursor.getString(cursor
						.getColumnIndex("localNetMask")));
				gateway.setDST(cursor.getInt(cursor
						.getColumnIndex("DST")));
				gateway.setDiscoverMode(cursor.getInt(cursor
						.getColumnIndex("discoverMode")));
				gateway.setTimeZoneSet(cursor.getInt(cursor
						.getColumnIndex("timeZoneSet")));
				gateway.setTimeZone(cursor.getInt(cursor
						.getColumnIndex("timeZone")));
				gateway.setCountdownType(cursor.getInt(cursor
						.getColumnIndex("countdownType")));
				gateway.setCommand(cursor.getInt(cursor
						.getColumnIndex("command")));
				gateway.setSecond(cursor.getInt(cursor
						.getColumnIndex("second")));
				String model = cursor.getString(cursor
						.getColumnIndex("model"));
				gateway.setModel(model);

				// A NULL or empty udpIp column falls back to WiwoGlobal.ipsMap looked up by uid;
				// when the map has no entry, the Gateway ends up with a null ip.
				String udpIp = cursor.getString(cursor
						.getColumnIndex("udpIp"));
				// 数据库中没有ip时，使用内存中缓存的ip
				if (udpIp == null || udpIp.length() <= 0) {
					try {
						udpIp = WiwoGlobal.ipsMap.get(uid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				gateway.setUdpIp(udpIp);
				// The stored udpPort is not read: every Gateway returned here reports port 10000,
				// the same value initData stores.
				gateway.setUdpPort(10000);
				gateway.setTime(cursor.getLong(cursor
						.getColumnIndex("time")));
				gateway.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
				gateway.setNewFlag(cursor.getInt(cursor
						.getColumnIndex("newFlag")));
				gateway.setRfid(cursor.getInt(cursor
						.getColumnIndex("rfid")));
				outlets.add(gateway);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    DBHelper.close(db, cursor);
		}
		return outlets;
		}
	}

	/**
	 * 根据产品类型查询网关对象
	 * 
	 * @return 返回该产品类型的网关对象
	 */
	public List<Gateway> queryGateways(int product) {
		// Selects rows whose model starts with a prefix chosen from product; the prefix is one of
		// two fixed strings joined into the LIKE pattern. For example, product 255 gives model
		// like 'IRD%', and product 0 or 1 gives 'SOC%'. Row mapping, ip fallback and port 10000
		// match queryAllGateways.
		synchronized ("lock") {
			List<Gateway> outlets = new ArrayList<Gateway>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// 产品类型255查询IRD型号，其余查询SOC型号
		String model = "SOC";
		if (product == 255){
			model="IRD";
		}
		try {
			db = helper.getWriteDb();
			cursor = db.rawQuery("select * from gateway where model like '"+model+"%'", null);
			Gateway gateway = null;
			while (cursor.moveToNext()) {
				gateway = new Gateway();
				gateway.setGatewayIndex(cursor.getInt(cursor
						.getColumnIndex("gatewayIndex")));
				gateway.setVersionID(cursor.getInt(cursor
						.getColumnIndex("versionID")));
				String uid = cursor.getString(cursor
						.getColumnIndex("uid"));
				gateway.setUid(uid);
				gateway.setLocalPassword(cursor.getString(cursor
						.getColumnIndex("localPassword")));
				gateway.setRemotePassword(cursor.getString(cursor
						.getColumnIndex("remotePassword")));
				gateway.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				gateway.setOperateType(cursor.getInt(cursor
						.getColumnIndex("operateType")));
				gateway.setHardwVersion(cursor.getInt(cursor
						.getColumnIndex("hardwVersion")));
				gateway.setFirmwareVersion(cursor.getInt(cursor
						.getColumnIndex("firmwareVersion")));
				gateway.setCC3000FirmwareVersion(cursor.getInt(cursor
						.getColumnIndex("CC3000FirmwareVersion")));
				gateway.setStaticServerPort(cursor.getInt(cursor
						.getColumnIndex("staticServerPort")));
				gateway.setStaticServerIP(cursor.getString(cursor
						.getColumnIndex("staticServerIP")));
				gateway.setDomainServerPort(cursor.getInt(cursor
						.getColumnIndex("domainServerPort")));
				gateway.setDomainName(cursor.getString(cursor
						.getColumnIndex("domainName")));
				gateway.setLocalStaticIP(cursor.getString(cursor
						.getColumnIndex("localStaticIP")));
				gateway.setLocalGateway(cursor.getString(cursor
						.getColumnIndex("localGateway")));
				gateway.setLocalNetMask(cursor.getString(cursor
						.getColumnIndex("localNetMask")));
				gateway.setDST(cursor.getInt(cursor
						.getColumnIndex("DST")));
				gateway.setDiscoverMode(cursor.getInt(cursor
						.getColumnIndex("discoverMode")));
				gateway.setTimeZoneSet(cursor.getInt(cursor
						.getColumnIndex("timeZoneSet")));
				gateway.setTimeZone(cursor.getInt(cursor
						.getColumnIndex("timeZone")));
				gateway.setCountdownType(cursor.getInt(cursor
						.getColumnIndex("countdownType")));
				gateway.setCommand(cursor.getInt(cursor
						.getColumnIndex("command")));
				gateway.setSecond(cursor.getInt(cursor
						.getColumnIndex("second")));
				// The query string was built before the loop, so reusing model for each row's
				// value does not change which rows are returned.
				model = cursor.getString(cursor
						.getColumnIndex("model"));
				gateway.setModel(model);

				String udpIp = cursor.getString(cursor
						.getColumnIndex("udpIp"));
				// 数据库中没有ip时，使用内存中缓存的ip
				if (udpIp == null || udpIp.length() <= 0) {
					try {
						udpIp = WiwoGlobal.ipsMap.get(uid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				gateway.setUdpIp(udpIp);
				gateway.setUdpPort(10000);
				gateway.setTime(cursor.getLong(cursor
						.getColumnIndex("time")));
				gateway.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
				gateway.setNewFlag(cursor.getInt(cursor
						.getColumnIndex("newFlag")));
				gateway.setRfid(cursor.getInt(cursor
						.getColumnIndex("rfid")));
				outlets.add(gateway);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    DBHelper.close(db, cursor);
		}
		return outlets;
		}
	}

	
	
	/**
	 * 按产品类型查询插座的uid、名称、rfid和model
	 * 
	 * @return  返回uid名称对象list
	 */
	public List<UidName> queryallUidName(int product) {
		// Returns uid, name, rfid and model for rows whose code from AppTool.obtainProduct(model)
		// matches the requested product. Product 0 returns every row, 1 keeps code 0, 2 and 4 both
		// keep code 1, and 3 keeps code 2; any other product returns an empty list. For example,
		// product 4 includes a row whose model yields 1.
		synchronized ("lock") {
			List<UidName> gateways = new ArrayList<UidName>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadDb();
			UidName g ;
			String un ;
			// Only four columns are selected. model is read first because the filter needs it
			// before deciding whether to build a UidName.
			cursor = db.rawQuery("select uid,name,model,rfid from gateway", null);
			while (cursor.moveToNext()) {
			    String gModel = cursor.getString(cursor.getColumnIndex("model"));
			    int pro = AppTool.obtainProduct(gModel);
			    if (product == 0 ||
		                (product == 1 && pro == 0) ||
		                (product == 2 && pro == 1) ||
		                (product == 3 && pro == 2) ||
		                (product == 4 && pro == 1)) {
			        g = new UidName();
	                g.setUid(cursor.getString(cursor.getColumnIndex("uid")));
	                un = cursor.getString(cursor.getColumnIndex("name"));
	                g.setName(un);
	                g.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
	                g.setModel(gModel);
	                gateways.add(g);
	                LibLog.d(TAG, "queryallUidName()-uidName="+g);
			    }
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBHelper.close(db, cursor);
		}
		return gateways;
		}
	}
	
	
	/**
	 * 查询所有网关的uid和model
	 * 
	 * @return  key为uid，value为model
	 */
	public Map<String,String> queryAllUidAndModel() {
		// Builds a uid to model map from every row; if two rows share a uid, the one read later
		// wins.
		synchronized ("lock") {
			Map<String,String> gatewaysUidAndModel = new HashMap<String,String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadDb();
			cursor = db.rawQuery("select uid,model from gateway", null);
			while (cursor.moveToNext()) {
				String Uid = cursor.getString(cursor
						.getColumnIndex("uid"));
				String Model = cursor.getString(cursor
						.getColumnIndex("model"));
				gatewaysUidAndModel.put(Uid,Model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    DBHelper.close(db, cursor);
		}
		return gatewaysUidAndModel;
		}
	}
	
	/**
	 * 查询所有插座的名称和uid							 
	 */
	public Map<String,String> queryAllSocketNameAndUid(){
		// Despite the word order in the method name, the key is uid and the value is name; a row
		// with a NULL name maps to null.
		synchronized ("lock") {
			Map<String,String> gateways = new HashMap<String,String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadDb();
			String nameColumn = "name";
			String uidColumn = "uid";
			cursor = db.rawQuery("select "+uidColumn+","+nameColumn+
									" from gateway", null);
			while (cursor.moveToNext()) {
				String Uid = cursor.getString(cursor
						.getColumnIndex(uidColumn));
				String Name = cursor.getString(cursor
						.getColumnIndex(nameColumn));
				gateways.put(Uid,Name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBHelper.close(db, cursor);
		}
		return gateways;
		}
	}
	

	/**
	 * 查询所有的网关对象的uid
	 * 
	 * @return 返回所有的网关对象的uid
	 */
	public Map<String, String> queryAllUids() {
		// Each uid is both key and value, so callers can test membership with containsKey or get;
		// rows with the same uid collapse into one entry.
		synchronized ("lock") {
			Map<String, String> gateways = new HashMap<String, String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadDb();
			cursor = db.rawQuery("select uid from gateway", null);
			while (cursor.moveToNext()) {
				String Uid = cursor.getString(cursor
						.getColumnIndex("uid"));
				gateways.put(Uid, Uid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    if (cursor != null) {
		        cursor.close();
		    }
		    
		    if (db != null) {
		        db.close();
		    }
		}
		return gateways;
		}
	}

	/**
	 * 查询所有的网关对象的uid
	 * 
	 * @return 返回所有的网关对象的uid
	 */
	public List<String> queryUids() {
		// Same uids as queryAllUids, but as a list in table order that keeps duplicates.
		synchronized ("lock") {
			List<String> gateways = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadDb();
			cursor = db.rawQuery("select uid from gateway", null);
			while (cursor.moveToNext()) {
				String Uid = cursor.getString(cursor
						.getColumnIndex("uid"));
				gateways.add(Uid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if (cursor != null) {
                cursor.close();
            }
            
            if (db != null) {
                db.close();
            }
        }
		return gateways;
		}
	}

	/**
	 * 打印所有网关的uid、时间和时区
	 */
	public void queryTimes() {
		// Diagnostic only: logs uid, time and timeZone for each row and returns nothing.
		synchronized ("lock") {
			SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadDb();
			cursor = db.rawQuery("select uid,timeZone,time from gateway", null);
			while (cursor.moveToNext()) {
				String gatewayUid = cursor.getString(cursor
						.getColumnIndex("uid"));
				long time = cursor.getLong(cursor
						.getColumnIndex("time"));
				long timezoe = cursor.getInt(cursor
						.getColumnIndex("timeZone"));
				LibLog.d(TAG, "queryTimes()-uid[" + gatewayUid + "],time[" + time + "],timeZone[" + timezoe + "]");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    DBHelper.close(db, cursor);
		}
		}
	}

	/**
	 * 查询所有新增标志的网关对象,页面条目对象
	 * 
	 * @param newFlag
	 *            标志
	 * @return 返回所有的插座对象
	 */
	public List<Gateway> queryAllNewGateways(int newFlag) {
		// Returns full Gateway objects whose newFlag equals the argument, for example 1 for rows
		// inserted by the upserts or initData and not yet cleared. Unlike queryAllGateways, udpIp
		// and udpPort come straight from the row, with no ipsMap fallback and no fixed port. Opens
		// the database with getReadableDatabase rather than getReadDb.
		synchronized ("lock") {
			List<Gateway> outlets = new ArrayList<Gateway>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db.rawQuery("select * from gateway where newFlag = " + newFlag, null);
			Gateway g = null;
			while (cursor.moveToNext()) {
				g = new Gateway();
				g.setGatewayIndex(cursor.getInt(cursor
						.getColumnIndex("gatewayIndex")));
				g.setVersionID(cursor.getInt(cursor
						.getColumnIndex("versionID")));
				g.setUid(cursor.getString(cursor
						.getColumnIndex("uid")));
				g.setLocalPassword(cursor.getString(cursor
						.getColumnIndex("localPassword")));
				g.setRemotePassword(cursor.getString(cursor
						.getColumnIndex("remotePassword")));
				g.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				g.setOperateType(cursor.getInt(cursor
						.getColumnIndex("operateType")));
				g.setHardwVersion(cursor.getInt(cursor
						.getColumnIndex("hardwVersion")));
				g.setFirmwareVersion(cursor.getInt(cursor
						.getColumnIndex("firmwareVersion")));
				g.setCC3000FirmwareVersion(cursor.getInt(cursor
						.getColumnIndex("CC3000FirmwareVersion")));
				g.setStaticServerPort(cursor.getInt(cursor
						.getColumnIndex("staticServerPort")));
				g.setStaticServerIP(cursor.getString(cursor
						.getColumnIndex("staticServerIP")));
				g.setDomainServerPort(cursor.getInt(cursor
						.getColumnIndex("domainServerPort")));
				g.setDomainName(cursor.getString(cursor
						.getColumnIndex("domainName")));
				g.setLocalStaticIP(cursor.getString(cursor
						.getColumnIndex("localStaticIP")));
				g.setLocalGateway(cursor.getString(cursor
						.getColumnIndex("localGateway")));
				g.setLocalNetMask(cursor.getString(cursor
						.getColumnIndex("localNetMask")));
				g.setDST(cursor.getInt(cursor
						.getColumnIndex("DST")));
				g.setDiscoverMode(cursor.getInt(cursor
						.getColumnIndex("discoverMode")));
				g.setTimeZoneSet(cursor.getInt(cursor
						.getColumnIndex("timeZoneSet")));
				g.setTimeZone(cursor.getInt(cursor
						.getColumnIndex("timeZone")));
				g.setCountdownType(cursor.getInt(cursor
						.getColumnIndex("countdownType")));
				g.setCommand(cursor.getInt(cursor
						.getColumnIndex("command")));
				g.setSecond(cursor.getInt(cursor
						.getColumnIndex("second")));
				g.setModel(cursor.getString(cursor
						.getColumnIndex("model")));
				g.setUdpIp(cursor.getString(cursor
						.getColumnIndex("udpIp")));
				g.setUdpPort(cursor.getInt(cursor
						.getColumnIndex("udpPort")));
				g.setTime(cursor.getLong(cursor
						.getColumnIndex("time")));
				g.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
				g.setNewFlag(cursor.getInt(cursor
						.getColumnIndex("newFlag")));
				g.setRfid(cursor.getInt(cursor
						.getColumnIndex("rfid")));
				outlets.add(g);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return outlets;
		}
	}

	/**
	 * 查询指定uid的插座
	 * 
	 * @param gatewayUid
	 *            网关uid
	 * @return 返回该网关对象，不存在时返回null
	 */
	public Gateway queryGatewayByUid(String gatewayUid) {
		// Returns the first row with this uid as a Gateway, or null when there is none or reading
		// fails; udpIp and udpPort are the stored values.
		synchronized ("lock") {
			Gateway gateway = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadDb();
			cursor = db.rawQuery("select * from gateway where uid = ?",
					new String[] { String.valueOf(gatewayUid) });
			if (cursor.moveToFirst()) {
					gateway = new Gateway();
					gateway.setGatewayIndex(cursor.getInt(cursor
							.getColumnIndex("gatewayIndex")));
					gateway.setVersionID(cursor
							.getInt(cursor
									.getColumnIndex("versionID")));
					gateway.setUid(cursor.getString(cursor
							.getColumnIndex("uid")));
					gateway.setLocalPassword(cursor.getString(cursor
							.getColumnIndex("localPassword")));
					gateway.setRemotePassword(cursor.getString(cursor
							.getColumnIndex("remotePassword")));
					gateway.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					gateway.setOperateType(cursor.getInt(cursor
							.getColumnIndex("operateType")));
					gateway.setHardwVersion(cursor.getInt(cursor
							.getColumnIndex("hardwVersion")));
					gateway.setFirmwareVersion(cursor.getInt(cursor
							.getColumnIndex("firmwareVersion")));
					gateway.setCC3000FirmwareVersion(cursor.getInt(cursor
							.getColumnIndex("CC3000FirmwareVersion")));
					gateway.setStaticServerPort(cursor.getInt(cursor
							.getColumnIndex("staticServerPort")));
					gateway.setStaticServerIP(cursor.getString(cursor
							.getColumnIndex("staticServerIP")));
					gateway.setDomainServerPort(cursor.getInt(cursor
							.getColumnIndex("domainServerPort")));
					gateway.setDomainName(cursor.getString(cursor
							.getColumnIndex("domainName")));
					gateway.setLocalStaticIP(cursor.getString(cursor
							.getColumnIndex("localStaticIP")));
					gateway.setLocalGateway(cursor.getString(cursor
							.getColumnIndex("localGateway")));
					gateway.setLocalNetMask(cursor.getString(cursor
							.getColumnIndex("localNetMask")));
					gateway.setDST(cursor.getInt(cursor
							.getColumnIndex("DST")));
					gateway.setDiscoverMode(cursor.getInt(cursor
							.getColumnIndex("discoverMode")));
					gateway.setTimeZoneSet(cursor
							.getInt(cursor
									.getColumnIndex("timeZoneSet")));
					gateway.setTimeZone(cursor.getInt(cursor
							.getColumnIndex("timeZone")));
					gateway.setCountdownType(cursor.getInt(cursor
							.getColumnIndex("countdownType")));
					gateway.setCommand(cursor.getInt(cursor
							.getColumnIndex("command")));
					gateway.setSecond(cursor.getInt(cursor
							.getColumnIndex("second")));
					gateway.setModel(cursor.getString(cursor
							.getColumnIndex("model")));
					gateway.setUdpIp(cursor.getString(cursor
							.getColumnIndex("udpIp")));
					gateway.setUdpPort(cursor.getInt(cursor
							.getColumnIndex("udpPort")));
					gateway.setTime(cursor.getLong(cursor
							.getColumnIndex("time")));
					gateway.setStatus(cursor.getInt(cursor
							.getColumnIndex("status")));
					gateway.setNewFlag(cursor.getInt(cursor
							.getColumnIndex("newFlag")));
					gateway.setRfid(cursor.getInt(cursor
							.getColumnIndex("rfid")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if (cursor != null) {
                cursor.close();
            }
            
            if (db != null) {
                db.close();
            }
        }
		return gateway;
		}
	}
	
	/**
	 * 根据uid,查询新增标志,默认为0
	 * 
	 * @param gatewayUid
	 *            uid
	 * @return int
	 */
	public int queryNewFlagByUid(String gatewayUid) {
		// 0 is returned for an unknown uid and on error, so those cases cannot be told apart from
		// a stored 0.
		synchronized ("lock") {
			int newFlag = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadDb();
			cursor = db.rawQuery("select newFlag from gateway where uid = ?",
					new String[] { String.valueOf(gatewayUid) });
			if (cursor.moveToFirst()) {
				newFlag = cursor.getInt(cursor
						.getColumnIndex("newFlag"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if (cursor != null) {
                cursor.close();
            }
            
            if (db != null) {
                db.close();
            }
        }
		return newFlag;
		}
	}
	
	/**
	 * 根据uid,查询状态,默认为0
	 * 
	 * @param gatewayUid
	 *            uid
	 * @return int
	 */
	public int queryStatusByUid(String gatewayUid) {
		// Same default rule as queryNewFlagByUid: an unknown uid, a read error and a stored status
		// of 0 all return 0.
		synchronized ("lock") {
			int status = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadDb();
			cursor = db.rawQuery("select status from gateway where uid = ?",
					new String[] { String.valueOf(gatewayUid) });
			if (cursor.moveToFirst()) {
				status = cursor.getInt(cursor
						.getColumnIndex("status"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBHelper.close(db, cursor);
		}
		return status;
		}
	}
	
	/**
	 * 根据uid,查询discover
	 */
	public int queryDiscoverModeByUid(String gatewayUid) {
		// Reads back the value written by updLock; returns 0 for an unknown uid or on error.
		synchronized ("lock") {
			int discoverMode = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadDb();
			cursor = db.rawQuery("select discoverMode from gateway where uid = ?",
					new String[] { String.valueOf(gatewayUid) });
			if (cursor.moveToFirst()) {
				discoverMode = cursor.getInt(cursor
						.getColumnIndex("discoverMode"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if (cursor != null) {
                cursor.close();
            }
            
            if (db != null) {
                db.close();
            }
        }
		return discoverMode;
		}
	}

	/**
	 * 查询远程密码
	 * 
	 * @return
	 */
	public String queryRemotePassword(String uid) {
		// Returns the value stored by updPassword, or null when the uid has no row, the column is
		// NULL or the read fails.
		synchronized ("lock") {
			String remotePassword = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadDb();
			cursor = db.rawQuery("select remotePassword from gateway where uid = ?",
					new String[] { String.valueOf(uid) });
			if (cursor.moveToFirst()) {
				remotePassword = cursor.getString(cursor
						.getColumnIndex("remotePassword"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBHelper.close(db, cursor);
		}
		return remotePassword;
		}
	}
	
	
    /**
     * 本地增加所有插座uid，以备创建与获取。插座不存在的相关数据不存在。
     * @param context 
     * @param gateways 网关对象列表
     */
    public void initData(Context context, List<Gateway> gateways) {
        // Adds or refreshes one gateway row per listed gateway and makes sure its version rows
        // exist, all in one transaction. An existing row keeps its name, newFlag and rfid while
        // the columns built below are overwritten. Nothing happens for a null or empty list.
        synchronized ("lock") {
        	if (gateways != null && gateways.size() > 0) {
        	    SQLiteDatabase db = null;
            	try {
            		db = helper.getWriteDb();
            		db.beginTransaction();
            		for (Gateway gateway : gateways) {
	                	String gatewayUid = gateway.getUid();
	                	String model = gateway.getModel();
	                	// Values shared by the insert and update paths; udpPort is always stored
	                	// as 10000. udpIp is trimmed outside the inner try, so a null ip ends the
	                	// loop, and the outer finally then commits the gateways already processed.
	                	ContentValues gCv = new ContentValues();
	                	gCv.put("uid", gatewayUid);
	                	gCv.put("localPassword", gateway.getLocalPassword());
	                	gCv.put("model", model);
	                	gCv.put("udpIp", gateway.getUdpIp().trim());
	                	gCv.put("udpPort", 10000);
	                	gCv.put("time", gateway.getTime());
	                	gCv.put("status", gateway.getStatus());
	                	int rfid = 0;
                    	//判断表里是否已经存在该设备
                		Cursor checkExistCursor = db.rawQuery("select rfid from gateway " +
                				" where uid = ?", new String[] { String.valueOf(gatewayUid) });
                		// rfid stays 0 when the uid has no row, which sends this gateway down the
                		// insert path below.
                		if (checkExistCursor.moveToFirst()) {
                			rfid = checkExistCursor.getInt(checkExistCursor.getColumnIndex("rfid"));
                		} 
                		
                		try {
                		    checkExistCursor.close();
                            // rfid <= 0 covers both a missing row and a stored rfid of 0 or less.
                            // In either case a candidate is drawn, with at most 100 tries and the
                            // first one held by no row accepted, and a new row with newFlag 1 is
                            // inserted.
                            if (rfid <= 0) {
                                //获取随机值
                                for (int j=0;j<100;j++) {
                                    rfid = Tools.obtainRfid();
                                    Cursor rfidCursor = db.rawQuery("select * from gateway " 
                                            + " where rfid = " + rfid, null);
                                    if (rfidCursor.moveToFirst()) {
                                        rfidCursor.close();
                                        LibLog.w(TAG, "updGateway()-uid[" + gatewayUid + "]"
                                                + "已经存在rfid["+rfid+"]，重新分配");
                                    } else {
                                        LibLog.i(TAG, "updGateway()-uid["+gatewayUid+"]不存在rfid["+rfid+"]，分配成功");
                                        rfidCursor.close();
                                        break;
                                    }
                                }
                                gCv.put("newFlag", 1);
                                gCv.put("rfid", rfid);
                                db.insert("gateway", null, gCv);
                            } else {
                            	String where;
                        		String[] value;
                            	where = "uid=?";
                        		value = new String[] { gatewayUid};
                                // The existing row is updated in place; newFlag and rfid are not
                                // in gCv, so they keep their stored values.
                                db.update("gateway", gCv, where, value);
                            }
                		} catch (Exception e) {
                		    // An error while choosing the rfid or writing the row skips the
                		    // version step for this gateway only; the loop moves on to the next
                		    // one.
                		    e.printStackTrace();
                		    continue;
                		}
                		// Version rows are checked through tableNo 1 only; if it is missing, rows
                		// for tableNo 1 to 4 are added with tableVersion 0 and this gateway's
                		// rfid. For rfid 57 that gives four rows, (1, 0, uid, 57) to (4, 0, uid,
                		// 57). The single ContentValues is reused because each pass puts the same
                		// four keys.
                		Cursor versionCursor = db.rawQuery("select * from version where uid = ? and tableNo = 1",
                				new String[] { String.valueOf(gatewayUid) });
                		if (!versionCursor.moveToFirst()) {
                			ContentValues cv = new ContentValues();
                			for (int i = 0; i < 4; i++) {
                				cv.put("tableNo", i + 1);
                				cv.put("tableVersion", 0);
                				cv.put("uid", gatewayUid);
                				cv.put("rfid", rfid);
                				db.insert("version", null, cv);
                			}
                		}
                		versionCursor.close();
            		}
            	} catch (Exception e) {
            		e.printStackTrace();
            	} finally {
            		if (db != null) {
                    	// Marked successful on every path, so rows written before an exception in
                    	// the outer try are kept.
                    	db.setTransactionSuccessful();
                    	db.endTransaction();
                    	db.close();
                    }
        		}
        	}
    	}
    }
}
