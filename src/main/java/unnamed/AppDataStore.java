/*
 * Stores a per-user app catalogue in an SQLCipher database: app listings keyed by category and
 * sort fields, per-app details, ads, categories, recommended apps and recently used apps. Each
 * save method is an upsert. It counts the rows that match the key, closes that cursor, then
 * inserts or updates. Delete methods clear a whole table or one listing slice, and they log errors
 * instead of throwing them. Read methods map each row into a data object, log and swallow any
 * exception, and close the cursor in finally. On no data they give an empty list, an empty string
 * or null.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.AppsRecommendData;
import com.ralreno.oncon.data.PersonAppData;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class AppDataStore {
	/**
	 * Handle shared by every instance method, fetched once in the constructor. The static
	 * saveAppDetail takes its own handle as a parameter instead of using this one.
	 */
	private SQLiteDatabase db;

	public AppDataStore(String usrname) {
		// Obtains the user's database through DatabaseManager; nothing in this class closes it.
		this.db = DatabaseManager.getInstance().getDatabase(usrname);
	}

	/**
	 * Static synchronized, so it locks on the class rather than an instance, serializing the
	 * count-then-write sequence across all callers of this method. Rows are keyed by app_id alone.
	 */
	public static synchronized void saveAppDetail(
			SQLiteDatabase db, PersonAppData appData) {
		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM all_app_detail WHERE app_id=?",
						new String[]{appData.app_id});
		int appcount = cursor.getCount();
		// Closing the count cursor before writing means no cursor is held open during the insert
		// or update.
		AppUtil.closeCursor(cursor);
		// 将截图信息拼接
		String screenimgids = "";
		String screenimgurls = "";
		// Each screenImgs entry holds the image id at index 0 and its URL at index 1, and the two
		// are joined into parallel '~'-separated strings. For example, [{"7","u7"},{"8","u8"}]
		// gives "7~8" and "u7~u8". A null or empty list leaves both strings empty.
		if (appData.screenImgs != null && appData.screenImgs.size() > 0) {
			for (int i = 0; i < appData.screenImgs.size(); i++) {
				// The separator is added only before items after the first, so the strings have no
				// leading or trailing '~'.
				if (i > 0) {
					screenimgids += "~";
					screenimgurls += "~";
				}
				screenimgids += appData.screenImgs.get(i)[0];
				screenimgurls += appData.screenImgs.get(i)[1];
			}
		}

		if (appcount == 0) {
			db.execSQL(
							"insert into all_app_detail (app_id, app_size, required, copyright, app_desc, app_level, recommend, screenimgid, screenimgurl, price, pricetype, duration) values (?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { appData.app_id, appData.app_size,
									appData.required, appData.copyright,
									appData.app_desc, appData.app_level,
									appData.recommend, screenimgids,
									screenimgurls, appData.price,
									appData.pricetype, appData.duration });
		} else {
			// The update rewrites every non-key column, screenshots included, so a call with no
			// screenshots replaces the stored ones with empty strings.
			ContentValues fileValue = new ContentValues();
			fileValue.put("app_size", appData.app_size);
			fileValue.put("required", appData.required);
			fileValue.put("copyright", appData.copyright);
			fileValue.put("app_desc", appData.app_desc);
			fileValue.put("app_level", appData.app_level);
			fileValue.put("recommend", appData.recommend);
			fileValue.put("screenimgid", screenimgids);
			fileValue.put("screenimgurl", screenimgurls);
			fileValue.put("price", appData.price);
			fileValue.put("pricetype", appData.pricetype);
			fileValue.put("duration", appData.duration);
			db.update("all_app_detail", fileValue, "app_id=?",
					new String[] { appData.app_id });
		}
	}

	/**
	 * Rows are keyed by the four values classname, classlevel, sortfields and app_id, so one app
	 * can appear in several listings. Instance-level synchronization serializes the
	 * check-then-write for callers that share this store.
	 */
	public synchronized void saveApp(String classname, String classlevel,
			String sortfields, PersonAppData appData) {
		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM all_app WHERE classname=? and classlevel=? and sortfields=? and app_id=?",
						new String[] { classname, classlevel, sortfields,
								appData.app_id });
		int appcount = cursor.getCount();
		AppUtil.closeCursor(cursor);
		if (appcount == 0) {
			// Values must stay in the same order as the 23 listed columns. Some field names differ
			// from the column names: app_logo_url goes to app_logo, app_install_url to
			// install_url, app_load_url to load_url and app_packagename to packagename.
			db.execSQL(
							"insert into all_app (classname, classlevel, sortfields, app_id, app_type, app_name,app_version, app_logo, app_rel_time, app_author, app_remarks, app_desc_url,install_url, load_url, packagename, install_status, app_class1_name, app_class1_priority,app_class1_code, app_class2_name, app_class2_priority, app_class2_code, priority) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { classname, classlevel, sortfields, appData.app_id,
							appData.app_type,
							appData.app_name,
							appData.app_version,
							appData.app_logo_url,
							appData.app_rel_time,
							appData.app_author,
							appData.app_remarks,
							appData.app_desc_url,
							appData.app_install_url,
							appData.app_load_url,
							appData.app_packagename,
							appData.install_status,
							appData.app_class1_name,
							appData.app_class1_priority,
							appData.app_class1_code,
							appData.app_class2_name,
							appData.app_class2_priority,
							appData.app_class2_code,
							appData.priority });
		} else {
			// The four key columns are not touched; every other column is overwritten from
			// appData.
			ContentValues fileValue = new ContentValues();
			fileValue.put("app_type", appData.app_type);
			fileValue.put("app_name", appData.app_name);
			fileValue.put("app_version", appData.app_version);
			fileValue.put("app_logo", appData.app_logo_url);
			fileValue.put("app_rel_time", appData.app_rel_time);
			fileValue.put("app_author", appData.app_author);
			fileValue.put("app_remarks", appData.app_remarks);
			fileValue.put("app_desc_url", appData.app_desc_url);
			fileValue.put("install_url", appData.app_install_url);
			fileValue.put("load_url", appData.app_load_url);
			fileValue.put("packagename", appData.app_packagename);
			fileValue.put("install_status", appData.install_status);
			fileValue.put("app_class1_name", appData.app_class1_name);
			fileValue.put("app_class1_priority", appData.app_class1_priority);
			fileValue.put("app_class1_code", appData.app_class1_code);
			fileValue.put("app_class2_name", appData.app_class2_name);
			fileValue.put("app_class2_priority", appData.app_class2_priority);
			fileValue.put("app_class2_code", appData.app_class2_code);
			fileValue.put("priority", appData.priority);
			db.update("all_app", fileValue,
					"classname=? and classlevel=? and sortfields=? and app_id=?",
					new String[] { classname, classlevel, sortfields,
							appData.app_id });
		}
	}

	/**
	 * Upsert keyed on appad_id. The url, messageurl and upd_time of an existing ad are replaced.
	 */
	public synchronized void saveAppAd(AppAdData appAddata) {
		Cursor cursor = db.rawQuery(
				"SELECT * FROM app_ad WHERE appad_id=?", new String[]{appAddata.appad_id});
		int appAdcount = cursor.getCount();
		AppUtil.closeCursor(cursor);
		if (appAdcount == 0) {
			db.execSQL(
			 "insert into app_ad (appad_id, url, messageurl, upd_time) values (?,?,?,?)",
			new Object[]{appAddata.appad_id,appAddata.url,appAddata.messageurl,appAddata.upd_time});
		} else {
		ContentValues fileValue = new ContentValues();
		fileValue.put("url", appAddata.url);
		fileValue.put("messageurl", appAddata.messageurl);
		fileValue.put("upd_time", appAddata.upd_time);
		db.update("app_ad", fileValue,"appad_id=?",new String[]{appAddata.appad_id});
		}
	}

	/**
	 * Upsert keyed on the category code; level, name, priority, logourl and upd_time are replaced
	 * on an existing row.
	 */
	public synchronized void saveAppClass(AppClassData appClassdata) {
		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM app_class WHERE code=?",
						new String[]{appClassdata.code});
		int AppClassdatacount = cursor.getCount();
		AppUtil.closeCursor(cursor);
		if (AppClassdatacount == 0) {
			db.execSQL("insert into app_class (code, level, name, priority,logourl,upd_time) values (?,?,?,?,?,?)",
					 new Object[]{appClassdata.code,appClassdata.level,appClassdata.name,appClassdata.priority,appClassdata.logourl,appClassdata.upd_time});
		} else {
			ContentValues fileValue = new ContentValues();
			fileValue.put("level", appClassdata.level);
			fileValue.put("name", appClassdata.name);
			fileValue.put("priority", appClassdata.priority);
			fileValue.put("logourl", appClassdata.logourl);
			fileValue.put("upd_time", appClassdata.upd_time);
			db.update("app_class", fileValue,
					"code=?",
			new String[]{appClassdata.code});
		}
	}

	/**
	 * Upsert keyed on recommend_id. The time is written to the column udp_time from the field
	 * upd_time, and the readers below use the same column name.
	 */
	public synchronized void saveAppsRecommend(AppsRecommendData appsRecommenddata) {
		Cursor cursor = db.rawQuery(
				"SELECT * FROM apps_recommend WHERE recommend_id=?", 
	new String[]{appsRecommenddata.recommend_id});
		int appsRecommenddatacount = cursor.getCount();
		AppUtil.closeCursor(cursor);
		if (appsRecommenddatacount == 0) {
			db.execSQL(
				"insert into apps_recommend (recommend_id, name, logourl,remark,webpageurl, udp_time) values (?,?,?,?,?,?)",
					new Object[]{appsRecommenddata.recommend_id,
							appsRecommenddata.name,
							appsRecommenddata.logourl,
							appsRecommenddata.remark,
							appsRecommenddata.webpageurl,
							appsRecommenddata.upd_time});
		} else {
			ContentValues fileValue = new ContentValues();
			fileValue.put("name", appsRecommenddata.name);
			fileValue.put("logourl", appsRecommenddata.logourl);
			fileValue.put("remark", appsRecommenddata.remark);
			fileValue.put("webpageurl", appsRecommenddata.webpageurl);
			fileValue.put("udp_time", appsRecommenddata.upd_time);
		db.update("apps_recommend", fileValue,
					"recommend_id=?",
				new String[]{appsRecommenddata.recommend_id});
		}
	}

	/**
	 * Upsert keyed on app_id that stores only the name and upd_time.
	 */
	public synchronized void saveRecentApp(PersonAppData appData) {
		Cursor cursor = db.rawQuery(
						"SELECT * FROM recent_app WHERE app_id=?",
						new String[] { appData.app_id });
		int appcount = cursor.getCount();
		AppUtil.closeCursor(cursor);

		if (appcount == 0) {
			db.execSQL(
							"insert into recent_app (app_id, app_name, upd_time) values (?,?,?)",
							new Object[] { appData.app_id, appData.app_name, appData.upd_time });
		} else {
			ContentValues fileValue = new ContentValues();
			fileValue.put("app_name", appData.app_name);
			fileValue.put("upd_time", appData.upd_time);
			db.update("recent_app", fileValue, "app_id=?",
					new String[] { appData.app_id });
		}
	}

	/**
	 * Removes only the rows of one listing slice (classname, classlevel, sortfields), leaving
	 * other listings and all_app_detail as they are. Failures are logged, not thrown, and the
	 * method is not synchronized.
	 */
	public void deleteApps(String classname, String classlevel,
			String sortfields) {
		try {
		db.delete("all_app", " classname=? and classlevel=? and sortfields=?",
				new String[] { classname, classlevel, sortfields });
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	/**
	 * Empties the whole app_ad table; an error is logged and the call returns normally.
	 */
	public void deleteAppAds() {
		try {
	 db.execSQL("delete from app_ad");
		} catch (Exception e) {
			Log.logException(e);
		} 
	}

	public void deleteAppClasses() {
		try {
		db.execSQL("delete from app_class");
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	/**
	 * Alias of deleteAppAds.
	 */
	public void clearAds() {
		deleteAppAds();
	}

	/**
	 * Alias of saveAppAd.
	 */
	public void saveAd(AppAdData appAddata) {
		saveAppAd(appAddata);
	}

	/**
	 * Alias of getAppAds.
	 */
	public ArrayList<AppAdData> getAdList() {
		return getAppAds();
	}

	/**
	 * Alias of deleteAppClasses.
	 */
	public void clearAppClasses() {
		deleteAppClasses();
	}

	/**
	 * Empties apps_recommend; errors are logged only.
	 */
	public void deleteAppsRecommend() {
		try {
			db.execSQL("delete from apps_recommend");
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	/**
	 * Empties recent_app; errors are logged only.
	 */
	public void deleteRecentApps() {
		try {
			db.execSQL("delete from recent_app");
		} catch (Exception e) {
			Log.logException(e);
		}
	}

	public String getAppAdUpdateTime() {
		String updtime = "";
		Cursor cursor = null;
		try {
			// Only the first row returned is read, and the query has no ORDER BY, so rows with
			// different upd_time values give whichever row SQLite returns first. An empty table or
			// an error yields "".
			cursor = db.rawQuery("select upd_time from app_ad", null);
		if (cursor != null && cursor.moveToFirst()) {
			updtime = cursor.getString(cursor.getColumnIndex("upd_time"));
		}
		} catch (Exception e) {
			Log.logException(e);
		} finally {
			AppUtil.closeCursor(cursor);
		}
		return updtime;
	}

	public ArrayList<PersonAppData> getApps(int Page, int PageSize,
			String classlevel, String classname, String sortfields) {
		ArrayList<PersonAppData> apps = new ArrayList<PersonAppData>();
		Cursor cursor = null;
		try {
			// The LIMIT clause gets offset Page*PageSize and count PageSize, passed as strings.
			// For example, Page 2 and PageSize 10 give limit 20,10, the 21st to 30th matching
			// rows, so Page starts at 0. There is no ORDER BY.
			cursor = db
					.rawQuery(
							"select app_id, app_type, app_name, app_version, app_logo, app_rel_time, app_author, app_remarks, app_desc_url, install_url, load_url, packagename, install_status, app_class1_name, app_class1_priority, app_class1_code, app_class2_name, app_class2_priority, app_class2_code, priority from all_app where classname = ? and classlevel = ? and sortfields = ? limit ?,?",
							new String[] { classname, classlevel, sortfields,
									Page * PageSize + "", PageSize + "" });
		// Only listing columns are filled. Detail fields such as app_size, app_desc and screenImgs
		// come from getAppDetail.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				PersonAppData appData = new PersonAppData();
				appData.app_id = cursor.getString(cursor
						.getColumnIndex("app_id"));
				appData.app_type = cursor.getString(cursor
						.getColumnIndex("app_type"));
				appData.app_name = cursor.getString(cursor
						.getColumnIndex("app_name"));
				appData.app_version = cursor.getString(cursor
						.getColumnIndex("app_version"));
				appData.app_logo_url = cursor.getString(cursor
						.getColumnIndex("app_logo"));
				appData.app_rel_time = cursor.getString(cursor
						.getColumnIndex("app_rel_time"));
				appData.app_author = cursor.getString(cursor
						.getColumnIndex("app_author"));
				appData.app_remarks = cursor.getString(cursor
						.getColumnIndex("app_remarks"));
				appData.app_desc_url = cursor.getString(cursor
						.getColumnIndex("app_desc_url"));
				appData.app_install_url = cursor.getString(cursor
						.getColumnIndex("install_url"));
				appData.app_load_url = cursor.getString(cursor
						.getColumnIndex("load_url"));
				appData.app_packagename = cursor.getString(cursor
						.getColumnIndex("packagename"));
				appData.install_status = cursor.getString(cursor
						.getColumnIndex("install_status"));
				appData.app_class1_name = cursor.getString(cursor
						.getColumnIndex("app_class1_name"));
				appData.app_class1_priority = cursor.getString(cursor
						.getColumnIndex("app_class1_priority"));
				appData.app_class1_code = cursor.getString(cursor
						.getColumnIndex("app_class1_code"));
				appData.app_class2_name = cursor.getString(cursor
						.getColumnIndex("app_class2_name"));
				appData.app_class2_priority = cursor.getString(cursor
						.getColumnIndex("app_class2_priority"));
				appData.app_class2_code = cursor.getString(cursor
						.getColumnIndex("app_class2_code"));
				appData.priority = cursor.getString(cursor
						.getColumnIndex("priority"));
				apps.add(appData);
			} while (cursor.moveToNext());
		}
		} catch (Exception e) {
			Log.logException(e);
		} finally {
			AppUtil.closeCursor(cursor);
		}
		return apps;
	}

	/**
	 * Returns null when no detail row exists. The loop replaces appData on each row, so with
	 * several rows the last one wins, though saveAppDetail keeps one row per app_id.
	 */
	public PersonAppData getAppDetail(String app_id) {
		PersonAppData appData=null;
		net.sqlcipher.Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"select * from all_app_detail where app_id = ?",new String[]{app_id});
		if (cursor != null && cursor.moveToFirst()) {
			do {
				appData = new PersonAppData();
				appData.app_id = cursor.getString(cursor
						.getColumnIndex("app_id"));
				appData.app_size = cursor.getString(cursor
						.getColumnIndex("app_size"));
				appData.required = cursor.getString(cursor
						.getColumnIndex("required"));
				appData.copyright = cursor.getString(cursor
						.getColumnIndex("copyright"));
				appData.app_desc = cursor.getString(cursor
						.getColumnIndex("app_desc"));
				appData.app_level = cursor.getString(cursor
						.getColumnIndex("app_level"));
				appData.recommend = cursor.getString(cursor
						.getColumnIndex("recommend"));
				appData.price = cursor.getString(cursor
						.getColumnIndex("price"));
				appData.pricetype = cursor.getString(cursor
						.getColumnIndex("pricetype"));
				appData.duration = cursor.getString(cursor
						.getColumnIndex("duration"));
				String screenImgids = cursor.getString(cursor
						.getColumnIndex("screenimgid"));
				String screenImgurls = cursor.getString(cursor
						.getColumnIndex("screenimgurl"));
				// Reverses the join in saveAppDetail by pairing the two split arrays by index:
				// "7~8" and "u7~u8" become {"7","u7"} and {"8","u8"}. This relies on both strings
				// having the same number of parts.
				String[] screenids = screenImgids.split("~");
				String[] screenurls = screenImgurls.split("~");
				if (screenids != null && screenids.length > 0) {
					String[] strings = null;
					for (int i = 0; i < screenids.length; i++) {
						strings = new String[]{screenids[i], screenurls[i]};
						appData.screenImgs.add(strings);
					}
				}
			} while (cursor.moveToNext());
		}
		} catch (Exception e) {
			Log.logException(e);
		} finally {
			AppUtil.closeCursor(cursor);
		}
		return appData;
	}

	public ArrayList<AppAdData> getAppAds() {
		ArrayList<AppAdData> appAdsList = new ArrayList<AppAdData>();
		Cursor cursor = null;
		try {
			// Reads every ad row with all four columns, including upd_time.
			cursor = db.rawQuery(
				"select * from app_ad", null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
			AppAdData appAddata = new AppAdData();
			appAddata.appad_id = cursor.getString(cursor
			.getColumnIndex("appad_id"));
			appAddata.url = cursor.getString(cursor
			.getColumnIndex("url"));
			appAddata.messageurl = cursor.getString(cursor
			.getColumnIndex("messageurl"));
			appAddata.upd_time = cursor.getString(cursor
			.getColumnIndex("upd_time"));
			appAdsList.add(appAddata);
			} while (cursor.moveToNext());
		}
		} catch (Exception e) {
			Log.logException(e);
		} finally {
			AppUtil.closeCursor(cursor);
		}
		return appAdsList;
	}

	public ArrayList<AppClassData> getAppClasses() {
		ArrayList<AppClassData> appClassesList = new ArrayList<AppClassData>();
		Cursor cursor = null;
		try {
			// upd_time is not selected, so it stays unset on the returned objects.
			// getAppClassUpdateTime reads it instead.
			cursor = db
					.rawQuery(
							"select code, level, name, priority,logourl from app_class", null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				AppClassData appClassData = new AppClassData();
				appClassData.code = cursor.getString(cursor
						.getColumnIndex("code")); // CODE字段
				appClassData.level = cursor.getString(cursor
						.getColumnIndex("level")); // 分类级别字段
				appClassData.name = cursor.getString(cursor
						.getColumnIndex("name")); // 名称字段
				appClassData.priority = cursor.getString(cursor
						.getColumnIndex("priority")); // 排序级别字段
				appClassData.logourl = cursor.getString(cursor
						.getColumnIndex("logourl")); // 图标地址字段
				appClassesList.add(appClassData);
			} while (cursor.moveToNext());
		}
		} catch (Exception e) {
			Log.logException(e);
		} finally {
			AppUtil.closeCursor(cursor);
		}
		return appClassesList;
	}

	public String getAppClassUpdateTime() {
		String updtime = "";
		Cursor cursor = null;
		try {
			// Returns upd_time from the first row SQLite returns, or "" when the table is empty or
			// the query fails.
			cursor = db
					.rawQuery(
							"select upd_time from app_class", null);
		if (cursor != null && cursor.moveToFirst()) {
			updtime = cursor.getString(cursor.getColumnIndex("upd_time"));
		}
		} catch (Exception e) {
			Log.logException(e);
		} finally {
			AppUtil.closeCursor(cursor);
		}
		return updtime;
	}

	public ArrayList<AppsRecommendData> getAppsRecommend() {
		ArrayList<AppsRecommendData> appsRecommendList = new ArrayList<AppsRecommendData>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
						"select * from apps_recommend", null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				AppsRecommendData appsRecommenddata = new AppsRecommendData();
				appsRecommenddata.recommend_id = cursor.getString(cursor
						.getColumnIndex("recommend_id"));
				appsRecommenddata.name = cursor.getString(cursor
						.getColumnIndex("name"));
				appsRecommenddata.logourl = cursor.getString(cursor
						.getColumnIndex("logourl"));
				appsRecommenddata.remark = cursor.getString(cursor
						.getColumnIndex("remark"));
				appsRecommenddata.webpageurl = cursor.getString(cursor
						.getColumnIndex("webpageurl"));
				// The stored time comes from the column udp_time, the same name saveAppsRecommend
				// writes to.
				appsRecommenddata.upd_time = cursor.getString(cursor
						.getColumnIndex("udp_time"));
				appsRecommendList.add(appsRecommenddata);
			} while (cursor.moveToNext());
		}
		} catch (Exception e) {
			Log.logException(e);
		} finally {
			AppUtil.closeCursor(cursor);
		}
		return appsRecommendList;
	}

	public String getAppsRecommendUpdateTime() {
		String updtime = "";
		Cursor cursor = null;
		try {
			// Reads udp_time, not upd_time, from the first returned row; "" on an empty table or
			// an error.
			cursor = db.rawQuery("select udp_time from apps_recommend", null);
		if (cursor != null && cursor.moveToFirst()) {
			updtime = cursor.getString(cursor.getColumnIndex("udp_time"));
		}
		} catch (Exception e) {
			Log.logException(e);
		} finally {
			AppUtil.closeCursor(cursor);
		}
		return updtime;
	}

	public String getRecentAppUpdateTime() {
		String updtime = "";
		Cursor cursor = null;
		try {
// Returns the first returned row's upd_time, or "" when recent_app is empty or the query fails.
cursor = db.rawQuery("select upd_time from recent_app", null);
		if (cursor != null && cursor.moveToFirst()) {
			updtime = cursor.getString(cursor.getColumnIndex("upd_time"));
		}
		} catch (Exception e) {
			Log.logException(e);
		} finally {
			AppUtil.closeCursor(cursor);
		}
		return updtime;
	}

	public ArrayList<PersonAppData> getRecentApps() {
		ArrayList<PersonAppData> apps = new ArrayList<PersonAppData>();
		Cursor cursor = null;
		try {
			// Only app_id and app_name are copied; upd_time is stored but not read back here.
			cursor = db.rawQuery("select * from recent_app", null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				PersonAppData appData = new PersonAppData();
				appData.app_id = cursor.getString(cursor
						.getColumnIndex("app_id"));
				appData.app_name = cursor.getString(cursor
						.getColumnIndex("app_name"));
				apps.add(appData);
			} while (cursor.moveToNext());
		}
		} catch (Exception e) {
			Log.logException(e);
		} finally {
			AppUtil.closeCursor(cursor);
		}
		return apps;
	}

	/**
	 * Matches on app_id alone, so install_status changes in every all_app row for that app, across
	 * all classname, classlevel and sortfields listings. all_app_detail is not touched.
	 */
	public synchronized void updateInstallStatus(PersonAppData appData) {
		ContentValues fileValue = new ContentValues();
		fileValue.put("install_status", appData.install_status);
		db.update("all_app", fileValue, "app_id = ?",
				new String[] { appData.app_id });
	}
}
