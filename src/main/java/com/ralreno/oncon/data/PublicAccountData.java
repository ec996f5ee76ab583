/*
 * Holds one account entry as plain public fields, and can be serialized as a whole. copy()
 * overwrites an existing instance from another one, and getName() picks the label to show.
 */
package com.ralreno.oncon.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class PublicAccountData implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized instances readable as long as the field set
     * stays compatible.
     */
    public static final long serialVersionUID = -6545084393095916957L;
    public String             id;
    public String             name;
    public String             desc;
    public String             head_image_url;
    public String             model;
    public String             upd_time;
    public long               updtime;
    public String             hasorder;
    public String             is_auth;
    public String             auth_desc;
    public String             is_attend;             // 是否关注
    public String             is_receive;            // 是否接受消息
    public String             auto_reply_status;     // 自动回复状态
    public String             menu_status;           // 自定义菜单状态
    public String             report_status;         // 签到状态
    public String             category_id;
    /**
     * Starts non-null, so copy() can clear and refill it without a null check.
     */
    public ArrayList<MenuData> menus = new ArrayList<MenuData>();  // 菜单
    public int                position;              // 在所在页中的位置


    /**
     * p must not be null. The menus list keeps its own identity: it is emptied and refilled, so
     * anyone holding this list sees the new items, and both lists then share the same MenuData
     * objects.
     */
    public void copy(PublicAccountData p) {
        this.id = p.id;
        this.name = p.name;
        this.desc = p.desc;
        this.head_image_url = p.head_image_url;
        this.upd_time = p.upd_time;
        this.hasorder = p.hasorder;
        this.model = p.model;
        this.is_auth = p.is_auth;
        this.auth_desc = p.auth_desc;
        this.is_attend = p.is_attend;

        this.is_receive = p.is_receive;
        this.auto_reply_status = p.auto_reply_status;
        this.menu_status = p.menu_status;
        this.report_status = p.report_status;

        this.menus.clear();
        this.menus.addAll(p.menus);
    }

    /**
     * Falls back to id when name is null or empty; for example, name "" with id "42" returns "42".
     */
    public String getName(){
        return TextUtils.isEmpty(this.name)? this.id:this.name;
    }
}
