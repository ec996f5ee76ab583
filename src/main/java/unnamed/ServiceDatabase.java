/*
 * Stores and reads cached service-catalogue data (service classes, ads, recommendations, the full
 * service list, per-app details, recent services, and the user's own and main-screen services) in
 * a SQLCipher database. Every instance method works through the single database handle taken in
 * the constructor. A few methods take the handle as a parameter instead so they can run inside a
 * transaction opened by another method. Writers come in two shapes: upserts that count matching
 * rows and then insert or update, and replace methods that delete a table's rows and reinsert a
 * whole list. Readers map each cursor row into a data object and close the cursor in a finally
 * block.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DateUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.AppsRecommendData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.core.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Each public reader returns an empty list or "" when a table has no rows or a query throws,
 * because the exception is logged and swallowed. The list readers return null only when rawQuery
 * itself yields a null cursor, so callers must handle null, empty and filled results.
 */
public class ServiceDatabase {

	/**
	 * Handle shared by every instance method; it is set once in the constructor and never
	 * replaced.
	 */
	private SQLiteDatabase db;

	/**
	 * The handle comes from DatabaseManager for the given uri; no query runs here.
	 */
	public ServiceDatabase(String uri) {
		this.db = DatabaseManager.getInstance().getDatabase(uri);
	}

