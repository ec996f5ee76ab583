/*
 * Implemented by IMMessageListActivity, which quotes the message or loads the messages around its
 * id.
 */
package com.ralreno.oncon.app.im.ui;

import com.ralreno.oncon.api.SIXmppMessage;

/**
 * 聊天页面接收消息菜单操作："Quoted" 引用该消息，"GotoOriginal" 定位到原消息
 */
public interface ChatActivityHost {
    void onMessageOption(String op, int position, SIXmppMessage msg);
}
