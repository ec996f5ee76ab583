/*
 * Adds the message row's head, title, content and time views to BaseHolder's shared ones. Each is
 * found once by id, and a missing id leaves its field null.
 */
package com.ralreno.oncon.app.search.holder;

import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

/**
 * 消息搜索结果行：头像、标题、内容和时间
 */
public class MsgHolder extends BaseHolder {

    public HeadImageView head;
    public TextView title;
    public TextView content;
    public TextView time;

    public MsgHolder(View view) {
        super(view);
        head = view.findViewById(R.id.head);
        title = view.findViewById(R.id.title);
        content = view.findViewById(R.id.content);
        time = view.findViewById(R.id.time);
    }
}
