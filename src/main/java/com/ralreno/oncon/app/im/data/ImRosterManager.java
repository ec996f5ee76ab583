/*
 * Keeps a per-account cache of whether contact ids are registered, stored in the imroster table of
 * that account's encrypted SQLite database, and refreshes it from the server through
 * ApiConstants.queryRegisterUsers. Lookups read the table first and ask the server only for ids
 * that need checking, then write the answer back by updating the row and inserting one only when
 * no row changed. getRegisterStatus and queryRegisterStatusAsync do the server step on a new
 * thread and report results through the RosterListener given to setListener. isRegistered,
 * resolveRegisterStatus and resolveRegisterStatuses block the caller until the server answers.
 */
package com.ralreno.oncon.app.im.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.LogConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiConstants;
import unnamed.DatabaseManager;

public class ImRosterManager {
	/**
	 * Values kept in the isreg column: REG_YES marks an id the server listed and REG_NO one it did
	 * not, while REG_UNKNOWN is only returned when no row or result exists; isRegistered's query
	 * hard-codes '0', so that literal must stay equal to REG_YES.
	 */
	public static String REG_YES = "0",REG_NO = "1", REG_UNKNOWN = "-1";

	/**
	 * Callbacks run on the worker thread started by getRegisterStatus or queryRegisterStatusAsync,
	 * not on the caller's thread.
	 */
	public interface RosterListener{
		void onStatusChanged(String onconid, String status);
		void onStatusBatchChanged(List<String[]> statuses);
	}

	private String accountId;
	private Context context;
	
	public ImRosterManager(Context context, String accountId){
		this.context = context;
		this.accountId = accountId;
		// The table has no key or unique constraint, so every writer below updates by onconid
		// first and inserts only when no row changed, which keeps one row per id.
		DatabaseManager.getInstance().getDatabase(accountId).execSQL("create table if not exists imroster (onconid text, nickname text, isreg text)");
	}
	
