/*
 * Adds the title, text, user and time views of site result rows to BaseHolder's shared views, each
 * found once by id at construction.
 */
package com.ralreno.oncon.app.search.holder;

import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 站点类搜索结果行（帖子、通知公告）：标题、正文、发布人和时间
 */
public class SiteHolder extends BaseHolder {

    public TextView title;
    public TextView text;
    public TextView user;
    public TextView time;

    public SiteHolder(View view) {
        super(view);
        title = view.findViewById(R.id.title);
        text = view.findViewById(R.id.text);
        user = view.findViewById(R.id.user);
        time = view.findViewById(R.id.time);
    }
}
