package com.ralreno.onloc.locqry;

import com.ralreno.onloc.locqry.data.MemberData;

/**
 * 联系人选择中的一个联系人：成员加上姓名拼音（用于搜索）
 */
public class ContactInfo extends MemberData {
    public String pinyin = "";
}
