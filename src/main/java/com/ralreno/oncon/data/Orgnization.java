/*
 * One enterprise together with its top-level department trees held in depts. Each tree operation
 * (hiding a department, counting members, showing only the current user, sorting) is applied to
 * every DepartmentData in turn. Variants that take an SQLiteDatabase pass it down to the
 * departments unchanged.
 */
package com.ralreno.oncon.data;

import android.text.TextUtils;

import com.ralreno.oncon.data.enterprisecontact.DeptComparator;

import java.util.ArrayList;
import java.util.Collections;

import net.sqlcipher.database.SQLiteDatabase;

public class Orgnization {

	public static String ADDITIONAL_REAL_ENT = "0";
	public long id;
	public String enter_code;
	/**
	 * 企业名称
	 */
	public String enter_name;
	public String real_name;

	public String op;

	public String additional;

	public String count;
	/**
	 * 企业部门信息
	 */
	public ArrayList<DepartmentData> depts = new ArrayList<DepartmentData>();

    public int org_Seq;

    /**
     * 是否认证绑定
     */
    public String org_state = "";
    public String eip_role = "";

    public Orgnization() {
        super();
    }

    /**
     * Only the exact string "0" counts as authenticated. The default "" and null do not.
     */
    public boolean isAuthed(){
        return TextUtils.equals("0",org_state);
    }
	/**
	 * 隐藏部门,根据部门号码
	 * @param deptid
	 */
	public void hideDept(SQLiteDatabase db,String deptid){
		for (DepartmentData d:depts)
			d.hideDept(db,deptid,false);
	}
	/**
	 * 重新计算成员
	 * 1.计算每一个部门树的成员数量
	 */
	public void computeMemNum() {
		for (DepartmentData d : depts) {
			d.computeMemNum();
		}
	}
	/**
	 * 重新计算成员并更新
	 * 1.计算每一个部门树的成员数量
	 */
	public void computeMemNumAndUpd(SQLiteDatabase db) {
		for (DepartmentData d : depts) {
			d.computeMemNumAndUpd(db);
		}
	}
	/**
	 * 只显示我自己
	 */
	public void onlyShowMe(SQLiteDatabase db,String mobile,ArrayList<String> words){
		for (DepartmentData d:depts){
			d.onlyShowMe(db,mobile,words,false);
		}
	}
    /**
     * Orders the top-level departments with DeptComparator first. Each department then sorts its
     * own contents through its sortDept.
     */
    public void sortDept()
    {
        Collections.sort(depts,new DeptComparator());
        for (DepartmentData d:depts){
            d.sortDept();
        }
    }
}
