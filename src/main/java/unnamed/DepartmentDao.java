/*
 * Reads a user's department rows from a SQLCipher database opened through DatabaseManager, and
 * adds missing columns to older table layouts as it goes. Some query methods first call
 * ensureColumns, which adds columns by reading the table's CREATE statement. Others catch
 * SQLiteException and pass it to migrateOnError, which adds whichever known column the error
 * message names. The query methods log failures instead of throwing them, so callers get an empty
 * list, null or a partial result. getDepartmentPath loads every row and then follows parent links
 * in memory to build a slash-separated path from the root down to the given department.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.DepartmentData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class DepartmentDao {

  public static final String TABLE_NAME = "department";
  private Context context = MyApplication.getInstance().getApplicationContext();
  private SQLiteDatabase database;

  /**
   * Opens the database for the given user once, and every later call on this object uses that
   * handle.
   */
  public DepartmentDao(String username) {
    database = DatabaseManager.getInstance().openDatabase(username);
  }

  // 表结构变动兼容处理
  private void migrateOnError(SQLiteException exception) {
    // Each check acts only when the message contains both "no such column" and its own column
    // name, so running all three is harmless. The exception is not rethrown, and the caller
    // returns whatever it had collected.
    upgradeCoopColumn(exception);
    upgradePowerColumn(exception);
    upgradeBEnterCodeColumn(exception);
  }

  private void addEnterCodeColumn() {
    try {
      // Existing rows get null for b_enter_code because there is no default. Failures, such as the
      // column already existing, are logged and ignored.
      database.execSQL("alter table " + TABLE_NAME + " add column b_enter_code TEXT");
    } catch (Throwable e) {
      Log.error(e);
    }
  }

  // 升级b_enter_code列
  private void upgradeBEnterCodeColumn(SQLiteException exception) {
    if (exception.getMessage().indexOf("no such column") > -1
        && exception.getMessage().indexOf("b_enter_code") > -1) {
      addEnterCodeColumn();
    }
  }

  private void upgradeCoopColumn(SQLiteException exception) {
    if (exception.getMessage().indexOf("no such column") > -1
        && exception.getMessage().indexOf("coop") > -1) {
      try {
        // Existing rows take '0' for coop through the default.
        database.execSQL("alter table " + TABLE_NAME + " add column coop TEXT default '0'");
      } catch (Throwable e) {
        Log.error(e);
      }
    }
  }

  private void upgradePowerColumn(SQLiteException exception) {
    if (exception.getMessage().indexOf("no such column") > -1
        && exception.getMessage().indexOf("power") > -1) {
      try {
        // Existing rows take 'M' for power through the default.
        database.execSQL("alter table " + TABLE_NAME + " add column power TEXT default 'M'");
      } catch (Throwable e) {
        Log.error(e);
      }
    }
  }

  // 确保部门表兼容新字段
  public static void ensureColumns(SQLiteDatabase db) {
    Cursor cursor = null;
    try {
      // sqlite_master holds the CREATE TABLE text, and lowercasing it lets the substring checks
      // below match column names whatever their case.
      cursor = db.rawQuery(
          "select sql from sqlite_master WHERE type='table' and tbl_name = '" + TABLE_NAME + "'",
          null);
      // If the table does not exist, no row comes back and nothing is altered.
      if (cursor != null && cursor.moveToFirst()) {
        String sql = cursor.getString(0).toLowerCase();
        // Each missing column is added separately. If one ALTER throws, the catch below skips the
        // remaining checks.
        if (sql.indexOf("b_enter_code") < 0) {
          db.execSQL("alter table " + TABLE_NAME + " add column b_enter_code TEXT");
        }
        if (sql.indexOf("coop") < 0) {
          db.execSQL("alter table " + TABLE_NAME + " add column coop TEXT default '0'");
        }
        if (sql.indexOf("power") < 0) {
          db.execSQL("alter table " + TABLE_NAME + " add column power TEXT default 'M'");
        }
      }
    } catch (Throwable e) {
      Log.error(e);
    } finally {
      AppUtil.closeCursor(cursor);
    }
  }

  @SuppressLint("Range")
  private DepartmentData cursorToDepartment(Cursor cursor) {
    DepartmentData department = new DepartmentData();
    // Columns are looked up by name, so this works with a select * whose column order is unknown.
    department.deptid = cursor.getString(cursor.getColumnIndex("deptid"));
    department.deptname = cursor.getString(cursor.getColumnIndex("deptname"));
    department.deptab = cursor.getString(cursor.getColumnIndex("deptab"));
    department.enter_code = cursor.getString(cursor.getColumnIndex("enter_code"));
    department.parentid = cursor.getString(cursor.getColumnIndex("parentid"));
    department.deptseq = cursor.getString(cursor.getColumnIndex("deptseq"));
    department.count = cursor.getString(cursor.getColumnIndex("mem_num"));
    department.hide = cursor.getString(cursor.getColumnIndex("hide"));

    department.coop = cursor.getString(cursor.getColumnIndex("coop"));
    department.power = cursor.getString(cursor.getColumnIndex("power"));

    // A negative index means the row came from a table without b_enter_code. The column is added
    // for later reads, and b_enter_code stays unset on this object.
    int b_enter_code_index = cursor.getColumnIndex("b_enter_code");
    if (b_enter_code_index < 0) {// 不存在该字段
      addEnterCodeColumn();
    } else {
      department.b_enter_code =
          cursor.getString(b_enter_code_index);
    }
    return department;
  }

  private ArrayList<DepartmentData> getAllDepartments() {
    ArrayList<DepartmentData> entries = new ArrayList<DepartmentData>();
    Cursor cursor = null;
    try {
      // Reads every row with no filter, hidden ones included, and the indices below follow this
      // column list, which has no b_enter_code.
      cursor = database.rawQuery("select deptid,deptname,deptab,enter_code,parentid,deptseq,mem_num,hide,coop,power from " + TABLE_NAME, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          do {
            DepartmentData department = new DepartmentData();
            department.deptid = cursor.getString(0);
            department.deptname = cursor.getString(1);
            department.deptab = cursor.getString(2);
            department.enter_code = cursor.getString(3);
            department.parentid = cursor.getString(4);
            department.deptseq = cursor.getString(5);
            department.count = cursor.getString(6);
            department.hide = cursor.getString(7);
            department.coop = cursor.getString(8);
            department.power = cursor.getString(9);
            entries.add(department);
          } while (cursor.moveToNext());
        }
      }
    } catch (SQLiteException e) {
      // 表结构变动兼容处理
      migrateOnError(e);
    } catch (Throwable e) {
      Log.error(e);
    } finally {
      AppUtil.closeCursor(cursor);
    }
    // On an error, the list holds only the rows read before it failed, possibly none.
    return entries;
  }

  // 递归查询该部门在上级
  private static void collectAncestors(DepartmentData data, List<DepartmentData> list,
      List<DepartmentData> listSubDept) {
    // Each recursion step moves one level up, and the chain stops at a department whose parent is
    // not in the list.
    DepartmentData parent = findParent(data, list);
    if (parent != null) {
      listSubDept.add(parent);
      collectAncestors(parent, list, listSubDept);
    }
  }

  private static DepartmentData findParent(DepartmentData data, List<DepartmentData> list) {
    DepartmentData parent = null;
    if (data == null) {
      return null;
    }
    // The loop never breaks, so if several rows match this enter_code and parentid, the last one
    // is returned.
    for (DepartmentData dd : list) {
      // A department with a null enter_code or parentid never gets a parent.
      if (data.enter_code != null && data.parentid != null) {
        if (data.enter_code.equals(dd.enter_code) && data.parentid.equals(dd.deptid)) {
          parent = dd;
        }
      }
    }
    return parent;
  }

  public void deleteAll() {
    // Removes every row in the table for all enter codes, and SQL errors are not caught here.
    database.execSQL("delete from " + TABLE_NAME);
  }

  public void clear() {
    deleteAll();
  }

  public ArrayList<DepartmentData> getDepartments(String enter_code, String deptId) {
    // Gives the same rows as getChildDepartments, except that an empty list comes back instead of
    // null when nothing matches.
    return getSubDepartments(enter_code, deptId);
  }

  public ArrayList<DepartmentData> getChildDepartments(String enter_code, String deptId) {
    return findSubDepartments(enter_code, deptId);
  }

  /**
   * 获取当前部门的子部门
   */
  public ArrayList<DepartmentData> getSubDepartments(String mEnter_code, String mDeptId) {
    // 兼容旧数据
    ensureColumns(database);
    Cursor cursor = null;
    ArrayList<DepartmentData> entries = new ArrayList<DepartmentData>();
    try {
      // Returns only visible children (hide='0') with a positive member count, sorted by deptseq
      // as an integer with null treated as 1. For example, deptseq values "10", null and "2" sort
      // as null, "2", "10".
      cursor = database.rawQuery("select deptid,deptname,deptab,enter_code,parentid,deptseq,mem_num,hide,coop,power,b_enter_code from department where enter_code=? and parentid=? and mem_num is not null and mem_num>0 and hide='0' order by cast(ifnull(deptseq, 1) as integer)", new String[]{mEnter_code, mDeptId});
      if (cursor != null && cursor.moveToFirst()) {
        do {
          DepartmentData department = new DepartmentData();
          department.deptid = cursor.getString(0);
          department.deptname = cursor.getString(1);
          department.deptab = cursor.getString(2);
          department.enter_code = cursor.getString(3);
          department.parentid = cursor.getString(4);
          department.deptseq = cursor.getString(5);
          department.count = cursor.getString(6);
          department.hide = cursor.getString(7);
          department.coop = cursor.getString(8);
          department.power = cursor.getString(9);
          department.b_enter_code = cursor.getString(10);
          entries.add(department);
        } while (cursor.moveToNext());
      }
    } catch (SQLiteException e) {
      // 表结构变动兼容处理
      migrateOnError(e);
    } catch (Throwable e) {
      Log.error(e);
    } finally {
      AppUtil.closeCursor(cursor);
    }
    return entries;
  }

  /**
   * 根据部门id 查找部门
   * 
   * @param enter_code
   * @param deptId 部门id
   */
  public DepartmentData getDepartment(String enter_code, String deptId) {
    Cursor cursor = null;
    DepartmentData department = null;
    try {
      // Uses select * so cursorToDepartment can read columns by name, and only the first matching
      // visible row is used.
      cursor = database.rawQuery("select * from " + TABLE_NAME + " where enter_code = ? and deptid = ? and hide='0' order by cast(ifnull(deptseq, 1) as integer)", new String[]{enter_code, deptId});

      if (cursor != null) {
        if (cursor.moveToFirst()) {
          department = cursorToDepartment(cursor);
        }
      }
    } catch (SQLiteException e) {
      // 表结构变动兼容处理
      migrateOnError(e);
    } catch (Throwable e) {
      Log.error(e);
    } finally {
      AppUtil.closeCursor(cursor);
    }
    // Null when no visible row matches or the query fails.
    return department;
  }

  /***
   * 根据deptid 查询 该部门下的子部门
   * 
   * @param enter_code
   * @param deptId
   */
  public ArrayList<DepartmentData> findSubDepartments(String enter_code, String deptId) {
    // 兼容旧数据
    ensureColumns(database);
    Cursor cursor = null;
    ArrayList<DepartmentData> entries = null;
    try {
      cursor = database.rawQuery("select deptid,deptname,deptab,enter_code,parentid,deptseq,mem_num,hide,coop,power,b_enter_code from " + TABLE_NAME + " where enter_code = ? and parentid = ? and mem_num is not null and mem_num > 0 and hide='0' order by cast(ifnull(deptseq, 1) as integer)", new String[]{enter_code, deptId});
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          // The list is created only once a first row exists, so the method returns null, not an
          // empty list, when no child matches or the query fails.
          entries = new ArrayList<DepartmentData>();
          do {
            DepartmentData department = new DepartmentData();
            department.deptid = cursor.getString(0);
            department.deptname = cursor.getString(1);
            department.deptab = cursor.getString(2);
            department.enter_code = cursor.getString(3);
            department.parentid = cursor.getString(4);
            department.deptseq = cursor.getString(5);
            department.count = cursor.getString(6);
            department.hide = cursor.getString(7);
            department.coop = cursor.getString(8);
            department.power = cursor.getString(9);
            department.b_enter_code = cursor.getString(10);
            entries.add(department);
          } while (cursor.moveToNext());
        }
      }
    } catch (SQLiteException e) {
      // 表结构变动兼容处理
      migrateOnError(e);
    } catch (Throwable e) {
      Log.error(e);
    } finally {
      AppUtil.closeCursor(cursor);
    }
    return entries;
  }

  /***
   * 查询该部门在上级
   * 
   * @return String
   */
  public String getDepartmentPath(String enter_code, String deptId) {
    StringBuffer sb = new StringBuffer();
    DepartmentData department = null;
    // Loads all departments, hidden ones included, so ancestors are found even when hidden.
    ArrayList<DepartmentData> list = getAllDepartments();
    for (DepartmentData dd : list) {
      // The first row matching both codes is taken.
      if (dd.enter_code.equals(enter_code) && dd.deptid.equals(deptId)) {
        department = dd;
        break;
      }
    }
    ArrayList<DepartmentData> listSubDept = new ArrayList<DepartmentData>();
    // listSubDept fills from the nearest parent up to the root. For C under B under A, it becomes
    // [B, A].
    collectAncestors(department, list, listSubDept);

    // Walking the list backwards prints the root first, giving "A/B/", and the department itself
    // then completes "A/B/C". An unknown deptId leaves department null and yields an empty string.
    for (int i = listSubDept.size() - 1; i >= 0; i--) {
      DepartmentData dd = listSubDept.get(i);
      sb.append(dd.deptname).append("/");
    }
    if (department != null) {
      sb.append(department.deptname);
    }
    return sb.toString();
  }
}
