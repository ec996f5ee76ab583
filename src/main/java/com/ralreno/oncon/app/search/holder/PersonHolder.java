/*
 * Extends BaseHolder with the contact row's head, name, desc and detail views, each found once by
 * id at construction and null if the layout lacks it.
 */
package com.ralreno.oncon.app.search.holder;

import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

/**
 * 联系人搜索结果行：头像、名称、描述和详情
 */
public class PersonHolder extends BaseHolder {

    public HeadImageView head;
    public TextView name;
    public TextView desc;
    public TextView detail;

    public PersonHolder(View view) {
        super(view);
        head = view.findViewById(R.id.head);
        name = view.findViewById(R.id.name);
        desc = view.findViewById(R.id.desc);
        detail = view.findViewById(R.id.detail);
    }
}
