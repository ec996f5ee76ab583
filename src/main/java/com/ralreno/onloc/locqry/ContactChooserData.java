package com.ralreno.onloc.locqry;

import com.ralreno.onloc.locqry.data.MemberData;
import com.ralreno.onloc.locqry.data.Orgnization;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置查询选人：当前的组织与已选成员的手机号（按选择顺序），各页面共用
 */
public class ContactChooserData {
    private static ContactChooserData instance;

    private Orgnization org;
    private final ArrayList<String> memberNumbers = new ArrayList<String>();

    public static synchronized ContactChooserData getInstance() {
        if (instance == null) {
            instance = new ContactChooserData();
        }
        return instance;
    }

    public Orgnization getOrg() {
        return org;
    }

    public void setOrg(Orgnization org) {
        this.org = org;
    }

    public List<String> getMemberNumber() {
        return memberNumbers;
    }

    public boolean isSelected(String mobile) {
        return memberNumbers.contains(mobile);
    }

    /** 成员的选择状态变了：选中则加入，取消则移出 */
    public void afterSelectedMembersChange(MemberData member) {
        if (member.selected) {
            if (!memberNumbers.contains(member.mobile)) {
                memberNumbers.add(member.mobile);
            }
        } else {
            memberNumbers.remove(member.mobile);
        }
    }

    public void clear() {
        memberNumbers.clear();
    }
}
