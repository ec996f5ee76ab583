/*
 * Reads and writes a contact directory held in three SQLCipher tables: org, department and member.
 * The static methods handle schema and sync. createTables builds the tables, and syncData applies
 * a batch of add, modify and delete records in one transaction. refreshOrgTree then recounts
 * members, using loadDeptTree to link departments under their organizations. The instance methods
 * query the database fetched for a user name at construction: searches, per-department lists and
 * maps keyed by mobile number. A mobile field may hold several numbers joined by '|'; readers take
 * the first part as mobile, and some take the second and third as office and home.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class MemberHelper {
    private final static  String TAG="MemberHelper";
    /**
     * Set once in the constructor and used by every instance method; the static methods take their
     * database as a parameter instead.
     */
    private SQLiteDatabase database;
    /**
     * Used by ensureBEnterCodeColumn to find the member table's stored CREATE text in
     * sqlite_master.
     */
    public static final String MEMBER_TABLE="member";

    /**
     * The database returned for the user is stored as is; of the instance methods, only
     * findByEnterCodeAndMobile and listByEnterCodeAndMobile test it for null.
     */
    public MemberHelper(String userName) {
        database= DatabaseManager.getInstance().getDatabase(userName);
    }

    /**
     * 通讯录的企业、部门、成员表（用户数据库打开时建立）
     */
    public static void createTables(SQLiteDatabase database) {
        // "if not exists" lets this run on every open without failing once the tables exist, but
        // it never alters an existing table, so an older member table without b_enter_code is left
        // as it was; ensureBEnterCodeColumn and addBEnterCodeColumn cover that column.
        database.execSQL("create table if not exists org (enter_code text, enter_name text, real_name text,"
                + " additional text, mem_num text)");
        // syncData never binds hide, so every department it inserts gets hide '0' from the default
        // and passes the hide='0' filter in loadDepartments and queryDeptsByEnterCode.
        database.execSQL("create table if not exists department (_id integer primary key autoincrement, deptid text,"
                + " deptname text, deptab text, enter_code text, parentid text, deptseq text, mem_num integer,"
                + " hide text default '0', coop text default '0', power text default 'M', b_enter_code text)");
        // member repeats department fields (deptab, deptname, parentid, deptseq) on each row; hide
        // is again left to its default '0' by syncData's inserts, so readers that filter on
        // hide='0' see every synced member.
        database.execSQL("create table if not exists member (_id integer primary key autoincrement, name text, sex text,"
                + " position text, mobile text, office text, email text, fax text, empid text, enter_code text,"
                + " enter_name text, deptid text, deptab text, deptname text, parentid text, deptseq text, enterid text,"
                + " empseq text, op text, visible text, hide text default '0', b_enter_code text)");
    }

    /**
     * Builds enter_code -> deptid -> number of member rows from one grouped query, with no hide
     * filter, so hidden members are counted too. Example: rows (E1,D1), (E1,D1), (E1,D2) give
     * {E1:{D1:2, D2:1}}. count(deptid) skips nulls, so a group whose deptid is null is stored
     * under a null key with count 0. On a query error the map built so far is returned instead of
     * throwing.
     */
    private static HashMap<String, HashMap<String, Integer>> countMembersByDept(SQLiteDatabase database) {
        HashMap<String, HashMap<String, Integer>> enter_codeToDeptidToCount = new HashMap<String, HashMap<String,Integer>>();
        Cursor c = null;
        try {
            c = database.rawQuery("select enter_code, deptid, count(deptid)" +
                    " from member" +
                    " group by enter_code, deptid", null);
            String enter_code;
            String deptid;
            int count;
            HashMap<String, Integer> deptidToCount;
            // moveToFirst is false for an empty table, which leaves the map empty.
            if (c != null && c.moveToFirst()) {
                do {
                    enter_code = c.getString(0);
                    deptid = c.getString(1);
                    count = c.getInt(2);
                    // The inner map is created on the first row seen for each enter_code.
                    deptidToCount = enter_codeToDeptidToCount.get(enter_code);
                    if (deptidToCount == null) {
                        deptidToCount = new HashMap<String, Integer>();
                        enter_codeToDeptidToCount.put(enter_code, deptidToCount);
                    }
                    deptidToCount.put(deptid, count);
                } while (c.moveToNext());
            }
        } catch(Exception e) {
            Log.error(e);
        } finally {
            AppUtil.closeCursor(c);
        }
        return enter_codeToDeptidToCount;
    }

    /**
     * Recomputes member counts after a sync. When hasOrgMemNum is true only the org-level update
     * runs; otherwise each organization's department tree is rebuilt and handed to
     * Orgnization.computeMemNumAndUpd. Every Throwable is logged and swallowed, so syncData, which
     * calls this inside its transaction, still goes on to mark the transaction successful.
     */
    public static void refreshOrgTree(
            SQLiteDatabase database
            , boolean hasOrgMemNum
            ) {
        try {
            // The outer where clause limits the update to organizations with at least one member
            // row; an organization with none keeps its previous mem_num rather than being set to
            // 0.
            String sql = "update org set mem_num = (" +
                    "select count(*) from member where member.enter_code = org.enter_code" +
                    ") where enter_code = (" +
                    "select enter_code from member where member.enter_code = org.enter_code)";
            database.execSQL(sql);

            // When hasOrgMemNum is true, syncData has already stored dept.newCount into
            // department.mem_num for new departments, so the tree rebuild is skipped.
            if(hasOrgMemNum) {
                return;
            }

            String enter_code;
            Orgnization org;
            HashMap<String, DepartmentData> deptidToDept;
            DepartmentData dept;
            DepartmentData parentDept;
            Iterator<String> it;
            HashMap<String, Orgnization> enter_codeToOrg;
            HashMap<String, HashMap<String, DepartmentData>> enter_codeToDeptidToDept;

            // loadDeptTree returns null on a query failure; the keySet call below then throws, and
            // the outer catch logs it.
            enter_codeToDeptidToDept = loadDeptTree(database);
            it = enter_codeToDeptidToDept.keySet().iterator();
            enter_codeToOrg = new HashMap<String, Orgnization>();
            while(it.hasNext()) {
                enter_code = it.next();
                org = new Orgnization();
                org.enter_code = enter_code;
                enter_codeToOrg.put(enter_code, org);
                deptidToDept = enter_codeToDeptidToDept.get(enter_code);
                // Links each department to its parent by deptid within the same organization;
                // parentid "0" marks a top-level department attached straight to the org. A
                // department whose parent is not in the map is left unattached. Example: D1
                // (parent 0) and D2 (parent D1) give org.depts=[D1] and D1.depts=[D2], in
                // whichever order the map yields them.
                for(String deptid : deptidToDept.keySet()) {
                    dept = deptidToDept.get(deptid);
                    if("0".equals(dept.parentid)) {
                        org.depts.add(dept);
                    } else {
                        parentDept = deptidToDept.get(dept.parentid);
                        if(parentDept != null) {
                            parentDept.depts.add(dept);
                        }
                    }
                }
                // Runs only after every department of this organization is linked, because map
                // iteration order means a child may be attached after its parent was visited.
                org.computeMemNumAndUpd(database);
            }
        } catch(Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Arguments are bound in placeholder order: name like, mobile like, enterid like, then the
     * deptid/enter_code pairs. The sql passed in must place its placeholders in that same order,
     * and its select list must match columns 0 to 11 read below. The key is wrapped as "%key%", so
     * any % or _ inside it also acts as a wildcard.
     */
    private ArrayList<MemberData> queryMembers(final String sql, String key, ArrayList<String> enter_code_deptidList) {
        // Example: key "li" with one pair (D1, E1) gives the arguments ["%li%", "%li%", "%li%",
        // "D1", "E1"].
        ArrayList<Object> args = new ArrayList<Object>();
        args.add("%" + key + "%");
        args.add("%" + key + "%");
        args.add("%" + key + "%");
        args.addAll(enter_code_deptidList);
        String[] arrArgs = new String[args.size()];
        args.toArray(arrArgs);
        Cursor c = null;
        ArrayList<MemberData> itemlist = new ArrayList<MemberData>();
        try {
            c = database.rawQuery(sql, arrArgs);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        MemberData memberData = new MemberData();
                        // mobile
                        String mobileTmp = c.getString(0);
                        // Only the first '|' part is kept. Example: "138|010" gives mobile "138".
                        // A field of just "|" splits to an empty array and gives "", because split
                        // drops trailing empty strings.
                        String[] phones = mobileTmp.split("\\|");
                        if (phones.length >= 1)
                            memberData.mobile = phones[0];
                        else
                            memberData.mobile = "";

                        // name
                        memberData.name = c.getString(1);
                        // empid
                        memberData.empid = c.getString(2);
                        // enter_code
                        memberData.enter_code = c.getString(3);
                        // position
                        memberData.position = c.getString(4);
                        // visible
                        memberData.visible = c.getString(5);
                        // deptname
                        memberData.deptname = c.getString(6);
                        // deptname at index 6 comes from the joined department row and is null
                        // when no department matches; deptid at index 7 is the member's own
                        // column.
                        memberData.deptid = c.getString(7);
                        // enterid
                        memberData.enterid = c.getString(8);
                        // email
                        memberData.email = c.getString(9);
                        // sex
                        memberData.sex = c.getString(10);
                        // b_enter_code
                        memberData.b_enter_code = c.getString(11);
                        Log.print(memberData.toString());
                        itemlist.add(memberData);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.error(e);
        } finally {
            AppUtil.closeCursor(c);
        }
        // Empty list, never null; an error part way through keeps the rows read before it.
        return itemlist;
    }

    // 同步通讯录数据
    public synchronized static boolean syncData(SQLiteDatabase database
            , List<Object> sd
            , boolean hasOrgMemNum
            ) {
        // The statements are declared outside the try so that finally can close whichever ones
        // were compiled before a failure.
        SQLiteStatement orgInsert = null;
        SQLiteStatement orgUpdate = null;
        SQLiteStatement deptInsert = null;
        SQLiteStatement deptWithMemNumInsert = null;
        SQLiteStatement deptUpdate = null;
        SQLiteStatement memberInsert = null;
        SQLiteStatement memberUpdate = null;
        Object item;

        // Applies sd in list order. Each Orgnization, DepartmentData or MemberData is inserted,
        // updated or deleted according to its op code "a", "m" or "d"; other op values and other
        // item types are skipped. An exception thrown here rolls back the whole batch and returns
        // false.
        try {
            // Both schema checks run before beginTransaction, so an older member table has
            // b_enter_code before the insert and update statements that name it are compiled
            // below.
            DepartmentDao.ensureColumns(database);
            MemberHelper.ensureBEnterCodeColumn(database);

            Log.info(TAG, "synDatas start");

            // Everything from here to setTransactionSuccessful commits or rolls back together;
            // endTransaction in finally ends it either way.
            database.beginTransaction();

            // Each statement is compiled once and rebound for every item. Bind indexes follow the
            // ? order in its SQL, so adding a column means shifting every later index.
            orgInsert = database.compileStatement("insert into org(enter_code, enter_name, real_name, additional) values(?,?,?,?)");
            orgUpdate = database.compileStatement("update org set enter_name=?, real_name=?, additional=? where enter_code = ?");
            deptInsert = database.compileStatement("insert into department (deptid, deptname, deptab, enter_code, parentid, deptseq, coop, power, b_enter_code) values (?,?,?,?,?,?,?,?,?)");
            deptWithMemNumInsert = database.compileStatement("insert into department (deptid, deptname, deptab, enter_code, parentid, deptseq, mem_num, coop, power, b_enter_code) values (?,?,?,?,?,?,?,?,?,?)");
            deptUpdate = database.compileStatement("update department set deptname = ?, deptab = ?, parentid = ?, deptseq = ?, coop = ?, power = ?, b_enter_code = ? where deptid = ? and enter_code = ?");
            memberInsert = database.compileStatement("insert into member (name, sex, position, mobile, office, email, fax, empid, enter_code, enter_name, deptid, deptab, deptname, parentid, deptseq, enterid, empseq, op, visible, b_enter_code) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            memberUpdate = database.compileStatement("update member set name = ?, sex = ?, position = ?, mobile = ?, office = ?, email = ?, fax = ?, enter_name = ?, deptid = ?, deptab = ?, deptname = ?, parentid = ?, deptseq = ?, enterid = ?, empseq = ?, op = ?, visible = ?, b_enter_code = ? where empid = ? and enter_code = ?");
            int i = 0;
            while (i < sd.size()) {
                item = sd.get(i);

                if (item instanceof Orgnization) {
                    // 企业。操作类型：a添加，m修改，d删除。
                    Orgnization Org = (Orgnization) item;
                    if ("a".equals(Org.op)) {
                        orgInsert.bindString(1,Org.enter_code);
                        orgInsert.bindString(2,Org.enter_name);
                        // real_name and additional are turned from null into empty strings;
                        // enter_code and enter_name are bound unchanged.
                        orgInsert.bindString(3, StringUtils.nullToEmpty(Org.real_name));
                        orgInsert.bindString(4, StringUtils.nullToEmpty(Org.additional));
                        orgInsert.executeInsert();
                    } else if ("m".equals(Org.op)) {
                        orgUpdate.bindString(1,Org.enter_name);
                        orgUpdate.bindString(2, StringUtils.nullToEmpty(Org.real_name));
                        orgUpdate.bindString(3, StringUtils.nullToEmpty(Org.additional));
                        // enter_code is bound last because it fills the where clause, the final
                        // placeholder.
                        orgUpdate.bindString(4,Org.enter_code);
                        orgUpdate.executeUpdateDelete();
                    } else if ("d".equals(Org.op)) {
                        // deleteOrg runs inside this transaction but logs its own errors instead
                        // of rethrowing them, so a failed delete does not make syncData return
                        // false.
                        deleteOrg(database, Org.enter_code);
                    }
                } else if (item instanceof DepartmentData) {
                    // 部门。操作类型：a添加，m修改，d删除。
                    DepartmentData dept = (DepartmentData) item;
                    if ("a".equals(dept.op)) {
                        // With hasOrgMemNum, the department's newCount goes into mem_num at
                        // insert; without it, mem_num is left unset here.
                        if(hasOrgMemNum) {
                            deptWithMemNumInsert.bindString(1, dept.deptid);
                            deptWithMemNumInsert.bindString(2, dept.deptname);
                            deptWithMemNumInsert.bindString(3, dept.deptab);
                            deptWithMemNumInsert.bindString(4, dept.enter_code);
                            deptWithMemNumInsert.bindString(5, dept.parentid);
                            deptWithMemNumInsert.bindString(6, dept.deptseq);
                            deptWithMemNumInsert.bindLong(7, dept.newCount);
                            deptWithMemNumInsert.bindString(8, dept.coop);
                            deptWithMemNumInsert.bindString(9, dept.power);
                            deptWithMemNumInsert.bindString(10, dept.b_enter_code);
                            deptWithMemNumInsert.executeInsert();
                        } else {
                            deptInsert.bindString(1, dept.deptid);
                            deptInsert.bindString(2, dept.deptname);
                            deptInsert.bindString(3, dept.deptab);
                            deptInsert.bindString(4, dept.enter_code);
                            deptInsert.bindString(5, dept.parentid);
                            deptInsert.bindString(6, dept.deptseq);
                            deptInsert.bindString(7, dept.coop);
                            deptInsert.bindString(8, dept.power);
                            deptInsert.bindString(9, dept.b_enter_code);
                            deptInsert.executeInsert();
                        }
                    } else if ("m".equals(dept.op)) {
                        // Only department metadata changes and mem_num is untouched; the row is
                        // matched on the deptid and enter_code pair, the same key deleteDept uses.
                        deptUpdate.bindString(1,dept.deptname);
                        deptUpdate.bindString(2,dept.deptab);
                        deptUpdate.bindString(3,dept.parentid);
                        deptUpdate.bindString(4,dept.deptseq);
                        deptUpdate.bindString(5,dept.coop);
                        deptUpdate.bindString(6,dept.power);
                        deptUpdate.bindString(7,dept.b_enter_code);
                        deptUpdate.bindString(8,dept.deptid);
                        deptUpdate.bindString(9,dept.enter_code);
                        deptUpdate.executeUpdateDelete();
                    } else if ("d".equals(dept.op)) {
                        // deleteDept removes only the department row; member rows pointing at it
                        // stay.
                        deleteDept(database, dept.enter_code, dept.deptid);
                    }
                } else if (item instanceof MemberData) {
                    //添加或修改用户信息。操作类型：a添加，m修改，d删除。
                    MemberData member = (MemberData) item;
                    // The op string itself is written to the op column, so inserted rows carry "a"
                    // and rows later rewritten by memberUpdate carry "m".
                    if ("a".equals(member.op)) {
                        memberInsert.bindString(1, member.name);
                        memberInsert.bindString(2, member.sex);
                        memberInsert.bindString(3, member.position);
                        memberInsert.bindString(4, member.mobile);
                        memberInsert.bindString(5, member.office);
                        memberInsert.bindString(6, member.email);
                        memberInsert.bindString(7, member.fax);
                        memberInsert.bindString(8, member.empid);
                        memberInsert.bindString(9, member.enter_code);
                        memberInsert.bindString(10, member.enter_name);
                        memberInsert.bindString(11, member.deptid);
                        memberInsert.bindString(12, member.deptab);
                        memberInsert.bindString(13, member.deptname);
                        memberInsert.bindString(14, member.parentid);
                        memberInsert.bindString(15, member.deptseq);
                        memberInsert.bindString(16, member.enterid);
                        memberInsert.bindString(17, member.empseq);
                        memberInsert.bindString(18, member.op);
                        memberInsert.bindString(19, member.visible);
                        memberInsert.bindString(20, member.b_enter_code);
                        memberInsert.executeInsert();
                    } else if ("m".equals(member.op)) {
                        // Positions 19 and 20 form the where pair empid and enter_code; an update
                        // never changes either of them.
                        memberUpdate.bindString(1, member.name);
                        memberUpdate.bindString(2, member.sex);
                        memberUpdate.bindString(3, member.position);
                        memberUpdate.bindString(4, member.mobile);
                        memberUpdate.bindString(5, member.office);
                        memberUpdate.bindString(6, member.email);
                        memberUpdate.bindString(7, member.fax);
                        memberUpdate.bindString(8, member.enter_name);
                        memberUpdate.bindString(9, member.deptid);
                        memberUpdate.bindString(10, member.deptab);
                        memberUpdate.bindString(11, member.deptname);
                        memberUpdate.bindString(12, member.parentid);
                        memberUpdate.bindString(13, member.deptseq);
                        memberUpdate.bindString(14, member.enterid);
                        memberUpdate.bindString(15, member.empseq);
                        memberUpdate.bindString(16, member.op);
                        memberUpdate.bindString(17, member.visible);
                        memberUpdate.bindString(18, member.b_enter_code);
                        memberUpdate.bindString(19, member.empid);
                        memberUpdate.bindString(20, member.enter_code);
                        memberUpdate.executeUpdateDelete();
                    } else if ("d".equals(member.op)) {
                        // 删除该用户及其关注、推荐等信息
                        deleteMember(database, member.enter_code, member.empid);
                    }
                }
                i++;
            }
            // Counts are refreshed inside the same transaction after every item, so they reflect
            // the final state of this batch.
            refreshOrgTree(database, hasOrgMemNum);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.error(e);
            // Returning from the catch still runs finally, which ends the transaction without the
            // success mark, rolling it back, and then closes the statements.
            return false;
        } finally {
            Log.info(TAG, "synDatas end");
            // The transaction ends before the statements are closed; a statement still null
            // because an earlier step failed is skipped.
            database.endTransaction();
            if(orgInsert != null) {
                orgInsert.close();
            }
            if(orgUpdate != null) {
                orgUpdate.close();
            }
            if(deptInsert != null) {
                deptInsert.close();
            }
            if(deptWithMemNumInsert != null) {
                deptWithMemNumInsert.close();
            }
            if(deptUpdate != null) {
                deptUpdate.close();
            }
            if(memberInsert != null) {
                memberInsert.close();
            }
            if(memberUpdate != null) {
                memberUpdate.close();
            }
        }
        return true;
    }

    private static void noOp(SQLiteDatabase database) {}
    
    /**
     * 添加b_enter_code字段
     */
    private static void addBEnterCodeColumn(SQLiteDatabase database) {
        // ALTER TABLE fails if the column already exists; that error is caught and logged, so a
        // repeated call changes nothing.
        try {
            String sql = "alter table member add column b_enter_code TEXT";
            database.execSQL(sql);
        } catch(Throwable e) {
            Log.error(e);
        }
    }

    /**
     * 确保member表包含b_enter_code字段
     */
    public static void ensureBEnterCodeColumn(SQLiteDatabase database) {
        Cursor c = null;
        try {
            // Reads the CREATE text SQLite stores for member and looks for the column name in it.
            // SQLite updates that text on ALTER TABLE ADD COLUMN, so the check passes after one
            // successful add. If the member table does not exist, the cursor is empty and nothing
            // is added.
            c = database.rawQuery("select sql from sqlite_master WHERE type='table' and tbl_name = '" + MemberHelper.MEMBER_TABLE + "'", null);
            if(c != null && c.moveToFirst()) {
                String sql = c.getString(0);
                // This is a substring test on the lowercased schema text, so any occurrence of
                // b_enter_code in it counts as present.
                if(sql.toLowerCase().indexOf("b_enter_code") < 0) {
                    addBEnterCodeColumn(database);
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        } finally {
            AppUtil.closeCursor(c);
        }
    }

    /**
     * Reads one row by column name, suited to select * queries, and looks up each index again for
     * every row. If b_enter_code is missing from the cursor, the column is added to the table, but
     * this row's b_enter_code stays unset.
     */
    @SuppressLint("Range")
    private MemberData readMemberFromCursor(Cursor cursor) {
        MemberData md = new MemberData();

        String mobileTmp = cursor.getString(cursor.getColumnIndex("mobile"));
        // Example: "138|010|020" gives mobile 138, office 010 and home 020; "138" alone gives null
        // office and home.
        String[] phones = mobileTmp.split("\\|");
        if (phones.length >= 1)
            md.mobile = phones[0];
        else
            md.mobile = null;

        if (phones.length >= 2)
            md.office= phones[1];
        else
            md.office = null;

        if (phones.length >= 3)
            md.home = phones[2];
        else
            md.home = null;

        md.name = cursor.getString(cursor.getColumnIndex("name"));
        md.sex = cursor.getString(cursor.getColumnIndex("sex"));
        md.position = cursor.getString(cursor.getColumnIndex("position"));
        md.email = cursor.getString(cursor.getColumnIndex("email"));
        md.fax = cursor.getString(cursor.getColumnIndex("fax"));
        md.empid = cursor.getString(cursor.getColumnIndex("empid"));
        md.enter_code = cursor.getString(cursor.getColumnIndex("enter_code"));
        md.enter_name = cursor.getString(cursor.getColumnIndex("enter_name"));
        md.deptid = cursor.getString(cursor.getColumnIndex("deptid"));
        md.deptab = cursor.getString(cursor.getColumnIndex("deptab"));
        md.deptname = cursor.getString(cursor.getColumnIndex("deptname"));
        md.parentid = cursor.getString(cursor.getColumnIndex("parentid"));
        md.deptseq = cursor.getString(cursor.getColumnIndex("deptseq"));
        md.enterid = cursor.getString(cursor.getColumnIndex("enterid"));
        md.empseq = cursor.getString(cursor.getColumnIndex("empseq"));
        md.op = cursor.getString(cursor.getColumnIndex("op"));
        md.visible = cursor.getString(cursor.getColumnIndex("visible"));
        final int ORG_GROUP_ID_INDEX = cursor.getColumnIndex("b_enter_code");
        if(ORG_GROUP_ID_INDEX < 0) {
            addBEnterCodeColumn(database);
        } else {
            md.b_enter_code = cursor.getString(ORG_GROUP_ID_INDEX);
        }
        return md;
    }

    /**
     * Same mapping as readMemberFromCursor, but it uses indexes computed once by columnIndexes, so
     * loops over many rows skip the name lookups. cis must follow columnIndexes order, with mobile
     * at 0 and b_enter_code at 18.
     */
    private MemberData readMemberByIndexes(
            Cursor cursor
            , int[] cis
            ) {
        MemberData md = new MemberData();

        String mobileTmp = cursor.getString(cis[0]);
        String[] phones = mobileTmp.split("\\|");
        if (phones.length >= 1)
            md.mobile = phones[0];
        else
            md.mobile = null;

        if (phones.length >= 2)
            md.office= phones[1];
        else
            md.office = null;

        if (phones.length >= 3)
            md.home = phones[2];
        else
            md.home = null;

        md.name = cursor.getString(cis[1]);
        md.sex = cursor.getString(cis[2]);
        md.position = cursor.getString(cis[3]);
        md.email = cursor.getString(cis[4]);
        md.fax = cursor.getString(cis[5]);
        md.empid = cursor.getString(cis[6]);
        md.enter_code = cursor.getString(cis[7]);
        md.enter_name = cursor.getString(cis[8]);
        md.deptid = cursor.getString(cis[9]);
        md.deptab = cursor.getString(cis[10]);
        md.deptname = cursor.getString(cis[11]);
        md.parentid = cursor.getString(cis[12]);
        md.deptseq = cursor.getString(cis[13]);
        md.enterid = cursor.getString(cis[14]);
        md.empseq = cursor.getString(cis[15]);
        md.op = cursor.getString(cis[16]);
        md.visible = cursor.getString(cis[17]);
        md.b_enter_code = cursor.getString(cis[18]);
        return md;
    }

    /**
     * The order of this array is what readMemberByIndexes relies on. When b_enter_code is absent
     * (index -1), the column is added to the table and its index is looked up again on the same
     * cursor.
     */
    private int[] columnIndexes(Cursor cursor) {
        int[] cis = new int[] {
                cursor.getColumnIndex("mobile")
                , cursor.getColumnIndex("name")
                , cursor.getColumnIndex("sex")
                , cursor.getColumnIndex("position")
                , cursor.getColumnIndex("email")
                , cursor.getColumnIndex("fax")
                , cursor.getColumnIndex("empid")
                , cursor.getColumnIndex("enter_code")
                , cursor.getColumnIndex("enter_name")
                , cursor.getColumnIndex("deptid")
                , cursor.getColumnIndex("deptab")
                , cursor.getColumnIndex("deptname")
                , cursor.getColumnIndex("parentid")
                , cursor.getColumnIndex("deptseq")
                , cursor.getColumnIndex("enterid")
                , cursor.getColumnIndex("empseq")
                , cursor.getColumnIndex("op")
                , cursor.getColumnIndex("visible")
                , cursor.getColumnIndex("b_enter_code")
        };
        if(cis[18] < 0) {
            addBEnterCodeColumn(database);
            cis[18] = cursor.getColumnIndex("b_enter_code");
        }
        return cis;
    }

    /**
     * 企业删除时，其相关的应用、成员和部门等数据也要删除
     */
    synchronized private static void deleteOrg(SQLiteDatabase database, String enter_code) {
        // Dependent rows in myapp, current, attention and recommend go before member, department
        // and org. The first failing statement stops the rest and is only logged, so earlier
        // deletes stay applied unless an enclosing transaction rolls back. As a synchronized
        // static method it holds the class lock, the same one syncData already holds when it calls
        // this.
        try {
            database.execSQL("delete from myapp where enter_code = ?", new Object[]{enter_code});
            database.execSQL("delete from current where enter_code = ?", new Object[]{enter_code});
            database.execSQL("delete from attention where enter_code = ?", new Object[]{enter_code});
            database.execSQL("delete from recommend where enter_code = ?", new Object[]{enter_code});
            database.execSQL("delete from member where enter_code = ?", new Object[]{enter_code});
            database.execSQL("delete from department where enter_code = ?", new Object[]{enter_code});
            database.execSQL("delete from org where enter_code = ?", new Object[]{enter_code});
        } catch (Exception e) {
           Log.error(e);
        }
    }

    /**
     * Removes one department row matched on enter_code and deptid; members in it are kept. Errors
     * are logged, not rethrown.
     */
    synchronized private static void deleteDept(SQLiteDatabase database, String enter_code, String deptid) {
        try {
            database.execSQL("delete from department where enter_code = ? and deptid = ?", new Object[]{enter_code, deptid});
        }  catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * 成员删除时，其关注和推荐等信息也被删除
     */
    synchronized private static void deleteMember(SQLiteDatabase database, String enter_code, String empid) {
        // Both enter_code and empid must match, so the same empid under another organization is
        // kept.
        try {
            database.execSQL("delete from current where enter_code = ? and empid = ?", new Object[]{enter_code, empid});
            database.execSQL("delete from attention where enter_code = ? and empid = ?", new Object[]{enter_code, empid});
            database.execSQL("delete from recommend where enter_code = ? and empid = ?", new Object[]{enter_code, empid});
            database.execSQL("delete from member where enter_code = ? and empid = ?", new Object[]{enter_code, empid});
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Returns every department with hide '0' as a flat list: empty when there are none, null on
     * any error. mem_num is not read.
     */
    private static ArrayList<DepartmentData> loadDepartments(SQLiteDatabase db) {
        Cursor cursor = null;
        ArrayList<DepartmentData> departments = null;
        try {
            departments = new ArrayList<DepartmentData>();
            String sql = "select _id,deptid,deptname,deptab,enter_code,parentid,deptseq from department where hide='0'";
            cursor = db.rawQuery(sql, null);
            DepartmentData department = null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    department = new DepartmentData();
                    department.deptid = cursor.getString(1);
                    department.deptname = cursor.getString(2);
                    department.deptab = cursor.getString(3);
                    department.enter_code = cursor.getString(4);
                    department.parentid = cursor.getString(5);
                    department.deptseq = cursor.getString(6);
                    departments.add(department);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            Log.error(e);
            return null;
        } finally {
            AppUtil.closeCursor(cursor);
        }
        return departments;
    }

    /**
     * 查询部门
     */
    private ArrayList<DepartmentData> queryDeptsByEnterCode(String key) {
        // Fills only deptid and enter_code, the two values searchMembersInDepts binds for each
        // department. Hidden departments are left out, and on error whatever was read is returned,
        // never null.
        Cursor c = null;
        ArrayList<DepartmentData> deptDatas = new ArrayList<DepartmentData>();
        try {
            String sql = "select deptid,enter_code from department where enter_code = ? and hide='0'";
            c = database.rawQuery(sql, new String[]{key});
            if (c != null) {
                if (c != null && c.moveToFirst()) {
                    do {
                        DepartmentData department = new DepartmentData();
                        department.deptid = c.getString(0);
                        department.enter_code = c.getString(1);
                        deptDatas.add(department);
                    } while (c.moveToNext());
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        } finally {
            AppUtil.closeCursor(c);
        }
        return deptDatas;
    }

    /**
     * Maps enter_code -> deptid -> department for every department, hidden ones included, and
     * returns null on error. directMemCount is set only when countMembersByDept has an entry for
     * that organization and deptid. A repeated deptid within one organization replaces the earlier
     * entry.
     */
    private static HashMap<String, HashMap<String, DepartmentData>> loadDeptTree(SQLiteDatabase db) {
        Cursor cursor = null;
        HashMap<String, HashMap<String, DepartmentData>> hash_entercodeToDeptidToDepartment = new HashMap<String, HashMap<String,DepartmentData>>();
        try {
            HashMap<String, HashMap<String, Integer>> hashMemCount = countMembersByDept(db);
            String sql = "select _id,deptid,deptname,deptab,enter_code,parentid,deptseq,mem_num from department";
            cursor = db.rawQuery(sql, null);
            DepartmentData department = null;
            HashMap<String, DepartmentData> type_deptid_deptData = null;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    department = new DepartmentData();
                    department.deptid = cursor.getString(1);
                    department.deptname = cursor.getString(2);
                    department.deptab = cursor.getString(3);
                    department.enter_code = cursor.getString(4);
                    department.parentid = cursor.getString(5);
                    department.deptseq = cursor.getString(6);
                    // count keeps the stored mem_num as text, null if never set, while
                    // directMemCount is the live row count.
                    department.count = cursor.getString(7);   //mem_num
                    HashMap<String, Integer> deptidToCount = hashMemCount.get(department.enter_code);
                    if (deptidToCount != null) {
                        Integer count = deptidToCount.get(department.deptid);
                        if (count != null) {
                            department.directMemCount = count;
                        }
                    }

                    type_deptid_deptData = hash_entercodeToDeptidToDepartment.get(department.enter_code);
                    if (type_deptid_deptData == null) {
                        type_deptid_deptData = new HashMap<String, DepartmentData>();
                        hash_entercodeToDeptidToDepartment.put(department.enter_code, type_deptid_deptData);
                    }
                    type_deptid_deptData.put(department.deptid, department);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            Log.error(e);
            return null;
        } finally {
            AppUtil.closeCursor(cursor);
        }
        return hash_entercodeToDeptidToDepartment;
    }
    
    /**
     * The mobile key matches anywhere inside the stored '|'-joined field, so "1234" hits both
     * "13812345678" and "021|12345". Returns null when no visible row matches or on error.
     */
    public MemberData findByMobile(String mobile) {
        Cursor c = null;
        try {
            MemberData md = null;
            String sql = "select * from member where mobile like ? and hide='0'";
            try {
                c = database.rawQuery(sql, new String[]{"%" + mobile + "%"});
                if (c != null) {
                    if (c.moveToFirst()) {
                        md = readMemberFromCursor(c);
                    }
                }
            } catch (Exception e) {
                Log.error(e);
            }

            // 若有多条数据，默认取第一条作为结果
            return md;
        } finally {
            AppUtil.closeCursor(c);
        }
    }

    /**
     * 按手机号模糊查询成员列表
     */
    public ArrayList<MemberData> listByMobile(String mobile) {
        // Same substring match as findByMobile, but every visible match is returned, read through
        // a single columnIndexes lookup. The list is empty, never null, when nothing matches or on
        // error.
        Cursor c = null;
        ArrayList<MemberData> itemlist = new ArrayList<MemberData>();
        try {
            String sql = "select * from member where mobile like ? and hide='0'";
            c = database.rawQuery(sql, new String[]{"%" + mobile + "%"});
            if (c != null) {
                int[] cis = columnIndexes(c);
                if (c.moveToFirst()) {
                    do {
                        itemlist.add(readMemberByIndexes(c, cis));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.error(e);
        } finally {
            AppUtil.closeCursor(c);
        }
        return itemlist;
    }



    /**
     * Searches visible members in every organization whose name, mobile or enterid contains key;
     * the empty pair list leaves queryMembers binding only the three LIKE arguments. Rows are
     * ordered by empseq cast to integer: a null empseq ranks as 1 and a non-numeric one casts to 0
     * under SQLite's rules.
     */
    public ArrayList<MemberData> searchMembers(String key) {
        // Runs first because the select names m.b_enter_code, which an older member table lacks.
        ensureBEnterCodeColumn(database);

        ArrayList<MemberData> memberDatas = new ArrayList<MemberData>();
        ArrayList<String> enter_code_deptids = new ArrayList<String>();

        StringBuilder condition = new StringBuilder(50);
        // @formatter:off
        condition.append("select m.mobile, m.name, m.empid, m.enter_code, m.position, m.visible ," +
                "d.deptname, m.deptid, m.enterid, m.email, m.sex, m.b_enter_code" +
            " from member m left join department d on m.deptid = d.deptid" +
            " where m.hide='0'" +
                " and (m.name like ? or m.mobile like ? "
            );
        condition.append(" or m.enterid like ?)");
        condition.append(" order by cast(ifnull(m.empseq, 1) as integer)");
        // @formatter:on

        memberDatas.addAll(queryMembers(condition.toString(), key, enter_code_deptids));
        return memberDatas;
    }

    /**
     * 在指定企业的部门列表中搜索联系人
     * 
     * @param key
     *            联系人信息字段包含的查询字符串
     * @param select_enter_code
     *            企业代码
     */
    public ArrayList<MemberData> searchMembersInDepts(String key, String select_enter_code) {
        ensureBEnterCodeColumn(database);

        // queryDeptsByEnterCode returns an empty list, not null, for no rows or on error. In that
        // case the last branch below searches members of every organization, not just
        // select_enter_code.
        ArrayList<DepartmentData> depts = queryDeptsByEnterCode(select_enter_code);
        // 这些企业部门包含的成员列表
        ArrayList<MemberData> memberDatas = new ArrayList<MemberData>();

        if(depts != null && depts.size() > 0) {
            // Each query carries at most 50 (deptid, enter_code) pairs, which is 100 bound values
            // plus the three LIKE keys. Example: 120 departments give page = 2 + 1 = 3, with
            // batches of 50, 50 and 20.
            if (depts.size() > 50) {
                // 按每批小于50条来拆分查询list
                int page = depts.size() / 50 + (depts.size() % 50 > 0 ? 1 : 0);
                for (int times = 0; times < page; times++) {
                    ArrayList<String> enter_code_deptids = new ArrayList<String>();
                    StringBuffer strBuffer = new StringBuffer();
                    // @formatter:off
                    for (int i = 0; i < 50; i++) {
                        // Ends the last batch early. With 120 departments and times 2, the bound
                        // is 120 - 100 = 20, so i runs from 0 to 19 and reads depts 100 to 119.
                        if (i >= depts.size() - times * 50) {
                            break;
                        }
                        // Every pair adds a leading " or "; substring(" or ".length()) below
                        // removes the first one. Example for two pairs: "(m.deptid = ? and
                        // m.enter_code = ?) or (m.deptid = ? and m.enter_code = ?)".
                        strBuffer.append(" or (m.deptid = ? and m.enter_code = ?)");
                        enter_code_deptids.add(depts.get(i + times * 50).deptid);
                        enter_code_deptids.add(depts.get(i + times * 50).enter_code);
                    }
                    StringBuilder condition = new StringBuilder(50);
                    condition.append("select m.mobile, m.name, m.empid, m.enter_code, m.position, m.visible ," +
                            "d.deptname, m.deptid, m.enterid, m.email, m.sex, m.b_enter_code" +
                        " from member m left join department d" +
                            " on m.deptid = d.deptid" +
                        " where m.hide='0'" +
                            " and (m.name like ? or m.mobile like ? or m.enterid like ?)" +
                            " and (" + strBuffer.substring(" or ".length()) + ")");
                    // Each batch is sorted by empseq on its own, so the combined list is ordered
                    // within each batch but not across batches.
                    condition.append(" order by cast(ifnull(m.empseq, 1) as integer)");
                    // @formatter:on
                    // 在给出的企业部门列表中查找联系人
                    memberDatas.addAll(queryMembers(condition.toString(), key, enter_code_deptids));
                }
            } else {
                // With 50 or fewer departments, one query holds every pair, built the same way as
                // a single batch.
                ArrayList<String> enter_code_deptids = new ArrayList<String>();
                StringBuffer strBuffer = new StringBuffer();
                // @formatter:off
                for (DepartmentData dept : depts) {
                    strBuffer.append(" or (m.deptid = ? and m.enter_code = ?)");
                    enter_code_deptids.add(dept.deptid);
                    enter_code_deptids.add(dept.enter_code);
                }
                StringBuilder condition = new StringBuilder(50);
                condition.append("select m.mobile, m.name, m.empid, m.enter_code, m.position, m.visible ," +
                        "d.deptname, m.deptid, m.enterid, m.email, m.sex, m.b_enter_code" +
                    " from member m left join department d" +
                    " on m.deptid = d.deptid" +
                        " where m.hide='0'" +
                            " and (m.name like ? or m.mobile like ? or m.enterid like ?)" +
                            " and (" + strBuffer.substring(" or ".length()) + ")"
                );
                condition.append(" order by cast(ifnull(m.empseq, 1) as integer)");
                // @formatter:on
                // 在给出的企业部门列表中查找联系人
                memberDatas.addAll(queryMembers(condition.toString(), key, enter_code_deptids));
            }
        } else {
            // With no visible departments for this organization, the query is the same one
            // searchMembers builds.
            StringBuilder condition = new StringBuilder(50);
            // @formatter:off
            condition.append("select m.mobile, m.name, m.empid, m.enter_code, m.position, m.visible ," +
                    "d.deptname, m.deptid, m.enterid, m.email, m.sex, m.b_enter_code" +
                    " from member m left join department d on m.deptid = d.deptid" +
                " where m.hide='0'" +
                " and (m.name like ? or m.mobile like ? "
            );
            condition.append(" or m.enterid like ?)");
            condition.append(" order by cast(ifnull(m.empseq, 1) as integer)");
            // @formatter:on
            memberDatas.addAll(queryMembers(condition.toString(), key, new ArrayList<String>()));
        }
        return memberDatas;
    }

    /**
     * Counts visible members in one department of one organization; returns 0 when there are none
     * or on error.
     */
    public int countInDept(String enter_code, String deptid) {
        int num=0;
        Cursor c = null;
        try {
            c = database.rawQuery("select count(*) from member where enter_code=? and deptid=? and hide='0' "
                    , new String[] { enter_code, deptid });
            if (c != null) {
                if (c.moveToFirst()) {
                    num = c.getInt(0);
                }
            }
        } catch (Throwable e) {
            Log.error(e);
            return 0;
        } finally {
            AppUtil.closeCursor(c);
        }
        return num;
    }

    /**
     * Deletes by empid alone, so rows with that empid are removed in every organization, unlike
     * deleteMember, which also matches enter_code. Related current, attention and recommend rows
     * stay.
     */
    public synchronized void removeMember(MemberData md) {
        try {
            // The lock here is on this instance, so it does not exclude the static syncData, which
            // locks the class.
            database.beginTransaction();
            database.execSQL("delete from member where empid = ?", new Object[]{md.empid});
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            Log.error(e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 清除member表用户信息
     */
    public void clear() {
        // Runs without its own transaction and removes hidden members as well.
        try {
            String sql = "delete from member";
            database.execSQL(sql);
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Delegates to clear, deleting every member row.
     */
    public void deleteAll() {
        clear();
    }

    /**
     * 根据企业代码，清除member表用户信息
     */
    public void deleteByEnterCode(String enter_code) {
        // Removes member rows only; the organization's departments and org row remain.
        try {
            String sql = "delete from member where enter_code = ?";
            database.execSQL(sql, new Object[]{enter_code});
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * 清空所有通讯录表
     */
    public synchronized boolean clearAllTables() {
        // Also empties deproom_relation, which deleteOrg does not touch. Any failed statement
        // rolls back all of them and returns false. An exception from endTransaction itself is
        // swallowed, so the result reflects only the deletes.
        try {
            database.beginTransaction();
            database.execSQL("delete from myapp");
            database.execSQL("delete from current");
            database.execSQL("delete from attention");
            database.execSQL("delete from recommend");
            database.execSQL("delete from member");
            database.execSQL("delete from department");
            database.execSQL("delete from org");
            database.execSQL("delete from deproom_relation");

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.error(e);
            return false;
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * 获取用户列表
     */
    public ArrayList<MemberData> getAllMembers() {
        // Returns null both when no visible member exists and on error; otherwise a non-empty
        // list.
        Cursor cursor = null;
        ArrayList<MemberData> members = null;
        try {
            String sql = "select * from member where hide='0'";
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                int[] cis = columnIndexes(cursor);
                if (cursor.moveToFirst()) {
                    members = new ArrayList<MemberData>();
                    do {
                        members.add(readMemberByIndexes(cursor, cis));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Throwable e) {
            Log.error(e);
            return null;
        } finally {
            AppUtil.closeCursor(cursor);
        }
        return members;
    }

    /**
     * 获取部门用户
     */
    public ArrayList<MemberData> getMembersInDept(String enter_code, String deptid) {
        // m.* plus d.deptname puts two columns named deptname in the cursor, and the index
        // columnIndexes finds by name decides which value is read. Returns null for an empty
        // department or on error.
        ArrayList<MemberData> members = null;
        Cursor cursor = null;
        try {
            String sql = "select m.* ,d.deptname from member m left join department d on m.deptid = d.deptid" +
                            " where m.enter_code=? and m.deptid=? and m.hide='0' order by cast(ifnull(m.empseq, 1) as integer)";
            cursor = database.rawQuery(sql, new String[] { enter_code, deptid });
            if (cursor != null) {
                int[] cis = columnIndexes(cursor);
                if (cursor.moveToFirst()) {
                    members = new ArrayList<MemberData>(cursor.getCount());
                    do {
                        members.add(readMemberByIndexes(cursor, cis));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Throwable e) {
            Log.error(e);
            return null;
        } finally {
            AppUtil.closeCursor(cursor);
        }
        return members;
    }

    /**
     * Groups visible members by first mobile number and reads the table in pages of 5000 rows
     * using limit and offset. Only mobile, office, home, name, enter_code and sex are filled.
     * Returns null if the count cursor is null; after an error part way through, the map filled so
     * far is returned.
     */
    public HashMap<String, ArrayList<MemberData>> mapMembersByMobile() {
        Cursor c = null;
        HashMap<String, ArrayList<MemberData>> mobileToMembers = null;
        int total = 0;
        int init = 0;
        try {
            c = database.rawQuery("select count(1) from member where hide='0'", null);
            if(c == null) {
                Log.debug(TAG, "findAllGroupbyMobile.c is null");
                return null;
            }
            if (c.moveToFirst()) {
                total = c.getInt(0);
            }
            // close the count cursor
            AppUtil.closeCursor(c);

            // Sized so that total entries fit under HashMap's 0.75 load factor without resizing,
            // plus 100 spare. Example: total 3000 gives 100 + 4000 = 4100.
            init = 100 + (int) (((float) total) / 0.75);
            mobileToMembers = new HashMap<String, ArrayList<MemberData>>(init);
            boolean first = true;
            int target = 0;

            final int PAGE_SIZE = 5000;
            MemberData member;
            int rest;

            // first turns false on the final partial page. Example with total 12000: pages (5000
            // at 0), (5000 at 5000), then rest 2000 at offset 10000 ends the loop. With an exact
            // multiple such as 10000, the third pass gets rest 0 and breaks; a total of 0 breaks
            // at once.
            while (first){
                if(target + PAGE_SIZE > total) {
                    rest = total - target;
                    if(rest <= 0) {
                        break;
                    }
                    first = false;
                } else {
                    rest = PAGE_SIZE;
                }
                Log.debug(TAG, "findAllGroupbyMobile.args0: " + rest + ", args1: " + target);
                String sql = "select mobile, name, enter_code, sex from member where hide='0' limit "+rest+" offset " + target;
                c = database.rawQuery(sql, null);
                // An empty page leaves the cursor after the last row, so the inner loop body does
                // not run.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    member = new MemberData();
                    String mobileTmp = c.getString(0);
                    String[] phones = mobileTmp.split("\\|");
                    if (phones.length >= 1)
                        member.mobile = phones[0];
                    else
                        member.mobile = null;

                    if (phones.length >= 2)
                        member.office= phones[1];
                    else
                        member.office = null;

                    if (phones.length >= 3)
                        member.home = phones[2];
                    else
                        member.home = null;

                    member.name = c.getString(1);
                    member.enter_code = c.getString(2);
                    member.sex = c.getString(3);
                    // Members sharing a first number collect in one list. The key is "" for an
                    // empty mobile field and null for a field of just "|".
                    ArrayList<MemberData> members = mobileToMembers.get(member.mobile);
                    if(members == null) {
                        members = new ArrayList<MemberData>();
                        mobileToMembers.put(member.mobile, members);
                    }
                    members.add(member);

                    c.moveToNext();
                }
                // Each page cursor is closed before the next query; the close in finally covers a
                // cursor left open by an error.
                AppUtil.closeCursor(c);
                target += PAGE_SIZE;
            }
        } catch (Throwable e) {
            Log.error(e);
        } finally {
            AppUtil.closeCursor(c);
        }
        Log.debug(TAG, "MemberHelper.findAllGroupbyMobile.end");
        return mobileToMembers;
    }

    /**
     * Like getMembersInDept but without the department join, keeping only members whose email is
     * non-empty. Returns null for no rows or on error, but an empty list when rows exist and none
     * has an email.
     */
    public ArrayList<MemberData> getMembersWithEmail(String enter_code, String deptid) {
        ArrayList<MemberData> members = null;
        Cursor c = null;
        try {
            String sql = "select * from member where enter_code=? and deptid=? and hide='0' order by cast(ifnull(empseq, 1) as integer)";
            c = database.rawQuery(sql, new String[] { enter_code, deptid });
            if (c != null) {
                int[] cis = columnIndexes(c);
                if (c.moveToFirst()) {
                    members = new ArrayList<MemberData>();
                    do {
                        MemberData md = readMemberByIndexes(c, cis);
                        if(!TextUtils.isEmpty(md.email)) {
                            members.add(md);
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (Throwable e) {
            Log.error(e);
            return null;
        } finally {
            AppUtil.closeCursor(c);
        }
        return members;
    }

    /**
     * mobile为键，name为值
     * @return 手机号相同时保留最后一条的姓名
     */
    public LinkedHashMap<String, String> getMobileToNameMap() {
        // Keys keep the position where each mobile first appeared, because putting an existing key
        // again in a LinkedHashMap does not move it. Rows with an empty first number or empty name
        // are skipped, and the map is never null.
        LinkedHashMap<String, String> allMobilesNames = new LinkedHashMap<String, String>();
        Cursor c = null;
        try {
            c = database.rawQuery("select name,mobile from member where hide='0'", null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // mobile
                        String[] phones = c.getString(1).split("\\|");
                        String mobile = null;
                        if (phones.length >= 1)
                            mobile = phones[0];
                        String name = c.getString(0);
                        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(name))
                            allMobilesNames.put(mobile, name);
                    } while (c.moveToNext());
                }
            }
        } catch (Throwable e) {
            Log.error(e);
        } finally {
            AppUtil.closeCursor(c);
        }
        return allMobilesNames;
    }

    /**
     * mobile为键，name为值
     * @return 手机号相同时保留最后一条的姓名
     */
    public LinkedHashMap<String, String> getMobileToNameMapByEnterCode(String enter_code) {
        // Same filtering and key order as getMobileToNameMap, limited to one organization; returns
        // null only when the cursor itself is null.
        LinkedHashMap<String, String> allMobilesNames = new LinkedHashMap<String, String>();
        Cursor c = null;
        try {
            c = database.rawQuery("select name,mobile from member where hide='0' and enter_code=?", new String[]{enter_code});
            if(c == null) {
                return null;
            }
            if (c.moveToFirst()) {
                allMobilesNames = new LinkedHashMap<String, String>();
                do {
                    // mobile
                    String[] phones = c.getString(1).split("\\|");
                    String mobile = null;
                    if (phones.length >= 1)
                        mobile = phones[0];
                    String name = c.getString(0);
                    if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(name))
                        allMobilesNames.put(mobile, name);
                } while (c.moveToNext());
            }
        } catch (Throwable e) {
            Log.error(e);
        } finally {
            AppUtil.closeCursor(c);
        }
        return allMobilesNames;
    }

    /**
     * 只提取了mobile和sex
     */
    public LinkedHashMap<String, String> mapSexByMobile() {
        // Keeps the last non-empty sex seen for each first mobile number, in first-seen key order;
        // returns null on error.
        Cursor c = null;
        LinkedHashMap<String, String> mobileToSex = new LinkedHashMap<String, String>();
        try {
            c = database.rawQuery("select sex,mobile from member where hide='0'", null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String mobile = null;
                        String[] phones = c.getString(1).split("\\|");
                        if (phones.length >= 1)
                            mobile = phones[0];
                        String sex = c.getString(0);

                        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(sex)) {
                            mobileToSex.put(mobile, sex);
                        }
                    } while (c.moveToNext());
                }
            }
        } catch (Throwable e) {
            Log.error(e);
            return null;
        } finally {
            AppUtil.closeCursor(c);
        }
        return mobileToSex;
    }

    /**
     * 根据企业代码，获取员工信息；优先返回empid不含"_"的记录，否则返回最后一条
     */
    public MemberData findByEnterCodeAndMobile(String enter_code, String groupmobile) {
        Cursor cur = null;
        MemberData mem = null;
        try {
            // Hidden members are included, since this query has no hide filter.
            if (database == null) {
                return null;
            }
            String sql = "select * from member where enter_code = ? and mobile like ?";
            cur = database.rawQuery(sql, new String[]{enter_code, "%" + groupmobile + "%"});
            if (cur == null) {
                return null;
            }
            if (cur.moveToFirst()) {
                MemberData current;
                do {
                    current = readMemberFromCursor(cur);
                    // continue in a do-while jumps to the while test, so rows whose empid contains
                    // "_" are passed over and the loop breaks at the first other one. Example:
                    // empids A_1, B, C_2 give B, while A_1, C_2 give C_2.
                    if (!TextUtils.isEmpty(current.empid) && current.empid.contains("_")) {
                        continue;
                    } else {
                        break;
                    }
                } while (cur.moveToNext());
                // Assigned whether the loop broke or ran out of rows.
                mem = current;
            }
        } catch (Exception e) {
            Log.error(e);
        } finally{
            AppUtil.closeCursor(cur);
        }
        return mem;
    }

    /**
     * 根据企业代码，获取员工信息 list 接口
     */
    public List<MemberData> listByEnterCodeAndMobile(String enter_code, String groupmobile) {
        // Returns every row of that organization whose mobile field contains groupmobile, hidden
        // ones included, each read by column name. The list is empty when the database is null,
        // nothing matches, or an error occurs.
        Cursor cur = null;
        List<MemberData> mem = new ArrayList<>();
        try {
            if (database == null) {
                return mem;
            }
            String sql = "select * from member where enter_code = ? and mobile like ?";
            cur = database.rawQuery(sql, new String[]{enter_code, "%" + groupmobile + "%"});
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        MemberData data = readMemberFromCursor(cur);
                        mem.add(data);
                    } while (cur.moveToNext());
                }
            }
        }catch (Exception e) {
                Log.error(e);
        } finally{
            AppUtil.closeCursor(cur);
        }
        return mem;
    }

    /**
     * 获取某部门的部门用户，并获取部门名称
     */
    public ArrayList<MemberData> listDeptMembers(String enter_code, String deptid) {
        // enter_code and deptid come from the arguments rather than the row, and empid stays unset
        // because it is not selected. Returns null for an empty department or on error.
        Cursor c = null;
        ArrayList<MemberData> itemlist = null;
        MemberData md = null;
        try {
            String sql = "select m.mobile, m.name, d.deptname, m.position, m.enterid, m.email, m.visible, m.sex, m.b_enter_code " +
                        " from member m left join department d on m.deptid = d.deptid" +
                        " where m.enter_code=? and m.deptid=? and m.hide='0' order by cast(ifnull(m.empseq, 1) as integer)";
            c = database.rawQuery(sql, new String[] { enter_code, deptid });
            if (c != null) {
                if (c.moveToFirst()) {
                    itemlist = new ArrayList<MemberData>(c.getCount());
                    do {
                        md = new MemberData();
                        String mobileTmp = c.getString(0);
                        // Splits the same way as readMemberByIndexes: one, two or three '|' parts
                        // fill mobile, office and home, and missing parts give null.
                        String[] phones = mobileTmp.split("\\|");
                        if (phones.length >= 1)
                            md.mobile = phones[0];
                        else
                            md.mobile = null;

                        if (phones.length >= 2)
                            md.office= phones[1];
                        else
                            md.office = null;

                        if (phones.length >= 3)
                            md.home = phones[2];
                        else
                            md.home = null;

                        md.name = c.getString(1);
                        md.deptname = c.getString(2);
                        md.position = c.getString(3);
                        md.enterid = c.getString(4);
                        md.email = c.getString(5);
                        md.visible = c.getString(6);
                        md.sex = c.getString(7);
                        md.b_enter_code = c.getString(8);
                        md.enter_code = enter_code;
                        md.deptid = deptid;
                        itemlist.add(md);
                    } while (c.moveToNext());
                }
            }
        } catch (Throwable e) {
            Log.error(e);
            return null;
        } finally {
            AppUtil.closeCursor(c);
        }
        return itemlist;
    }
}
