/*
 * Applies server-defined hidden nodes to the local organisation tables by setting a "hide" flag on
 * departments and members. syncHiddenNodes fetches the nodes for the user's mobile, then works
 * inside one database transaction. It resets every hide flag to "0" and rebuilds per-enterprise
 * department trees from the department table. It then applies each node by type: "0" hides a
 * department through the tree, "1" hides members of one department matched by mobile, and "2" goes
 * through Orgnization.onlyShowMe with the current user's departments. startSyncThread runs this on
 * one worker thread at a time.
 */
package com.ralreno.oncon.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.data.enterprisecontact.HideNodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.ApiResult;
import unnamed.DatabaseManager;
import unnamed.EnterpriseApi;
import unnamed.UserSession;

/**
 * 组织架构隐藏节点同步（组织架构有限显示）
 */
public class DepartmentHideSync {


    private static final Object syncLock = new Object();

    /**
     * 启动组织架构隐藏信息拉取线程
     */
    public static void startSyncThread() {
        try {
            // A call made while a worker is alive is dropped; the check is repeated inside the
            // lock so two racing callers start only one thread.
            if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED) {
                synchronized (syncLock) {
                    if (syncThread == null || syncThread.getState() == Thread.State.TERMINATED) {
                        syncThread = new Thread() {
                            public void run() {
                                syncHiddenNodes();
                            }
                        };
                        syncThread.start();
                    }
                }
            }
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    private static Thread syncThread = null;


    /**
     * Links each enterprise's departments into a tree: a department with parentid "0" goes into
     * org.depts, the others into their parent's depts. A department whose parent id is not among
     * the same enterprise's departments is left out of every tree. Child order follows HashMap
     * iteration, not deptseq.
     */
    private static HashMap<String, Orgnization> buildOrganizations(SQLiteDatabase db) {
        HashMap<String, HashMap<String, DepartmentData>> organizations = loadDepartments(db);
        Iterator<String> keyIt = organizations.keySet().iterator();

        HashMap<String, Orgnization> orgs = new HashMap<String, Orgnization>();
        while (keyIt.hasNext()) {
            String key = keyIt.next();
            Orgnization org = new Orgnization();
            org.enter_code = key;
            orgs.put(key, org);

            HashMap<String, DepartmentData> org_partments = organizations.get(key);
            Iterator<String> depti = org_partments.keySet().iterator();

            while (depti.hasNext()) {
                String deptid = depti.next();
                DepartmentData dept = org_partments.get(deptid);

                if ("0".equals(dept.parentid)) {
                    org.depts.add(dept);
                } else {
                    DepartmentData parent = org_partments.get(dept.parentid);
                    if (parent != null)
                        parent.depts.add(dept);
                }
            }
        }
        return orgs;
    }

    /**
     * 加载全部部门信息
     *
     * @param db
     */
    private static HashMap<String, HashMap<String, DepartmentData>> loadDepartments(SQLiteDatabase db) {
        HashMap<String, HashMap<String, DepartmentData>> organizations = new HashMap<String, HashMap<String, DepartmentData>>();
        // The column indices read below follow this select list; index 0 (_id) is not read.
        String sql = "select _id,deptid,deptname,deptab,enter_code,parentid,deptseq,mem_num from department";
        Cursor mCursor = null;
        try {
            mCursor = db.rawQuery(sql, null);
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    //部门数据
                    DepartmentData data = new DepartmentData();

                    data.deptid = mCursor.getString(1);
                    data.deptname = mCursor.getString(2);
                    data.deptab = mCursor.getString(3);
                    data.enter_code = mCursor.getString(4);
                    data.parentid = mCursor.getString(5);
                    data.deptseq = mCursor.getString(6);
                    data.count = mCursor.getString(7);

                    // Departments are grouped by enter_code and then keyed by deptid, so a
                    // repeated deptid within one enterprise keeps only the last row read.
                    HashMap<String, DepartmentData> enter_departs = organizations.get(data.enter_code);
                    if (enter_departs == null) {
                        enter_departs = new HashMap<String, DepartmentData>();
                        organizations.put(data.enter_code, enter_departs);
                    }
                    enter_departs.put(data.deptid, data);
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            // On a query error the departments read so far are still returned.
            e.printStackTrace();
        } finally {
            AppUtil.closeCursor(mCursor);
        }

        return organizations;
    }

    private static ArrayList<String> queryMemberDeptIds(SQLiteDatabase db, String enter_code, String mobile) {
        ArrayList<String> deptids = new ArrayList<String>();
        Cursor c = null;
        try {
            // The mobile is matched as a substring, so a stored number with extra prefix digits
            // still matches. Each matching member row adds its deptid, so a member of two
            // departments gives two ids, and duplicates are kept. Query errors are swallowed and
            // the ids collected so far are returned.
            c = db.rawQuery("select * from member where mobile like ? and enter_code = ?", new String[]{"%" + mobile + "%", enter_code});
            if (c != null && c.moveToFirst()) {
                do {
                    String deptid = c.getString(c.getColumnIndex("deptid"));
                    deptids.add(deptid);
                }
                while (c.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            AppUtil.closeCursor(c);
        }

        return deptids;
    }

    /**
     * Static synchronized, so a direct call and the worker thread never run two transactions over
     * the hide flags at once.
     */
    public synchronized static void syncHiddenNodes() {
        SQLiteDatabase _db = null;

        try {
            EnterpriseApi api = new EnterpriseApi(MyApplication.getInstance());
            ApiResult entity = api.getHideNodes(UserSession.getInstance().getMobile());
            // Returns before opening the database, so a failed request leaves the previous hide
            // flags untouched.
            if (!entity.isSuccess() || entity.getData() == null) {
                return;
            }

            HashMap<String, ArrayList<HideNodes>> hiddens = (HashMap<String, ArrayList<HideNodes>>) entity.getData();

            _db = DatabaseManager.getInstance().getDatabase(UserSession.getInstance().getUsername());
            // Everything below runs in one transaction. If any step throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back, so the flags stay
            // as they were before this sync.
            _db.beginTransaction();

            // The reset covers all enterprises, not only those in the reply, so an enterprise
            // missing from the reply ends with nothing hidden.
            resetDepartmentHide(_db);

            //重置成员隐藏状态
            resetMemberHide(_db);

            // The trees are built after the reset, inside the same transaction.
            HashMap<String, Orgnization> orgs = buildOrganizations(_db);

            Set<String> ss = hiddens.keySet();
            Iterator<String> it = ss.iterator();

            while (it.hasNext()) {
                String code = it.next();
                Orgnization org = orgs.get(code);

                //本地没有该企业的组织架构时跳过
                if (org == null) continue;

                ArrayList<HideNodes> nodes = hiddens.get(code);

                // Nodes with an empty nodeId or any other type are ignored. For type "1", nodeId
                // is used as the department id.
                for (HideNodes n : nodes) {
                    if ("0".equals(n.nodeType) && !TextUtils.isEmpty(n.nodeId)) {
                        hideDept(_db, org, n.nodeId);
                    } else if ("1".equals(n.nodeType) && !TextUtils.isEmpty(n.nodeId)) {
                        hideMember(_db, code, n.nodeId, n.mobile);
                    } else if ("2".equals(n.nodeType) && !TextUtils.isEmpty(n.nodeId)) {
                        onlyShowMe(_db, org, n.nodeId);
                    }
                }

            }

            _db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.exception(e);
        } finally {

            try {
                if (_db != null) {
                    _db.endTransaction();
                }
            } catch (Exception e) {
                Log.exception(e);
            }
        }
    }

    private static void hideDept(SQLiteDatabase db, Orgnization org, String nodeId) {
        org.hideDept(db, nodeId);
    }

    private static void hideMember(SQLiteDatabase db, String enter_code, String dept, String mobile) {
        ContentValues values = new ContentValues();
        values.put("hide", "1");
        // Only members of that department in that enterprise whose mobile contains the given value
        // are hidden; the same person in another department stays visible.
        db.update("member", values, "enter_code=? and deptid=? and mobile like ?", new String[]{enter_code, dept, "%" + mobile + "%"});
    }

    private static void onlyShowMe(SQLiteDatabase db, Orgnization org, String deptid) {
        // Passes the departments the current user belongs to within this enterprise, looked up by
        // mobile.
        org.onlyShowMe(db, deptid, queryMemberDeptIds(db, org.enter_code, UserSession.getInstance().getMobile()));
    }

    private static void resetDepartmentHide(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("hide", "0");
        // A null where clause updates every row of the table.
        db.update("department", values, null, null);
    }


    private static void resetMemberHide(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("hide", "0");
        db.update("member", values, null, null);
    }
}
