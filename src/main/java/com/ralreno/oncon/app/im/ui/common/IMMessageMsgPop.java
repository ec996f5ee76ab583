/*
 * A TextView that shows one count at a time. refresh runs on construction and after each setter,
 * and the view hides itself when neither count is positive.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 聊天列表角上的提示：进入会话时的未读条数（点击跳到最早未读），或停留在上方时到达的新消息条数
 * （点击回到底部）。两者都为 0 时隐藏；未读优先显示。
 */
public class IMMessageMsgPop extends TextView {

    private int newMsgCount = 0;
    private int unreadMsgCount = 0;

    public IMMessageMsgPop(Context context) {
        super(context);
        refresh();
    }

    public IMMessageMsgPop(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresh();
    }

    public void setNewMsgCount(int count) {
        newMsgCount = count;
        refresh();
    }

    public void setUnreadMsgCount(int count) {
        unreadMsgCount = count;
        refresh();
    }

    private void refresh() {
        // The unread count takes priority. For example, unread 3 and new 5 shows the unread text
        // with 3; after setUnreadMsgCount(0) it shows the new-message text with 5. Counts at or
        // below zero count as none.
        if (unreadMsgCount > 0) {
            setText(unreadMsgCount + "\u6761\u672a\u8bfb\u6d88\u606f \u2191");
            setVisibility(VISIBLE);
        } else if (newMsgCount > 0) {
            setText(newMsgCount + "\u6761\u65b0\u6d88\u606f \u2193");
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
