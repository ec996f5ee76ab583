/*
 * Holds one company's identity, its auth and audit status, and the user's role strings in it. auth
 * is compared with the four status codes, and role strings are searched for admin markers by
 * substring. isprimary "1" marks the primary company.
 */
package com.ralreno.oncon.data;

import android.text.TextUtils;

import java.io.Serializable;

public class CompanyData implements Serializable {

    public static final String Authed = "0";
    public static final String UnAuth = "1";
    public static final String Auth_Fail = "2";
    public static final String Authing = "3";

    public static final String EIP_ADMIN = "eip_admin";
    public static final String EMAIL_ADMIN = "email_admin";
    public static final String HRS_ADMIN = "hrs_admin";
    public static final String ORDERS_ADMIN = "orders_admin";
    public static final String CUSTOMER_ADMIN = "customer_admin";
    public static final String SURVEY_ADMIN = "survey_admin";
    public static final String TREE_ADMIN = "tree_admin";
    public static final String CLUSTER_ADMIN = "cluster_admin";


    public long _id;
    public String auth;
    public String auditStatus;
    public  boolean isSelect = false ;
    public String eip_role;
    public String role;

    public String enterCode;
    public String enterName;
    public String isprimary; //是否是主企业  1主企业，0子企业
    public String enterAlias;
    public String enterEnname; //英文名

    /**
     * 判断是否有EIP管理功能
     *
     * @param role
     * @return
     */
    public static boolean isEipAdmin(String role) {
        // This is a substring test. "hrs_admin,eip_admin" matches, and so does any longer token
        // that contains eip_admin. A null or empty role gives false.
        return !TextUtils.isEmpty(role) && (role.indexOf(EIP_ADMIN) > -1 );
    }

    /** The company's eip_role by the rule above; no company gives false. */
    public static boolean isEipAdmin(CompanyData company) {
        return company != null && isEipAdmin(company.eip_role);
    }

    /**
     * 判断是否有人力资源管理功能
     *
     * @param role
     * @return
     */
    public static boolean isHrAdmin(String role) {
        // Uses the same substring rule as isEipAdmin, looking for hrs_admin. A null or empty role
        // gives false.
        return !TextUtils.isEmpty(role) && (role.indexOf(HRS_ADMIN) > -1);
    }

    /**
     * Only "0" counts as authed. A null auth or any other code gives false.
     */
    public boolean isAuthed() {
        return Authed.equals(auth);
    }
    public boolean isPrimary(){
//	    0不是
//        1是
        return TextUtils.equals("1",isprimary);
    }
}
