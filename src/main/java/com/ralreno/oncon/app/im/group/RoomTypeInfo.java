/*
 * Serializable so it can travel in intent extras. Every field defaults to an empty string rather
 * than null.
 */
package com.ralreno.oncon.app.im.group;

import java.io.Serializable;

/**
 * 群类型：创建群时选择，决定群图标、说明和是否属于企业（companyMode 为 "2"、"3" 时为企业群）
 */
public class RoomTypeInfo implements Serializable {
    public String id = "";
    /** 群类型编码，"3" 为默认类型 */
    public String roomtypeCode = "";
    public String title = "";
    public String imageUrl = "";
    public String companyMode = "";
    public String descImageUrl = "";
    public String descText = "";
    /** descText 为空时显示的说明 */
    public String fallbackText = "";
}
