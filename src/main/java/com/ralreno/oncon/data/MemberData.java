/*
 * Serializable record of one enterprise contact member: personal contact fields plus enterprise,
 * department and sequence identifiers, all kept as public strings. Several fields start as ""
 * instead of null, so they read as empty text until assigned. visible and hide both start at "0".
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class MemberData implements Serializable {
	public static final String Split_coop = "_";
	
	public MemberData() {
		super();
	}

	public String op;

	/**
	 * Keeping this fixed at 1L lets serialized instances stay readable across changes to the field
	 * list.
	 */
	public static final long serialVersionUID = 1L;
	public String name;
	public String sex;
	public String position;
	public String mobile;
	public String office="";
	public String home="";
	public String email;
	public String fax="";

    /**"0" 表示可见**/
    public String visible = "0";
    public String hide = "0";
	
	public String empid;
	public String enter_code;
	public String enter_name="";
	public String deptid;
	public String deptab="";
	public String deptname="";
    public String parentid="";
    public String deptseq="";
    public String enterid;

    public String getHome() {
        return home;
    }

    /**
     * Only the exact string "0" counts as visible. Null or any other value makes the member
     * invisible.
     */
    public boolean isVisible(){
        return "0".equals(visible);
    }

    public void setHome(String home) {
        this.home = home;
    }


    public String  b_enter_code = "";



    public String empseq = "";

	/**
	 * visible, hide and b_enter_code are not included in this text.
	 */
	@Override
	public String toString() {
		return "MemberData [name=" + name + ", sex=" + sex + ", position="
				+ position + ", mobile=" + mobile + ", office=" + office
				+ ", home=" + home + ", email=" + email + ", fax=" + fax
				+ ", empid=" + empid + ", enter_code=" + enter_code
				+ ", enter_name=" + enter_name + ", deptid=" + deptid
				+ ", deptab=" + deptab + ", deptname=" + deptname
				+ ", parentid=" + parentid + ", deptseq=" + deptseq + ", enterid="
				+ enterid + ", empseq=" + empseq + ", op=" + op + "]";
	}

	
}
