package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.view.View;

/**
 * 信息列表的一行：名称与值，由各子类画出
 */
public abstract class BaseSelfControlInfoEntry {
    protected Context context;
    protected String name;

    protected BaseSelfControlInfoEntry(String name, Context context) {
        this.name = name;
        this.context = context;
    }

    public String getName() {
        return name;
    }

    /** 本行的视图 */
    public abstract View getView();
}