	/**
	 * Returns the cached status at once; when it is not REG_YES, including when no row exists, a
	 * background thread asks the server, stores REG_YES or REG_NO and reports it through
	 * onStatusChanged, so the value returned here may be older than the one reported. Exceptions
	 * on the calling thread are swallowed and the value read so far is returned.
	 */
	public String getRegisterStatus(String onconid) {
		String regStatus = REG_UNKNOWN;
		try{
			SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(accountId);
			Cursor cursor = db.rawQuery("select * from imroster where onconid = ?", new String[] { onconid });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				regStatus = cursor.getString(cursor.getColumnIndex("isreg"));
				cursor.close();
			} else {
				cursor.close();
			}
			// REG_NO rows are rechecked on every call, so a cached negative answer never
			// suppresses the server request.
			if (!REG_YES.equalsIgnoreCase(regStatus)) { //非注册状态进行检查
				new Thread() {
					public void run() {
						String regStatus = REG_UNKNOWN;
						try {
							SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(accountId);
							ArrayList<String> queryList = new ArrayList<String>();
							queryList.add(onconid);
							JSONObject json = new ApiConstants(context).queryRegisterUsers(queryList);
							JSONArray userList;
							// A null response is treated as an empty list, so the id is stored as
							// REG_NO rather than left unknown.
							if (null == json) {
								userList = new JSONArray();
							} else {
								userList = json.getJSONArray("userlist");
							}
							// Any entry in userlist counts as registered; the entries are not
							// compared with onconid here.
							if (userList.length() > 0) {
								regStatus = REG_YES;
								ContentValues values = new ContentValues();
								values.put("isreg", regStatus);
								int result = db.update("imroster", values, "onconid = ?", new String[]{onconid});
								if (result == 0) {
									values = new ContentValues();
									values.put("onconid", onconid);
									values.put("nickname", "");
									values.put("isreg", regStatus);
									db.insert("imroster", null, values);
								}
							} else {
								regStatus = REG_NO;
								ContentValues values = new ContentValues();
								values.put("isreg", regStatus);
								int result = db.update("imroster", values, "onconid = ?", new String[]{onconid});
								if (result == 0) {
									values = new ContentValues();
									values.put("onconid", onconid);
									values.put("nickname", "");
									values.put("isreg", regStatus);
									db.insert("imroster", null, values);
								}
							}
							if (listener != null) {
								listener.onStatusChanged(onconid, regStatus);
							}
						} catch (Exception ex) {
							Log.w(LogConfig.LOG_TAG, ex.getMessage(), ex);
						}
					}
				}.start();
			}
		} catch (Exception ex){}
		return regStatus;
	}
	/**
	 * Returns at once with a synchronized list that the worker thread fills: first one [id,
	 * REG_UNKNOWN] pair per input id in order, then cached statuses, then server results for ids
	 * cached as REG_UNKNOWN or REG_NO. The caller may see the list empty or partly filled; the
	 * final state arrives through onStatusBatchChanged, which receives this same list object and
	 * fires only when at least one id needed a server check.
	 */
	public List<String[]> queryRegisterStatusAsync(List<String> onconids){
		List<String[]> userlist = Collections.synchronizedList(new ArrayList<String[]>());
		new Thread() {
			public void run() {
				try {
					// Builds one placeholder per id, for example three ids give "?,?,?", so the
					// ids are bound as query arguments rather than written into the SQL text.
					String idstring = "";
					String[] idArgs = new String[onconids.size()];
					for (int i = 0; i < onconids.size(); i ++) {
						if (i > 0) {
							idstring += ",";
						}
						idstring += "?";
						idArgs[i] = onconids.get(i);
						userlist.add(new String[] {onconids.get(i), REG_UNKNOWN});
					}
					SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(accountId);
					Cursor cursor = db.rawQuery("select * from imroster where onconid in (" + idstring + ")", idArgs);
					if (cursor != null && cursor.moveToFirst()) {
						do {
							// Matching ignores case and stops at the first pair, so with duplicate
							// input ids only the earliest entry receives the cached value.
							for (String[] user : userlist) {
								if (user[0].equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("onconid")))) {
									user[1] = cursor.getString(cursor.getColumnIndex("isreg"));
									break;
								}
							}
						} while (cursor.moveToNext()) ;
					}
					if (cursor != null) {
						cursor.close();
					}
					
					ArrayList<String> queryids = new ArrayList<String>();
					ArrayList<String[]> queryuser = new ArrayList<String[]>();
					for (String[] user : userlist) {
						if (REG_UNKNOWN.equals(user[1])
								|| REG_NO.equals(user[1])
								) { //未查询到或未注册的状态进行检查
							queryids.add(user[0]);
							// Candidates start as REG_NO and only ids found in the server's
							// userlist are switched to REG_YES below, so an empty or null response
							// marks every candidate unregistered.
							queryuser.add(new String[] {user[0], REG_NO});
						}
					}
					if (queryids.size() > 0) { //有未检查状态
						try {
							JSONObject json = new ApiConstants(context).queryRegisterUsers(queryids);
							JSONArray userList;
							if (null == json) {
								userList = new JSONArray();
							} else {
								userList = json.getJSONArray("userlist");
							}
							if (userList.length() > 0) {
								for(int i = 0 ; i < userList.length() ; i++){
									for (String[] user : queryuser) {
										if (user[0].equalsIgnoreCase((String)userList.get(i))) {
											user[1] = REG_YES;
											break;
										}
									}
								}
							}
							for (String[] user : queryuser) {
								ContentValues values = new ContentValues();
								values.put("isreg", user[1]);
								int result = db.update("imroster", values, "onconid = ?", new String[]{user[0]});
								if (result == 0) {
									values = new ContentValues();
									values.put("onconid", user[0]);
									values.put("nickname", "");
									values.put("isreg", user[1]);
									db.insert("imroster", null, values);
								}
								// Copies the resolved value into the returned list, so both the
								// callback and any caller holding the list see the server result.
								for (String[] origin : userlist) {
									if (user[0].equalsIgnoreCase(origin[0])) {
										origin[1] = user[1];
										break;
									}
								}
							}
							if (listener != null) {
								listener.onStatusBatchChanged(userlist);
							}
						} catch (Exception ex) {
							Log.w(LogConfig.LOG_TAG, ex.getMessage(), ex);
						}
					}
				} catch (Exception ex){}
			}
		}.start();
		
		return userlist;
	}
	
	/**
	 * Blocks the caller: returns true at once for a row cached as registered, otherwise asks the
	 * server and returns true only if its userlist contains onconid by exact, case-sensitive
	 * equals, caching REG_YES in that case. A negative answer is not cached, and any exception
	 * makes the method return false.
	 */
	public boolean isRegistered(String onconid) {
		try{
			SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(accountId);
			Cursor cursor = db.rawQuery("select * from imroster where onconid = ? and isreg= '0'",
					new String[] { onconid });
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			
			cursor.close();
			ArrayList<String> queryList = new ArrayList<String>();
			queryList.add(onconid);
			JSONObject json_obj = new ApiConstants(context).queryRegisterUsers(queryList);

			JSONArray userList = json_obj.getJSONArray("userlist");
			for(int i=0;i<userList.length();i++){
				if(userList.get(i).equals(onconid)){
					ContentValues cvs = new ContentValues();
					cvs.put("isreg", REG_YES);
					if (db.update("imroster", cvs, "onconid = ?", new String[]{onconid}) == 0) {
						// cvs already holds isreg, so adding the id and an empty nickname turns it
						// into a full row for the insert.
						cvs.put("onconid", onconid);
						cvs.put("nickname", "");
						db.insert("imroster", null, cvs);
					}
					return true;
				}	
			}
		} catch (Exception ex){}
		return false;
	}
	
	/**
	 * Set through setListener and read from the worker threads; while it is null, results are
	 * stored but not reported.
	 */
	RosterListener listener;
	
	public void setListener(RosterListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Synchronous form of getRegisterStatus: for an id not cached as REG_YES it waits for the
	 * server, then stores and returns REG_YES when the response userlist is non-empty, otherwise
	 * REG_NO. If the request or parsing throws, the warning is logged and the cached value,
	 * REG_UNKNOWN when no row exists, is returned instead.
	 */
	public String resolveRegisterStatus(String onconid){
		String regStatus = REG_UNKNOWN;
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(accountId);
			Cursor cursor = db.rawQuery("select * from imroster where onconid = ?", new String[] { onconid });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				regStatus = cursor.getString(cursor.getColumnIndex("isreg"));
				cursor.close();
			} else {
				cursor.close();
			}
			if (!REG_YES.equalsIgnoreCase(regStatus)) { //非注册状态进行检查
				try {
					ArrayList<String> queryList = new ArrayList<String>();
					queryList.add(onconid);
					JSONObject json = new ApiConstants(context).queryRegisterUsers(queryList);
					JSONArray userList = json.getJSONArray("userlist");
					String newStatus;
					if (userList.length() > 0) {
						newStatus = REG_YES;
						ContentValues values = new ContentValues();
						values.put("isreg", newStatus);
						int result = db.update("imroster", values, "onconid = ?", new String[]{onconid});
						if (result == 0) {
							values = new ContentValues();
							values.put("onconid", onconid);
							values.put("nickname", "");
							values.put("isreg", newStatus);
							db.insert("imroster", null, values);
						}
					} else {
						newStatus = REG_NO;
						ContentValues values = new ContentValues();
						values.put("isreg", newStatus);
						int result = db.update("imroster", values, "onconid = ?", new String[]{onconid});
						if (result == 0) {
							values = new ContentValues();
							values.put("onconid", onconid);
							values.put("nickname", "");
							values.put("isreg", newStatus);
							db.insert("imroster", null, values);
						}
					}
					return newStatus;
				} catch (Exception ex) {
					Log.w(LogConfig.LOG_TAG, ex.getMessage(), ex);
				}
			} 
		} catch (Exception ex){}
		return regStatus;
	}

	/**
	 * Reads the table only and never contacts the server; returns REG_UNKNOWN when there is no row
	 * or the query fails.
	 */
	public String getCachedRegisterStatus(String onconid){
		String regStatus = REG_UNKNOWN;
		try {
			SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(accountId);
			Cursor cursor = db.rawQuery("select * from imroster where onconid = ?", new String[] { onconid });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				regStatus = cursor.getString(cursor.getColumnIndex("isreg"));
				cursor.close();
			} else {
				cursor.close();
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
		return regStatus;
	}
	
	/**
	 * Blocking batch lookup returning one [id, status] pair per input id in input order. Unlike
	 * queryRegisterStatusAsync, only ids with no cached row are sent to the server, so cached
	 * REG_NO values come back unchanged, and no listener is called.
	 */
	public List<String[]> resolveRegisterStatuses(List<String> onconids){
		List<String[]> userlist = new ArrayList<String[]>();
		try {
			String idstring = "";
			String[] idArgs = new String[onconids.size()];
			for (int i = 0; i < onconids.size(); i ++) {
				if (i > 0) {
					idstring += ",";
				}
				idstring += "?";
				idArgs[i] = onconids.get(i);
				userlist.add(new String[]{onconids.get(i), REG_UNKNOWN});
			}
			Cursor cursor = DatabaseManager.getInstance().getDatabase(accountId).rawQuery("select * from imroster where onconid in (" + idstring + ")", idArgs);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					for (String[] user : userlist) {
						if (user[0].equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("onconid")))) {
							user[1] = cursor.getString(cursor.getColumnIndex("isreg"));
							break;
						}
					}
				} while (cursor.moveToNext()) ;
			}
			if (cursor != null) {
				cursor.close();
			}
					
			ArrayList<String> queryids = new ArrayList<String>();
			ArrayList<String[]> queryuser = new ArrayList<String[]>();
			for (String[] user : userlist) {
				if (REG_UNKNOWN.equals(user[1])) { //未查询到的状态进行检查
					queryids.add(user[0]);
					queryuser.add(new String[]{user[0], REG_NO});
				}
			}
			if (queryids.size() > 0) { //有未检查状态
				try {
					JSONObject json = new ApiConstants(context).queryRegisterUsers(queryids);
					// A null response throws here and is logged, which leaves the unresolved ids
					// as REG_UNKNOWN in the result and writes nothing.
					JSONArray userList = json.getJSONArray("userlist");
					if (userList.length() > 0) {
						for(int i = 0 ; i < userList.length() ; i++){
								// There is no break here, so every duplicate of a listed id is set
								// to REG_YES, and the copy loop below likewise updates every
								// matching result entry.
								for (String[] user : queryuser) {
									if (user[0].equalsIgnoreCase((String)userList.get(i))) {
										user[1] = REG_YES;
									}
								}
						}
					}
					SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(accountId);
					for (String[] user : queryuser) {
						ContentValues values = new ContentValues();
						values.put("isreg", user[1]);
						int result = db.update("imroster", values, "onconid = ?", new String[]{user[0]});
						if (result == 0) {
							values = new ContentValues();
							values.put("onconid", user[0]);
							values.put("nickname", "");
							values.put("isreg", user[1]);
							db.insert("imroster", null, values);
						}
						
						for (String[] origin : userlist) {
							if (user[0].equalsIgnoreCase(origin[0])) {
								origin[1] = user[1];
							}
						}
					}
				} catch (Exception ex) {
					Log.w(LogConfig.LOG_TAG, ex.getMessage(), ex);
				}
			}
		} catch (Exception ex){}
		return userlist;
	}
}
