/*
 * Serializable holder of one category's room types; the list starts empty rather than null.
 */
package com.ralreno.oncon.app.im.group;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 群类型分类：建群时按分类列出可选的群类型
 */
public class StorageDirs implements Serializable {
    public ArrayList<RoomTypeInfo> roomTypes = new ArrayList<>();
}
