/*
 * Represents one department as a node in a tree of child departments. It walks that tree
 * recursively to total member counts, to hide branches in the department and member tables, and to
 * sort children. Callers build the tree and set directMemCount on each node before counting. The
 * database methods use the caller's open SQLiteDatabase and run their updates child first, parent
 * last.
 */
package com.ralreno.oncon.data;

import android.content.ContentValues;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.data.enterprisecontact.DeptComparator;

import java.util.ArrayList;
import java.util.Collections;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.UserSession;

public class DepartmentData {

    public String deptseq;
    public String deptname;
    public String count; // 总人数   包括自己在内的自己下面人数总和
    public String parentid;
    public String deptid;
    public String deptab;
    public String enter_code;
    public String hide = "0";
    //    0 不共享通讯录，1共享通讯录
    public static final String Coop_N = "0";
    public static final String Coop_Y = "1";
    public String coop = Coop_N;
    //V 可查看本部门，M 可查看管理本部门     management
    public static final String Power_V = "V";
    public static final String Power_M = "M";
    public String power = Power_M;

    public String b_enter_code = "";

    public String op;

    public static final String Deptname_zs = "zs";


    /**
     * The child departments. Every recursive method below walks this list.
     */
    public ArrayList<DepartmentData> depts = new ArrayList<DepartmentData>();

    // 一级下面有多少人（自己算在内）
    public int directMemCount;
    // 新增用 计算的
    public int newCount;

    public DepartmentData() {
    }

    /**
     * A post-order sum: each child's total plus this node's directMemCount, stored in newCount and
     * returned. For example, directMemCount 2 with child totals 3 and 4 gives 9.
     */
    public int computeMemNum() {
        int count = 0;
        for (DepartmentData dept : depts) {
            count += dept.computeMemNum();
        }
        newCount = count + directMemCount;
        return newCount;
    }

    /**
     * Gives the same total as computeMemNum. It then writes mem_num only when the total's string
     * differs from count, so unchanged rows skip the update. A null count always differs, so its
     * row is written.
     */
    public int computeMemNumAndUpd(SQLiteDatabase sqliteDatabase) {
        int count = 0;
        for (DepartmentData dept : depts) {
            count += dept.computeMemNumAndUpd(sqliteDatabase);
        }
        newCount = count + directMemCount;
        if (!(newCount + "").equals(this.count)) {
            sqliteDatabase.execSQL("update department set mem_num = ?  where deptid = ? and enter_code = ?",
                    new String[]{String.valueOf(newCount), deptid, enter_code});
        }
        return newCount;
    }

    /**
     * Null parts become empty, so enter_code "E1" with a null deptid gives "E1:".
     */
    public String getSelectId() {
        return StringUtils.nullToEmpty(enter_code) + ":" + StringUtils.nullToEmpty(deptid);
    }

    /**
     * The match ignores case, so "m" also counts as manage power.
     */
    public static boolean isMPower(String power_str) {
        return Power_M.equalsIgnoreCase(power_str);
    }

    public static boolean isNCoop(String coop_str) {
        return Coop_N.equals(coop_str);
    }

    public boolean isCoop() {
        return Coop_Y.equals(coop);
    }

    /**
     * Once a node's deptid equals hideDeptid, the flag is passed to all its descendants. That
     * whole subtree, the match included, gets hide "1" in both the department and member tables.
     * Nodes above the match are left as they were. hideDeptid must not be null.
     */
    public void hideDept(SQLiteDatabase db, String hideDeptid, boolean isParentHide) {
        if (hideDeptid.equals(deptid)) {
            isParentHide = true;
        }
        for (DepartmentData dept : depts) {
            dept.hideDept(db, hideDeptid, isParentHide);
        }
        if (isParentHide) {
            ContentValues values = new ContentValues();
            values.put("hide", "1");
            db.update(
                    "department", values,
                    "deptid = ? and enter_code = ?",
                    new String[]{deptid, enter_code});
            db.update(
                    "member", values,
                    "deptid = ? and enter_code = ?",
                    new String[]{deptid, enter_code});
        }
    }

    /**
     * Walks like hideDept. The node that matches deptid_exclude and all its descendants get the
     * treatment below, and every other node is left untouched. deptid_exclude must not be null.
     */
    public void onlyShowMe(SQLiteDatabase db, String deptid_exclude, ArrayList<String> mobiles_exclude, boolean isParentHide) {
        if (deptid_exclude.equals(deptid)) {
            isParentHide = true;
        }
        for (DepartmentData dept : depts) {
            dept.onlyShowMe(db, deptid_exclude, mobiles_exclude, isParentHide);
        }
        if (isParentHide) {
            // A department that is the target or holds one of the user's departments stays, with
            // its members hidden except those whose mobile contains the current user's mobile.
            // Any other department in the branch is hidden with all its members.
            if (hasMe(deptid_exclude, mobiles_exclude)) {
                ContentValues values = new ContentValues();
                values.put("hide", "1");
                db.update(
                        "member", values,
                        "deptid = ? and enter_code = ? and mobile not like ?",
                        new String[]{deptid, enter_code, "%" + UserSession.getInstance().getMobile() + "%"});
            } else {
                ContentValues values = new ContentValues();
                values.put("hide", "1");
                db.update(
                        "department", values,
                        "deptid = ? and enter_code = ?",
                        new String[]{deptid, enter_code});
                db.update(
                        "member", values,
                        "deptid = ? and enter_code = ?",
                        new String[]{deptid, enter_code});
            }
        }

    }

    /**
     * True when this node or any descendant has the target deptid, or has a deptid equal to an
     * entry of mobiles_parent. The search stops at the first hit. An empty list leaves only the
     * target check.
     */
    public boolean hasMe(String targetDeptid, ArrayList<String> mobiles_parent) {
        if (targetDeptid.equals(deptid)) {
            return true;
        }
        for (String mobile : mobiles_parent) {
            if (mobile.equals(deptid)) {
                return true;
            }
        }
        for (DepartmentData dept : depts) {
            if (dept.hasMe(targetDeptid, mobiles_parent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts this level's children with DeptComparator, then recurses into each child, so every
     * level of the subtree ends up ordered.
     */
    public void sortDept() {
        Collections.sort(depts, new DeptComparator());
        for (DepartmentData d : depts) {
            d.sortDept();
        }
    }
}
