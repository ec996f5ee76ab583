package com.ralreno.onloc.locqry.data;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 位置查询的组织：本级成员及下级组织
 */
public class Orgnization {
    public String name;
    public ArrayList<MemberData> members = new ArrayList<MemberData>();
    public ArrayList<Orgnization> childOrgs = new ArrayList<Orgnization>();

    /** 在组织及其各级下级组织的成员中按手机号找成员；没有时为 null */
    public static MemberData getMemberFromAllMembers(Orgnization org, String mobile) {
        if (org == null || TextUtils.isEmpty(mobile)) {
            return null;
        }
        for (MemberData member : org.members) {
            if (mobile.equals(member.mobile)) {
                return member;
            }
        }
        for (Orgnization child : org.childOrgs) {
            MemberData member = getMemberFromAllMembers(child, mobile);
            if (member != null) {
                return member;
            }
        }
        return null;
    }
}