	/**
	 * Upserts one row of all_service_detail keyed by app_id, using the caller's database rather
	 * than the instance field. Because the method is static synchronized, it locks on the class
	 * object, so it does not exclude the instance methods, which lock on the instance.
	 */
	public static synchronized void saveServiceDetail(
			SQLiteDatabase db, PersonAppData paData) {

		Cursor c = db.rawQuery(
				"SELECT * FROM all_service_detail WHERE app_id=?",
				new String[] { String.valueOf(paData.app_id) });
		// Only the row count is needed to choose between insert and update, so the cursor is
		// closed right after counting.
		int cnt = c.getCount();
		if (c != null) {
			c.close();
		}

		// Screenshot pairs are flattened into two parallel "~"-joined strings, ids in one and urls
		// in the other. For example, [["1","u1"],["2","u2"]] becomes "1~2" and "u1~u2".
		// getServiceDetail splits them back by position, so the two strings must keep the same
		// element order and count.
		String screenImgIds = "";
		String screenImgUrls = "";
		if (paData.screenImgs != null && paData.screenImgs.size() > 0) {
			for (int i = 0; i < paData.screenImgs.size(); i++) {
				if (i > 0) {
					screenImgIds = screenImgIds + "~";
					screenImgUrls = screenImgUrls + "~";
				}
				screenImgIds = screenImgIds + paData.screenImgs.get(i)[0];
				screenImgUrls = screenImgUrls + paData.screenImgs.get(i)[1];
			}
		}

		// With no existing row for this app_id, all twelve columns, including app_id, are
		// inserted.
		if (cnt == 0) {
			db.execSQL(
					"insert into all_service_detail (app_id, app_size, required, copyright, app_desc, app_level, recommend, screenimgid, screenimgurl, price, pricetype, duration) values (?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { paData.app_id, paData.app_size, paData.required,
							paData.copyright, paData.app_desc, paData.app_level,
							paData.recommend, screenImgIds, screenImgUrls,
							paData.price, paData.pricetype, paData.duration });
		} else {
			// The update path writes every column except app_id, which stays the key used in the
			// where clause.
			ContentValues cv = new ContentValues();
			cv.put("app_size", paData.app_size);
			cv.put("required", paData.required);
			cv.put("copyright", paData.copyright);
			cv.put("app_desc", paData.app_desc);
			cv.put("app_level", paData.app_level);
			cv.put("recommend", paData.recommend);
			cv.put("screenimgid", screenImgIds);
			cv.put("screenimgurl", screenImgUrls);
			cv.put("price", paData.price);
			cv.put("pricetype", paData.pricetype);
			cv.put("duration", paData.duration);

			db.update("all_service_detail", cv,
					"app_id=?",
					new String[] { paData.app_id });
		}
	}

	/**
	 * Adds one main-screen recommended app row with the same 27-column layout as recent_service
	 * and myservice, so readPersonAppData can read all three tables.
	 */
	private void insertMainRecommend(String enter_code, String empid,
			PersonAppData paData) {
		db.execSQL(
				"insert into main_service_recommend(enter_code, empid, app_id, app_type, app_name, app_version, app_logo_url, app_rel_time, app_author, app_remarks, app_install_url, app_load_url, app_packagename, app_transact_key, param, app_class1_name,app_class1_priority,app_class1_code,app_class2_name,app_class2_priority,app_class2_code,priority,category_code, category_name,upd_time,browser,location) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { enter_code, empid, paData.app_id, paData.app_type,
						paData.app_name, paData.app_version, paData.app_logo_url,
						paData.app_rel_time, paData.app_author, paData.app_remarks,
						paData.app_install_url, paData.app_load_url,
						paData.app_packagename, paData.app_transact_key,
						paData.param, paData.app_class1_name,
						paData.app_class1_priority, paData.app_class1_code,
						paData.app_class2_name, paData.app_class2_priority,
						paData.app_class2_code, paData.priority,
						paData.categoryId, paData.categoryName, paData.upd_time,
						paData.browser, paData.location });
	}

	/**
	 * Inserts a main-screen class row; replaceMainClasses is the only caller and clears the table
	 * first, so there is no duplicate check.
	 */
	private void insertMainClass(AppClassData classData) {
		db.execSQL(
				"insert into main_service_class (code, level, name, priority,logourl,upd_time) values (?,?,?,?,?,?)",
				new Object[] { classData.code, classData.level, classData.name,
						classData.priority, classData.logourl, classData.upd_time });
	}

	/**
	 * Same column list and argument order as insertMainRecommend, targeting recent_service.
	 */
	private void insertRecentService(String enter_code, String empid,
			PersonAppData paData) {
		db.execSQL(
				"insert into recent_service (enter_code, empid, app_id, app_type, app_name, app_version, app_logo_url, app_rel_time, app_author, app_remarks, app_install_url, app_load_url, app_packagename, app_transact_key, param, app_class1_name,app_class1_priority,app_class1_code,app_class2_name,app_class2_priority,app_class2_code,priority,category_code, category_name,upd_time,browser,location) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { enter_code, empid, paData.app_id, paData.app_type,
						paData.app_name, paData.app_version, paData.app_logo_url,
						paData.app_rel_time, paData.app_author, paData.app_remarks,
						paData.app_install_url, paData.app_load_url,
						paData.app_packagename, paData.app_transact_key,
						paData.param, paData.app_class1_name,
						paData.app_class1_priority, paData.app_class1_code,
						paData.app_class2_name, paData.app_class2_priority,
						paData.app_class2_code, paData.priority,
						paData.categoryId, paData.categoryName, paData.upd_time,
						paData.browser, paData.location });
	}

	/**
	 * Copies the shared 27-column layout from the cursor's current row into appAd; the cursor must
	 * already be positioned on a row. Each column is looked up by name, so the select must include
	 * every listed column, as "select *" does.
	 */
	private void readPersonAppData(Cursor c, PersonAppData appAd) {
		appAd.app_id = c.getString(c
				.getColumnIndex("app_id"));
		appAd.app_type = c.getString(c
				.getColumnIndex("app_type"));
		appAd.app_name = c.getString(c
				.getColumnIndex("app_name"));
		appAd.app_version = c.getString(c
				.getColumnIndex("app_version"));
		appAd.app_logo_url = c.getString(c
				.getColumnIndex("app_logo_url"));
		appAd.app_rel_time = c.getString(c
				.getColumnIndex("app_rel_time"));
		appAd.app_author = c.getString(c
				.getColumnIndex("app_author"));
		appAd.app_remarks = c.getString(c
				.getColumnIndex("app_remarks"));
		appAd.app_install_url = c.getString(c
				.getColumnIndex("app_install_url"));
		appAd.app_load_url = c.getString(c
				.getColumnIndex("app_load_url"));
		appAd.app_packagename = c.getString(c
				.getColumnIndex("app_packagename"));

		appAd.app_transact_key = c.getString(c
				.getColumnIndex("app_transact_key"));
		appAd.enter_code = c.getString(c
				.getColumnIndex("enter_code"));
		appAd.empid = c.getString(c.getColumnIndex("empid"));
		appAd.param = c.getString(c.getColumnIndex("param"));

		appAd.app_class1_name = c.getString(c
				.getColumnIndex("app_class1_name"));
		appAd.app_class1_priority = c.getString(c
				.getColumnIndex("app_class1_priority"));
		appAd.app_class1_code = c.getString(c
				.getColumnIndex("app_class1_code"));

		appAd.app_class2_name = c.getString(c
				.getColumnIndex("app_class2_name"));
		appAd.app_class2_priority = c.getString(c
				.getColumnIndex("app_class2_priority"));
		appAd.app_class2_code = c.getString(c
				.getColumnIndex("app_class2_code"));

		appAd.priority = c.getString(c
				.getColumnIndex("priority"));

		appAd.categoryName = c.getString(c.getColumnIndex("category_name"));
		appAd.categoryId = c.getString(c.getColumnIndex("category_code"));
		appAd.upd_time = c.getString(c.getColumnIndex("upd_time"));
		appAd.browser = c.getString(c.getColumnIndex("browser"));
		// location is stored and read as an integer. The readers filter on 0 for the listed apps,
		// and removeDuplicateMyServices handles 0 and 1 separately.
		appAd.location = c.getInt(c.getColumnIndex("location"));
	}

	/**
	 * Removes every recent_service row. Failures are only logged, so replaceRecentServices still
	 * goes on to insert.
	 */
	private void clearRecentServices() {
		try {
			db.execSQL("delete from recent_service");
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Reads the service_class rows written by saveServiceClass; upd_time is not selected and is
	 * left unset on the returned objects.
	 */
	public ArrayList<AppClassData> getServiceClasses() {
		ArrayList<AppClassData> list = new ArrayList<AppClassData>();
		Cursor c = null;
		try {
			c = db.rawQuery(
					"select code, level, name, priority,logourl from service_class",
					null);
			// A null cursor yields null instead of an empty list; the finally block still runs but
			// has nothing to close.
			if (c == null) {
				return null;
			}
			if (c != null && c.moveToFirst()) {
				do {
					AppClassData appClass = new AppClassData();
					appClass.code = c.getString(c
							.getColumnIndex("code"));
					appClass.level = c.getString(c
							.getColumnIndex("level"));
					appClass.name = c.getString(c
							.getColumnIndex("name"));
					appClass.priority = c.getString(c
							.getColumnIndex("priority"));
					appClass.logourl = c.getString(c
							.getColumnIndex("logourl"));
					list.add(appClass);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ignore) {
				}
			}
		}
		return list;
	}

	/**
	 * Returns upd_time from the first row of service_class only, or "" if the table is empty or
	 * the query fails. A caller sees one timestamp for the whole table even if rows differ.
	 */
	public String getServiceClassUpdTime() {
		String upd_time = "";
		Cursor c = null;
		try {
			c = db.rawQuery("select upd_time from service_class", null);
			if (c != null && c.moveToFirst()) {
				upd_time = c
						.getString(c.getColumnIndex("upd_time"));
			}
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return upd_time;
	}

	/**
	 * The upd_time field of each result is filled from the column named "udp_time", the same name
	 * saveServicesRecommend writes to.
	 */
	public ArrayList<AppsRecommendData> getServicesRecommends() {
		ArrayList<AppsRecommendData> list = new ArrayList<AppsRecommendData>();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from services_recommend", null);
			if (c == null) {
				return null;
			}
			if (c != null && c.moveToFirst()) {
				do {
					AppsRecommendData appAd = new AppsRecommendData();
					appAd.recommend_id = c.getString(c
							.getColumnIndex("recommend_id"));
					appAd.name = c.getString(c
							.getColumnIndex("name"));
					appAd.logourl = c.getString(c
							.getColumnIndex("logourl"));
					appAd.remark = c.getString(c
							.getColumnIndex("remark"));
					appAd.webpageurl = c.getString(c
							.getColumnIndex("webpageurl"));
					appAd.upd_time = c.getString(c
							.getColumnIndex("udp_time"));

					list.add(appAd);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ignore) {
				}
			}
		}
		return list;
	}

	/**
	 * Like getServiceClassUpdTime, this takes the first row's "udp_time" value, or "" when there
	 * are no rows or on error.
	 */
	public String getServicesRecommendUpdTime() {
		String upd_time = "";
		Cursor c = null;
		try {
			c = db.rawQuery("select udp_time from services_recommend", null);
			if (c != null && c.moveToFirst()) {
				upd_time = c
						.getString(c.getColumnIndex("udp_time"));
			}
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return upd_time;
	}

	/**
	 * Builds the main-screen tree: loads every main_service_class row, then attaches to each class
	 * the recommended apps for this enter_code and empid whose app_class1_code matches the class
	 * code. The class objects in the returned list are the same instances produced by
	 * getMainClasses, and apps are appended to their applist in place.
	 */
	public List<AppClassData> getMainClassesWithApps(String enter_code,
			String empid) {
		List<AppClassData> datas = new ArrayList<AppClassData>();
		ArrayList<AppClassData> classList = getMainClasses();
		// get classes
		if (classList == null) {
			return datas;
		}

		// If the recommend query returns null, the result stays empty even though classes were
		// found.
		List<PersonAppData> recommendList = getMainRecommendApps(enter_code,
				empid);
		if (recommendList == null) {
			return datas;
		}

		// Classes are added before filtering, so a class with no matching apps is still returned
		// with its applist unchanged.
		datas.addAll(classList);

		// filter class with apps
		for (AppClassData classData : datas) {
			// Classes with an empty code never receive apps. Apps with an empty app_class1_code
			// are skipped inside the inner loop.
			if (TextUtils.isEmpty(classData.code)) {
				continue;
			}

			for (PersonAppData paData : recommendList) {
				if (TextUtils.isEmpty(paData.app_class1_code)) {
					continue;
				}

				// Matching ignores case, so a class "A01" collects apps whose code is "a01". If
				// two classes share a code, each one gets the same app objects.
				if (classData.code
						.equalsIgnoreCase(paData.app_class1_code)) {
					classData.applist.add(paData);
				}
			}
		}

		return datas;
	}

	/**
	 * Returns only location 0 rows of main_service_recommend for one enter_code and empid, ordered
	 * by category_code, then app_id.
	 */
	public ArrayList<PersonAppData> getMainRecommendApps(String enter_code,
			String empid) {
		ArrayList<PersonAppData> list = new ArrayList<PersonAppData>();
		Cursor c = null;
		try {
			// Runs the myservice de-duplication before reading. That step touches only the
			// myservice table, not main_service_recommend.
			removeDuplicateMyServices();
			c = db.rawQuery(
					"select * from main_service_recommend where enter_code = ? and empid = ? and location=0 order by category_code, app_id",
					new String[] { enter_code, empid });
			if (c == null) {
				return null;
			}
			if (c != null && c.moveToFirst()) {
				do {
					PersonAppData appAd = new PersonAppData();
					readPersonAppData(c, appAd);
					list.add(appAd);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ignore) {
				}
			}
		}
		return list;
	}

	/**
	 * Same mapping as getServiceClasses, but reads main_service_class, which replaceMainClasses
	 * fills.
	 */
	public ArrayList<AppClassData> getMainClasses() {
		ArrayList<AppClassData> list = new ArrayList<AppClassData>();
		Cursor c = null;
		try {
			c = db.rawQuery(
					"select code, level, name, priority,logourl from main_service_class",
					null);
			if (c == null) {
				return null;
			}
			if (c != null && c.moveToFirst()) {
				do {
					AppClassData appClass = new AppClassData();
					appClass.code = c.getString(c
							.getColumnIndex("code"));
					appClass.level = c.getString(c
							.getColumnIndex("level"));
					appClass.name = c.getString(c
							.getColumnIndex("name"));
					appClass.priority = c.getString(c
							.getColumnIndex("priority"));
					appClass.logourl = c.getString(c
							.getColumnIndex("logourl"));
					list.add(appClass);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ignore) {
				}
			}
		}
		return list;
	}

	/**
	 * Takes upd_time from the first recent_service row. replaceRecentServices writes each row's
	 * own upd_time, and this returns "" when the table is empty.
	 */
	public String getRecentServiceUpdTime() {
		String upd_time = "";
		Cursor c = null;
		try {
			c = db.rawQuery("select upd_time from recent_service", null);
			if (c != null && c.moveToFirst()) {
				upd_time = c
						.getString(c.getColumnIndex("upd_time"));
			}
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return upd_time;
	}

	/**
	 * Reads every recent_service row in query order, with no filter on location, enter_code or
	 * empid.
	 */
	public ArrayList<PersonAppData> getRecentServices() {
		ArrayList<PersonAppData> list = new ArrayList<PersonAppData>();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from recent_service", null);
			if (c == null) {
				return null;
			}
			if (c != null && c.moveToFirst()) {
				do {
					PersonAppData appAd = new PersonAppData();
					readPersonAppData(c, appAd);
					list.add(appAd);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ignore) {
				}
			}
		}
		return list;
	}

	/**
	 * Replaces the myservice rows for one location inside a single transaction. Because the delete
	 * and the inserts share the transaction, an exception while inserting rolls back the delete as
	 * well, leaving the old rows in place.
	 */
	public synchronized void replaceMyServices(List<PersonAppData> dataList,
			int location) {
		try {
			// One timestamp is taken before the loop so every inserted row carries the same
			// upd_time.
			String updTime = DateUtils.getCurrentDateTime("-", ":");
			this.db.beginTransaction();

			// clearMyServices catches its own exceptions, so a failed delete does not stop the
			// transaction from being marked successful after the inserts. When location is 0 it
			// also empties serviceviewcategorylist.
			clearMyServices(this.db, location);

			// myservice
			for (PersonAppData paData : dataList) {
				// This overwrites upd_time on the caller's objects, not on copies.
				paData.upd_time = updTime;
				// Rows are written with empty enter_code and empid. The location stored is each
				// item's own location field, not the method's location argument.
				insertMyService(this.db, "", "", paData);
			}

			// Marking success is the last step in the try block, so any earlier exception skips it
			// and endTransaction rolls back.
			this.db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction runs on both paths: it commits if success was marked and rolls back
			// otherwise.
			this.db.endTransaction();
		}
	}

	/**
	 * A null list returns before anything is deleted, so the existing main-screen data is kept. An
	 * empty list deletes both tables and inserts nothing.
	 */
	public synchronized void replaceMainClasses(String enterCode, String empid,
			List<AppClassData> dataList) {
		if (dataList == null) {
			return;
		}

		// Both tables are cleared for every enter_code and empid, not just the ones passed in. No
		// transaction is opened, so an exception partway through reaches the caller with earlier
		// deletes and inserts already applied.
		db.delete("main_service_class", null, null);
		db.delete("main_service_recommend", null, null);

		// Each class row is inserted even when its applist is null; only the app inserts are
		// skipped for it.
		for (AppClassData classData : dataList) {
			insertMainClass(classData);

			if (classData.applist == null) {
				continue;
			}

			for (PersonAppData appData : classData.applist) {
				insertMainRecommend(enterCode, empid, appData);
			}

		}
	}

	/**
	 * Clears and refills recent_service without a transaction. If dataList is null, the
	 * NullPointerException is logged after the table has already been emptied.
	 */
	public synchronized void replaceRecentServices(List<PersonAppData> dataList) {
		try {
			clearRecentServices();

			for (PersonAppData paData : dataList) {
				// Recent rows are stored with empty enter_code and empid, and keep whatever
				// upd_time the caller set.
				insertRecentService("", "", paData);
			}
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Updates install_status for every all_service row with this app_id, across all classnames,
	 * because the where clause does not include classname.
	 */
	public synchronized void updateInstallStatus(PersonAppData appAd) {
		ContentValues cv = new ContentValues();
		cv.put("install_status", appAd.install_status);

		db.update("all_service", cv,
				"app_id = ?",
				new String[] { appAd.app_id });
	}

	/**
	 * Upserts an all_service row keyed by the pair (classname, app_id), so one app can appear once
	 * under each classname. app_logo_url, app_install_url, app_load_url and app_packagename are
	 * stored in the columns app_logo, install_url, load_url and packagename, which getAllServices
	 * maps back.
	 */
	public synchronized void saveAllService(String classname,
			String classlevel, String sortfields, PersonAppData appAd) {
		Cursor c = db.rawQuery(
				"SELECT * FROM all_service WHERE classname=? and app_id=?",
				new String[] { String.valueOf(classname),
						String.valueOf(appAd.app_id) });
		int cnt = c.getCount();
		if (c != null) {
			c.close();
		}
		// String.valueOf in the lookup turns a null classname into the text "null", while the
		// insert binds the raw value.
		if (cnt == 0) {
			db.execSQL(
					"insert into all_service (classname, classlevel, sortfields, app_id, app_type, app_name, app_version, app_logo, app_rel_time, app_author, app_remarks, app_desc_url, install_url, load_url, packagename, install_status, app_class1_name, app_class1_priority, app_class1_code, app_class2_name, app_class2_priority, app_class2_code, priority, app_class) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { classname, classlevel, sortfields,
							appAd.app_id, appAd.app_type, appAd.app_name,
							appAd.app_version, appAd.app_logo_url,
							appAd.app_rel_time, appAd.app_author,
							appAd.app_remarks, appAd.app_desc_url,
							appAd.app_install_url, appAd.app_load_url,
							appAd.app_packagename, appAd.install_status,
							appAd.app_class1_name, appAd.app_class1_priority,
							appAd.app_class1_code, appAd.app_class2_name,
							appAd.app_class2_priority, appAd.app_class2_code,
							appAd.priority, appAd.app_class });
		} else {
			ContentValues cv = new ContentValues();
			cv.put("app_type", appAd.app_type);
			cv.put("app_name", appAd.app_name);
			cv.put("app_version", appAd.app_version);
			cv.put("app_logo", appAd.app_logo_url);
			cv.put("app_rel_time", appAd.app_rel_time);
			cv.put("app_author", appAd.app_author);
			cv.put("app_remarks", appAd.app_remarks);
			cv.put("app_desc_url", appAd.app_desc_url);
			cv.put("install_url", appAd.app_install_url);
			cv.put("load_url", appAd.app_load_url);
			cv.put("packagename", appAd.app_packagename);
			cv.put("install_status", appAd.install_status);
			cv.put("app_class1_name", appAd.app_class1_name);
			cv.put("app_class1_priority",
					appAd.app_class1_priority);
			cv.put("app_class1_code", appAd.app_class1_code);
			cv.put("app_class2_name", appAd.app_class2_name);
			cv.put("app_class2_priority",
					appAd.app_class2_priority);
			cv.put("app_class2_code", appAd.app_class2_code);
			cv.put("priority", appAd.priority);
			cv.put("app_class", appAd.app_class);

			// The update sets every column except the key pair classname and app_id.
			this.db.update("all_service", cv,
					"classname=? and app_id=?", new String[] {
							classname, appAd.app_id });
		}
	}

	/**
	 * Upserts one service_ad row keyed by appad_id; the update path rewrites url, messageurl and
	 * upd_time.
	 */
	public synchronized void saveServiceAd(AppAdData adData) {
		Cursor c = db.rawQuery("SELECT * FROM service_ad WHERE appad_id=?",
				new String[] { String.valueOf(adData.appad_id) });
		int cnt = c.getCount();
		if (c != null) {
			c.close();
		}

		if (cnt == 0) {
			db.execSQL(
					"insert into service_ad (appad_id, url, messageurl, upd_time) values (?,?,?,?)",
					new Object[] { adData.appad_id, adData.url,
							adData.messageurl, adData.upd_time });
		} else {
			ContentValues cv = new ContentValues();
			cv.put("url", adData.url);
			cv.put("messageurl", adData.messageurl);
			cv.put("upd_time", adData.upd_time);

			this.db.update("service_ad", cv,
					"appad_id=?",
					new String[] { adData.appad_id });
		}
	}

	/**
	 * Upserts one service_class row keyed by code, the same pattern as saveServiceAd.
	 */
	public synchronized void saveServiceClass(AppClassData classData) {
		Cursor c = db.rawQuery("SELECT * FROM service_class WHERE code=?",
				new String[] { String.valueOf(classData.code) });
		int cnt = c.getCount();
		if (c != null) {
			c.close();
		}
		if (cnt == 0) {
			db.execSQL(
					"insert into service_class (code, level, name, priority,logourl,upd_time) values (?,?,?,?,?,?)",
					new Object[] { classData.code, classData.level,
							classData.name, classData.priority,
							classData.logourl, classData.upd_time });
		} else {
			ContentValues cv = new ContentValues();
			cv.put("level", classData.level);
			cv.put("name", classData.name);
			cv.put("priority", classData.priority);
			cv.put("logourl", classData.logourl);
			cv.put("upd_time", classData.upd_time);

			this.db.update("service_class", cv,
					"code=?",
					new String[] { classData.code });
		}
	}

	/**
	 * Upserts one services_recommend row keyed by recommend_id; the object's upd_time goes into
	 * the "udp_time" column.
	 */
	public synchronized void saveServicesRecommend(AppsRecommendData classData) {
		Cursor c = db.rawQuery(
				"SELECT * FROM services_recommend WHERE recommend_id=?",
				new String[] { String.valueOf(classData.recommend_id) });
		int cnt = c.getCount();
		if (c != null) {
			c.close();
		}
		if (cnt == 0) {
			db.execSQL(
					"insert into services_recommend (recommend_id, name, logourl,remark,webpageurl, udp_time) values (?,?,?,?,?,?)",
					new Object[] { classData.recommend_id, classData.name,
							classData.logourl, classData.remark,
							classData.webpageurl, classData.upd_time });
		} else {
			ContentValues cv = new ContentValues();
			cv.put("name", classData.name);
			cv.put("logourl", classData.logourl);
			cv.put("remark", classData.remark);
			cv.put("webpageurl", classData.webpageurl);
			cv.put("udp_time", classData.upd_time);

			this.db.update("services_recommend", cv,
					"recommend_id=?",
					new String[] { classData.recommend_id });
		}
	}

	/**
	 * Replaces the myservice rows for one location from a list of categories, recording each
	 * category in serviceviewcategorylist and inserting its apps, all inside one transaction.
	 */
	public synchronized void replaceMyServiceCategories(
			List<PersonAppCategoryData> dataList, int location) {
		try {
			// empid comes from the application settings for every row, while enter_code is taken
			// from each app.
			String empid = MyApplication.getInstance().settings.getEmpId();
			String updTime = DateUtils.getCurrentDateTime("-", ":");
			this.db.beginTransaction();

			// With location 0 this also clears serviceviewcategorylist. For other locations the
			// old category rows stay, and the inserts below add more rows beside them.
			clearMyServices(this.db, location);

			// When the list is null or empty, success is never marked, so endTransaction rolls
			// back the clear and the previous rows survive.
			if (dataList != null && dataList.size() != 0) {
				// myservice
				for (PersonAppCategoryData paData : dataList) {
					// saveViewCategory uses the instance handle, which is the same handle this
					// transaction was opened on, so the category insert commits or rolls back with
					// the apps.
					saveViewCategory(paData.categoryId, paData.categoryName);
					for (PersonAppData appData : paData.list) {
						appData.upd_time = updTime;
						insertMyService(this.db, appData.enter_code, empid,
								appData);
					}
				}

				// Reached only after every category and app was inserted without an exception.
				this.db.setTransactionSuccessful();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.db.endTransaction();
		}
	}

	/**
	 * Inserts one myservice row using the caller's handle, so it can join a transaction opened by
	 * the replace methods. The location stored is the app's own field.
	 */
	public synchronized void insertMyService(SQLiteDatabase db,
			String enter_code, String empid, PersonAppData appAd) {
		db.execSQL(
				"insert into myservice (enter_code, empid, app_id, app_type, app_name, app_version, app_logo_url, app_rel_time, app_author, app_remarks, app_install_url, app_load_url, app_packagename, app_transact_key, param, app_class1_name,app_class1_priority,app_class1_code,app_class2_name,app_class2_priority,app_class2_code,priority,category_code, category_name,upd_time,browser,location) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { enter_code, empid, appAd.app_id,
						appAd.app_type, appAd.app_name, appAd.app_version,
						appAd.app_logo_url, appAd.app_rel_time,
						appAd.app_author, appAd.app_remarks,
						appAd.app_install_url, appAd.app_load_url,
						appAd.app_packagename, appAd.app_transact_key,
						appAd.param, appAd.app_class1_name,
						appAd.app_class1_priority, appAd.app_class1_code,
						appAd.app_class2_name, appAd.app_class2_priority,
						appAd.app_class2_code, appAd.priority,
						appAd.categoryId, appAd.categoryName, appAd.upd_time,
						appAd.browser, appAd.location });
	}

	/**
	 * Adds a category row on the instance handle with no duplicate check; repeated calls add
	 * repeated rows.
	 */
	public synchronized void saveViewCategory(String code, String categoryName) {
		insertViewCategory(db, code, categoryName);
	}

	/**
	 * Plain insert of code and name; the clearing of serviceviewcategorylist happens only in
	 * clearMyServices when location is 0.
	 */
	public synchronized void insertViewCategory(SQLiteDatabase db, String code,
			String categoryName) {
		db.execSQL("insert into serviceviewcategorylist (code, name) values (?,?)",
				new Object[] { code, categoryName });
	}

	/**
	 * Removes every all_service row; errors are logged and otherwise ignored.
	 */
	public void clearAllService() {
		try {
			db.execSQL("delete from all_service");
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		}
	}

	public void clearServiceAd() {
		try {
			db.execSQL("delete from service_ad");
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		}
	}

	public void clearServiceClasses() {
		try {
			db.execSQL("delete from service_class");
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		}
	}

	public void clearServicesRecommends() {
		try {
			db.execSQL("delete from services_recommend");
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Keeps, for each app_id, only the myservice row with the highest _id, handling location 0 and
	 * location 1 separately. For example, location-0 rows with _id 3 and 7 for the same app_id
	 * leave only 7. Rows with other location values are never touched.
	 */
	public void removeDuplicateMyServices() {
		try {
			// The subquery picks the highest _id per app_id among location-0 rows. The outer "and
			// location=0" stops location-1 rows from being deleted just because their _id is not
			// in this set.
			db.execSQL("delete from myservice where _id not in (select max(_id) from myservice where location=0 group by app_id) and location=0");
			db.execSQL("delete from myservice where _id not in (select max(_id) from myservice where location=1 group by app_id) and location=1");
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Runs on the caller's handle so the delete joins the caller's transaction. Errors are logged
	 * here and not rethrown.
	 */
	public void clearMyServices(SQLiteDatabase db, int location) {
		try {
			// location is an int, so concatenating it into the SQL can only produce a number.
			db.execSQL("delete from myservice where location=" + location);

			// location 为 0 时同时清空分类列表
			if (location == 0) {
				db.execSQL("delete from serviceviewcategorylist");
			}
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Returns upd_time from the first service_ad row, or "" when the table is empty or the query
	 * fails.
	 */
	public String getServiceAdUpdTime() {
		String upd_time = "";
		Cursor c = null;
		try {
			c = db.rawQuery("select upd_time from service_ad", null);
			if (c != null && c.moveToFirst()) {
				upd_time = c
						.getString(c.getColumnIndex("upd_time"));
			}
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return upd_time;
	}

	/**
	 * Reads every all_service row regardless of classname, so an app saved under two classnames
	 * appears twice. classname, classlevel and sortfields are not selected.
	 */
	public ArrayList<PersonAppData> getAllServices() {
		ArrayList<PersonAppData> list = new ArrayList<PersonAppData>();
		Cursor c = null;
		try {
			c = db.rawQuery(
					"select app_id, app_type, app_name, app_version, app_logo, app_rel_time, app_author, app_remarks,app_desc_url, install_url, load_url, packagename, install_status, app_class1_name, app_class1_priority, app_class1_code, app_class2_name, app_class2_priority, app_class2_code, priority, app_class from all_service",
					null);
			if (c == null) {
				return null;
			}
			if (c != null && c.moveToFirst()) {
				do {
					PersonAppData appAd = new PersonAppData();

					appAd.app_id = c.getString(c
							.getColumnIndex("app_id"));
					appAd.app_type = c.getString(c
							.getColumnIndex("app_type"));
					appAd.app_name = c.getString(c
							.getColumnIndex("app_name"));
					appAd.app_version = c.getString(c
							.getColumnIndex("app_version"));
					// The stored column names differ from the field names, and these lines map
					// them back in the reverse of saveAllService's mapping.
					appAd.app_logo_url = c.getString(c
							.getColumnIndex("app_logo"));
					appAd.app_rel_time = c.getString(c
							.getColumnIndex("app_rel_time"));
					appAd.app_author = c.getString(c
							.getColumnIndex("app_author"));
					appAd.app_remarks = c.getString(c
							.getColumnIndex("app_remarks"));
					appAd.app_desc_url = c.getString(c
							.getColumnIndex("app_desc_url"));
					appAd.app_install_url = c.getString(c
							.getColumnIndex("install_url"));
					appAd.app_load_url = c.getString(c
							.getColumnIndex("load_url"));
					appAd.app_packagename = c.getString(c
							.getColumnIndex("packagename"));
					appAd.install_status = c.getString(c
							.getColumnIndex("install_status"));

					appAd.app_class1_name = c.getString(c
							.getColumnIndex("app_class1_name"));
					appAd.app_class1_priority = c
							.getString(c
									.getColumnIndex("app_class1_priority"));
					appAd.app_class1_code = c.getString(c
							.getColumnIndex("app_class1_code"));

					appAd.app_class2_name = c.getString(c
							.getColumnIndex("app_class2_name"));
					appAd.app_class2_priority = c
							.getString(c
									.getColumnIndex("app_class2_priority"));
					appAd.app_class2_code = c.getString(c
							.getColumnIndex("app_class2_code"));

					appAd.priority = c.getString(c
							.getColumnIndex("priority"));
					appAd.app_class = c.getString(c
							.getColumnIndex("app_class"));
					list.add(appAd);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ignore) {
				}
			}
		}
		return list;
	}

	/**
	 * De-duplicates myservice first, then returns the location-0 rows ordered by category_code and
	 * then app_id, for every enter_code and empid.
	 */
	public ArrayList<PersonAppData> getMyServices() {
		ArrayList<PersonAppData> list = new ArrayList<PersonAppData>();
		Cursor c = null;
		try {
			removeDuplicateMyServices();
			// Only location 0 is listed here; location-1 rows are stored and de-duplicated but
			// never read by this method.
			c = db.rawQuery(
					"select * from myservice where location=0 order by category_code, app_id",
					null);
			if (c == null) {
				return null;
			}
			if (c != null && c.moveToFirst()) {
				do {
					PersonAppData appAd = new PersonAppData();
					readPersonAppData(c, appAd);
					list.add(appAd);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ignore) {
				}
			}
		}
		return list;
	}

	/**
	 * Same de-duplication and location-0 filter as getMyServices, limited to one category_code,
	 * with no ORDER BY.
	 */
	public ArrayList<PersonAppData> getMyServicesByCategory(String categoryCode) {
		ArrayList<PersonAppData> list = new ArrayList<PersonAppData>();
		Cursor c = null;
		try {
			removeDuplicateMyServices();
			c = db.rawQuery(
					"select * from myservice where category_code = ? and location=0",
					new String[] { String.valueOf(categoryCode) });
			if (c == null) {
				return null;
			}
			if (c != null && c.moveToFirst()) {
				do {
					PersonAppData appAd = new PersonAppData();
					readPersonAppData(c, appAd);
					list.add(appAd);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ignore) {
				}
			}
		}
		return list;
	}

	/**
	 * Returns the detail row for one app_id, or null when there is none. With several matching
	 * rows the last one wins, since each pass of the loop creates a new object.
	 */
	public PersonAppData getServiceDetail(String appid) {
		PersonAppData appAd = null;
		net.sqlcipher.Cursor c = null;
		try {
			c = db.rawQuery("select * from all_service_detail where app_id = ?",
					new String[] { appid });
			if (c == null) {
				return null;
			}
			if (c != null && c.moveToFirst()) {
				do {
					appAd = new PersonAppData();
					appAd.app_id = c.getString(c
							.getColumnIndex("app_id"));
					appAd.app_size = c.getString(c
							.getColumnIndex("app_size"));
					appAd.required = c.getString(c
							.getColumnIndex("required"));
					appAd.copyright = c.getString(c
							.getColumnIndex("copyright"));
					appAd.app_desc = c.getString(c
							.getColumnIndex("app_desc"));
					appAd.app_level = c.getString(c
							.getColumnIndex("app_level"));
					appAd.recommend = c.getString(c
							.getColumnIndex("recommend"));
					appAd.price = c.getString(c
							.getColumnIndex("price"));
					appAd.pricetype = c.getString(c
							.getColumnIndex("pricetype"));
					appAd.duration = c.getString(c
							.getColumnIndex("duration"));

					String screenImgIds = c
							.getString(c
									.getColumnIndex("screenimgid"));
					String screenImgUrls = c
							.getString(c
									.getColumnIndex("screenimgurl"));
					// Splits the two "~"-joined strings back into parallel arrays. For example,
					// "1~2" and "u1~u2" give the pairs ["1","u1"] and ["2","u2"].
					String imgIds[] = screenImgIds.split("~");
					String imgUrls[] = screenImgUrls.split("~");
					// An empty screenimgid still splits into one empty element, so this emptiness
					// check is what keeps a pair of blanks out of screenImgs.
					if (!TextUtils.isEmpty(screenImgIds) && imgIds != null && imgIds.length > 0) {
						for (int i = 0; i < imgIds.length; i++) {
							String urls[] = new String[] { imgIds[i],
									imgUrls[i] };
							appAd.screenImgs.add(urls);
						}
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ignore) {
				}
			}
		}
		return appAd;
	}

	/**
	 * Reads every service_ad row written by saveServiceAd, in query order.
	 */
	public ArrayList<AppAdData> getServiceAds() {
		ArrayList<AppAdData> list = new ArrayList<AppAdData>();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from service_ad", null);
			if (c == null) {
				return null;
			}
			if (c != null && c.moveToFirst()) {
				do {
					AppAdData appAd = new AppAdData();

					appAd.appad_id = c.getString(c
							.getColumnIndex("appad_id"));
					appAd.url = c.getString(c
							.getColumnIndex("url"));
					appAd.messageurl = c.getString(c
							.getColumnIndex("messageurl"));
					appAd.upd_time = c.getString(c
							.getColumnIndex("upd_time"));
					list.add(appAd);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e(AppSettings.LOG_TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ignore) {
				}
			}
		}
		return list;
	}

}
