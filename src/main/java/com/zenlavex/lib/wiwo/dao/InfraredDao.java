/*
 * Stores and reads learned infrared codes in the irLearn table through the database helper
 * singleton. Each method locks on the string literal "lock" and opens a database from the helper.
 * It runs its SQL, then closes the database and any cursor in finally. Rows are looked up by uid,
 * deviceIndex and command, and irIndex is a per-row number that obtainIndex can supply. Exceptions
 * are printed and swallowed, so a failure shows up only as a default result: false, null, an empty
 * list, or the time-based index.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.Infrared;
import com.zenlavex.lib.wiwo.data.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 红外dao
 * 
 */
public class InfraredDao {

	/**
	 * Shared helper from DBHelper.GetInstance; every method gets a fresh read or write database
	 * from it per call.
	 */
	private DBHelper helper;
	
	public InfraredDao(Context context){
		helper = DBHelper.GetInstance(context);
	}

	
	/**
	 * Returns the current time in whole seconds as an int, for example 5,000 ms gives 5, waiting
	 * for a later second while that value already exists as an irIndex.
	 */
	public int obtainIndex() {
		synchronized ("lock") {
			SQLiteDatabase db = null ;
			Cursor cursor = null ;
			int irIndex = (int) (System.currentTimeMillis()/1000);
			try{
				db = helper.getReadDb();
				db.beginTransaction();
				// retry up to 10 times, one second apart, until the time-based index is unused
				for (int i = 0; i < 10; i++) {
					// irIndex is an int, so concatenating it into the SQL needs no quoting.
					cursor = db.rawQuery("select * from irLearn where irIndex = " + irIndex, null);
					if (cursor.moveToFirst()) {
						// The sleep runs while holding "lock", so every other method here waits up
						// to about ten seconds. After ten occupied checks the last candidate is
						// returned without a further check.
						Thread.sleep(1000);
						irIndex = (int) (System.currentTimeMillis()/1000);
						cursor.close();
						cursor = null;
					} else {
						cursor.close();
						cursor = null;
						break;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(db != null){
				 	// Only selects ran inside this transaction, so marking it successful commits
				 	// no changes.
				 	db.setTransactionSuccessful() ;
			 		db.endTransaction();
			 		db.close();
				}
				if(cursor != null){cursor.close();}
			} 
			return irIndex;
		}
	}
	
	/**
	 * Replaces the stored codes of every (uid, deviceIndex) pair in the list. It first deletes all
	 * existing rows of each pair, then inserts every list item. A null or empty list does nothing.
	 */
	public void insInfrareds(List<Infrared> list) {
		System.out.println("start insInfrareds");
		
		if(list != null && list.size() > 0) {
			// Keys join uid and deviceIndex as text, for example "ab" and 12 give "ab12". Several
			// items of one pair collapse to one entry, so each pair's delete runs once.
			Map<String, Infrared> deviceIndexMap = new HashMap<String, Infrared>();
			
			for(Infrared in : list) {
				deviceIndexMap.put(in.getUid() + in.getDeviceIndex(), in);
			}
			synchronized ("lock") {
				SQLiteDatabase db = null ;
				try{
					db = helper.getWriteDb();
					db.beginTransaction();
					
					for(Map.Entry<String, Infrared> ent : deviceIndexMap.entrySet()) {
						// The delete matches both uid and deviceIndex, so only rows of the pair
						// in the key are removed.
						db.execSQL("delete from irLearn where uid = ? and deviceIndex = ?",new Object[]{ent.getValue().getUid(), ent.getValue().getDeviceIndex()});
					}

					// This loop walks the full list rather than the map, so every item is
					// inserted, including items that share a pair.
					for(Infrared ent : list) {
						String uid = ent.getUid();
						String command = ent.getCommand();
						int irIndex = ent.getIrIndex();
						int len = ent.getLength();
						int turn = ent.getTurn();
						byte[] ir = ent.getIr();
							
						ContentValues values = new ContentValues();
						values.put("irIndex", irIndex);
						values.put("deviceIndex", ent.getDeviceIndex());
						values.put("command", command);
						values.put("length", len);
						values.put("ir", ir);
						values.put("turn", turn);
						values.put("turnStatus", ent.getTurnStatus());
						values.put("previousStatus", ent.getPreviousStatus());
						values.put("rfid", ent.getRfid());
						values.put("uid", uid);
							
						db.insert("irLearn", null, values);
					}
					// Reached only after every delete and insert ran without throwing.
					db.setTransactionSuccessful() ;
					db.endTransaction();
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					DBHelper.close(db,null);
				}
			}
			if(deviceIndexMap != null) {
				deviceIndexMap.clear();
			}
			
		}
		System.out.println("end insInfrareds");
	}
	
	/**
	 * 插入按格式插入一条红外数据
	 * @param ent
	 */
	public void insInfrared(Infrared ent) {
		// A null entry is ignored. Unlike insInfrareds, nothing is deleted first, so this adds a
		// row even if one with the same uid, deviceIndex and command exists.
		synchronized ("lock") {
			if(ent != null) {
				SQLiteDatabase db = null ;
				try{
					db = helper.getWriteDb();
						ContentValues values = new ContentValues();
						values.put("irIndex", ent.getIrIndex());
						values.put("deviceIndex", ent.getDeviceIndex());
						values.put("command", ent.getCommand());
						values.put("length", ent.getLength());
						values.put("ir", ent.getIr());
						values.put("rfid", ent.getRfid());
						values.put("turn", ent.getTurn());
						values.put("turnStatus", ent.getTurnStatus());
						values.put("previousStatus", ent.getPreviousStatus());
						values.put("uid", ent.getUid());
						
					db.insert("irLearn", null, values);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					DBHelper.close(db,null);
				}
			}
		}
	}
	
	/**
	 * True when at least one row matches uid, deviceIndex and command. deviceIndex is bound as
	 * text because rawQuery takes only string arguments.
	 */
	public boolean isLearned(String uid, int deviceIndex, String command) {
		boolean learned = false;
		
		synchronized ("lock") {
			Cursor cursor = null ;
			SQLiteDatabase db = null ;
			try{
				db = helper.getWriteDb();
				cursor = db.rawQuery("select * from irLearn where uid = ? and deviceIndex = ? and command = ?",new String[]{uid, deviceIndex + "", command});
				if(cursor.moveToFirst()){
					learned = true;
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				DBHelper.close(db,cursor);
			}
			return learned;
		}
	}
	
	
	/**
	 * Returns the user-learned codes joined to their device rows. The list is never null and is
	 * empty on error or no match.
	 */
	public List<Infrared> queryAllInfrared() {
		List<Infrared> infrareds = null;
		synchronized ("lock") {
			Cursor cursor = null ;
			SQLiteDatabase db = null ;
			infrareds = new ArrayList<Infrared>();
			try{
				db = helper.getWriteDb();
				// The inner join drops any irLearn row whose deviceIndex has no row in the device
				// table. It also adds deviceType and standardIRFlag for the filters below.
				cursor = db.rawQuery("select irLearn.irIndex as irIndex,irLearn.deviceIndex as deviceIndex,irLearn.length as length,irLearn.rfid as rfid,irLearn.uid as uid,irLearn.turn as turn,irLearn.turnStatus as turnStatus,irLearn.previousStatus as previousStatus,irLearn.command as command,irLearn.ir as ir,device.deviceType as deviceType,device.standardIRFlag as standardIRFlag from irLearn,device where irLearn.deviceIndex = device.deviceIndex",null);
				while(cursor.moveToNext()){
					int standard = cursor.getInt(cursor.getColumnIndex("standardIRFlag"));
					
					// Rows flagged with standardIRFlag 1 are left out of the result.
					if (standard == 1) {
						continue;
					}
					
					int deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
					
					// Devices of type 20 or 21 are also left out.
					if (deviceType == 20 || deviceType == 21) {
						continue;
					}
					
					int irIndex = cursor.getInt(cursor.getColumnIndex("irIndex"));
					int deviceIndex = cursor.getInt(cursor.getColumnIndex("deviceIndex"));
					int length = cursor.getInt(cursor.getColumnIndex("length"));
					int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
					int turn = cursor.getInt(cursor.getColumnIndex("turn"));
					int turnStatus = cursor.getInt(cursor.getColumnIndex("turnStatus"));
					int previousStatus = cursor.getInt(cursor.getColumnIndex("previousStatus"));
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					String command = cursor.getString(cursor.getColumnIndex("command"));
					byte[] ir = cursor.getBlob(cursor.getColumnIndex("ir"));
					
					Infrared infrared = new Infrared();
					infrared.setIrIndex(irIndex);
					infrared.setDeviceIndex(deviceIndex);
					infrared.setIr(ir);
					infrared.setLength(length);
					infrared.setCommand(command);
					infrared.setRfid(rfid);
					infrared.setTurn(turn);
					infrared.setTurnStatus(turnStatus);
					infrared.setUid(uid);
					infrared.setPreviousStatus(previousStatus);
					infrareds.add(infrared);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				DBHelper.close(db,cursor);
			}
		}
		
		return infrareds;
	}
	
	
	/**
	 * Returns the first matching row, or null when none matches or the query fails.
	 */
	public Infrared queryInfrared(String uid, int deviceIndex, String command) {
		synchronized ("lock") {
			Infrared infrared = null;
			Cursor cursor = null ;
			SQLiteDatabase db = null ;
			try{
				db = helper.getWriteDb();
				cursor = db.rawQuery("select irIndex,length,ir,rfid,turn,turnStatus,previousStatus from irLearn where uid = ? and deviceIndex = ? and command = ?",new String[]{uid, deviceIndex + "", command});
					if (cursor.moveToFirst()) {
						// The select omits uid, deviceIndex and command, so those fields are
						// filled from the parameters below.
						int irIndex = cursor.getInt(cursor.getColumnIndex("irIndex"));
						int length = cursor.getInt(cursor.getColumnIndex("length"));
						int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
						int turn = cursor.getInt(cursor.getColumnIndex("turn"));
						int turnStatus = cursor.getInt(cursor.getColumnIndex("turnStatus"));
						int previousStatus = cursor.getInt(cursor.getColumnIndex("previousStatus"));
						byte[] ir = cursor.getBlob(cursor.getColumnIndex("ir"));
						
						infrared = new Infrared();
						infrared.setIrIndex(irIndex);
						infrared.setDeviceIndex(deviceIndex);
						infrared.setIr(ir);
						infrared.setLength(length);
						infrared.setRfid(rfid);
						infrared.setPreviousStatus(previousStatus);
						infrared.setUid(uid);
						infrared.setTurn(turn);
						infrared.setTurnStatus(turnStatus);
						infrared.setCommand(command);
					}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				DBHelper.close(db,cursor);
			}
			return infrared;
		}
		
	}
	
	
	/**
	 * Toggles previousStatus for one command, but only when its turn column is 1. Otherwise, or
	 * when no row matches, nothing is written.
	 */
	public void updPrevioudsStatus(String uid, int deviceIndex, String command) {
		synchronized ("lock") {
			SQLiteDatabase db = null ;
			Cursor selCursor = null ;
			try{
				db = helper.getWriteDb();
				db.beginTransaction();
				// The current values come from the first matching row only.
				selCursor = db.rawQuery("select turn,previousStatus from irLearn where uid = ? and deviceIndex = ? and command = ?", new String[] {uid, deviceIndex + "", command});
				if (selCursor.moveToFirst()) {
					int turn = selCursor.getInt(selCursor.getColumnIndex("turn"));
					if (1 == turn) {
						int previousStatus = selCursor.getInt(selCursor.getColumnIndex("previousStatus"));
						// Zero becomes 1 and any other value becomes 0, for example 0 gives 1 and
						// 2 gives 0.
						if (0 == previousStatus) {
							previousStatus = 1;
						} else {
							previousStatus = 0;
						}
						// The update matches uid, deviceIndex and command, so only rows of this
						// command of this device get the flipped value.
						String upd_str = "update irLearn set previousStatus = ? where uid = ? and deviceIndex = ? and command = ?";
						db.execSQL(upd_str, new Object[] {previousStatus, uid, deviceIndex, command});
					}
				}
			}catch(SQLException e){
				e.printStackTrace();
			}finally{
				db.setTransactionSuccessful() ;
				db.endTransaction();
				DBHelper.close(db,selCursor);
			}
		}
	}
	
	
	
	/**
	 * Returns every stored command for one uid and deviceIndex, or an empty list if none exist or
	 * the query fails.
	 */
	public List<Infrared> queryInfrareds(String uid, int deviceIndex) {
		synchronized ("lock") {

			List<Infrared> infrareds = null;
			
			Cursor cursor = null;
			SQLiteDatabase db = null ;
			infrareds = new ArrayList<Infrared>();
			try{
				db = helper.getWriteDb();
				cursor = db.rawQuery("select irIndex,length,ir,rfid,command,turn,turnStatus,previousStatus from irLearn where uid = ? and deviceIndex = ?",new String[]{uid, deviceIndex + ""});
					while (cursor.moveToNext()) {
						int irIndex = cursor.getInt(cursor.getColumnIndex("irIndex"));
						// Command comes from each row, while uid and deviceIndex come from the
						// parameters.
						String command = cursor.getString(cursor.getColumnIndex("command"));
						int length = cursor.getInt(cursor.getColumnIndex("length"));
						int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
						int turn = cursor.getInt(cursor.getColumnIndex("turn"));
						int turnStatus = cursor.getInt(cursor.getColumnIndex("turnStatus"));
						int previousStatus = cursor.getInt(cursor.getColumnIndex("previousStatus"));
						byte[] ir = cursor.getBlob(cursor.getColumnIndex("ir"));
						
						Infrared infrared = new Infrared();
						infrared.setIrIndex(irIndex);
						infrared.setDeviceIndex(deviceIndex);
						infrared.setIr(ir);
						infrared.setLength(length);
						infrared.setRfid(rfid);
						infrared.setTurn(turn);
						infrared.setTurnStatus(turnStatus);
						infrared.setPreviousStatus(previousStatus);
						infrared.setUid(uid);
						infrared.setCommand(command);
						infrareds.add(infrared);
					}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				DBHelper.close(db,cursor);
			}
			return infrareds;
		}
	}
	

	/**
	 * Removes every row with this irIndex, whatever its uid or device. Only SQLException is
	 * caught.
	 */
	public void delInfrared(int irIndex) {
		synchronized ("lock") {

			SQLiteDatabase db = null ;
			try{
				db = helper.getWriteDb();
				db.execSQL("delete from irLearn where irIndex = ?",new Object[]{irIndex});
			}catch(SQLException e) {
				e.printStackTrace();
			}finally {
				if (db != null){ db.close() ;}
			}
		}
	}
	

	/**
	 * Removes the rows of one command on one device of one uid. Other commands of that device
	 * stay.
	 */
	public void delInfrared(String uid, int deviceIndex, String command) {
		synchronized ("lock") {

			SQLiteDatabase db = null;

			try {
				db = helper.getWriteDb();
				db.execSQL(
						"delete from irLearn where uid = ? and deviceIndex = ? and command = ?",
						new Object[] { uid, deviceIndex, command });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
	
}
