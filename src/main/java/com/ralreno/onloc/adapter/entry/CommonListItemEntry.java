package com.ralreno.onloc.adapter.entry;

/**
 * 通用列表的一项：图标、标题、右侧文字、说明，及所指业务数据的 id 与编号
 */
public class CommonListItemEntry {
    private int tagId;
    private String tagNumber;
    private int iconResId;
    private String title;
    private String rightText;
    private String info;

    public CommonListItemEntry(int tagId, String tagNumber, int iconResId, String title, String rightText, String info) {
        this.tagId = tagId;
        this.tagNumber = tagNumber;
        this.iconResId = iconResId;
        this.title = title;
        this.rightText = rightText;
        this.info = info;
    }

    public int getTagId() {
        return tagId;
    }

    public String getTagNumber() {
        return tagNumber;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public String getRightText() {
        return rightText;
    }

    public String getInfo() {
        return info;
    }
}
