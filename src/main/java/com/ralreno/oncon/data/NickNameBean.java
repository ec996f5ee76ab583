/*
 * Nickname record for one mobile number, where name may carry an enterprise part after the first
 * "@". The static helpers split name at that character. The instance getEnterByName falls back to
 * the stored enterprise abbreviation, and then to an abbreviated enterprise name, when name has no
 * enterprise part.
 */
package com.ralreno.oncon.data;

import android.text.TextUtils;

import com.ralreno.core.util.StringUtils;

public class NickNameBean {
	public String mobile;
	public String name;
	/**
	 * 企业简称，可能为空
	 */
	public String enterAbbreviation;
	
	public String enterCode;
	public String enterName;
	
	public String updTime;
	
	/**
	 * For example, "nick@dept" gives "dept". "nick" gives enterAbbreviation if it is set,
	 * otherwise StringUtils.abbreviate(enterName).
	 */
	public String getEnterByName(){
		String enterTemp = getEnterByName(name);
		if(TextUtils.isEmpty(enterTemp)){
			if(TextUtils.isEmpty(enterAbbreviation))
				enterTemp = StringUtils.abbreviate(enterName);
			else
				enterTemp = enterAbbreviation;
		}
		return enterTemp;
	}
	
	public String getName(){
		return getName(name);
	}
	
	public static String getName(String name){
		if(TextUtils.isEmpty(name)){
			return "";
		}
		// "nick@ent" gives "nick". A name with no "@" is returned unchanged, and null or empty
		// gives "".
		int index = name.indexOf("@");
		return index>-1?name.substring(0, index):name;
	}
	public static String getEnterByName(String name){
		if(TextUtils.isEmpty(name)){
			return "";
		}
		int index = name.indexOf("@");
		// The split is at the first "@", so "a@b@c" gives "b@c". A name with no "@" gives "".
		return index>-1?name.substring(index+1):"";
	}


}
