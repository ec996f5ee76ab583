/*
 * Holds display data for one enterprise: its names, contact details, location, score, attention
 * flag, advertising images and menus. It only carries fields. menus starts as an empty list, while
 * enter_advertise_imglist stays null until something assigns it.
 */
package com.ralreno.oncon.data;

import com.ralreno.oncon.activity.friendcircle.PictureInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class EnterData implements Serializable {

    public String enter_code;
    public String enter_backgroud_img;
    public String enter_logo;
    public String share_url;
    public String enter_simple_name;
    public String enter_name;
    public String enter_phone;
    public String enter_address;
    public String enter_score;
    public String enter_score_count;
    public String enter_location_distance;
    public String enter_location_type;
    public String enter_location_latitude;
    public String enter_location_longitude;
    public String enter_description;
    public String is_attention;
    public String advertise_imgurl;
    public String dvertise_imgid;
    public ArrayList<MenuData> menus = new ArrayList<MenuData>();

    public ArrayList<PictureInfo> enter_advertise_imglist;

    public EnterData() {
    }
}
