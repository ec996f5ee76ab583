/*
 * Runs the whole one-to-one chat screen with type BATCH, which hides the settings icon and skips
 * read marking.
 */
package com.ralreno.oncon.app.im.ui;

import com.ralreno.oncon.app.im.data.ChatConversation;

/**
 * 群发会话："data" 为逗号分隔的接收人帐号，消息逐个发给每个接收人
 */
public class IMBatchMessageListActivity extends IMMessageListActivity {

    @Override
    protected ChatConversation.ChatType chatType() {
        return ChatConversation.ChatType.BATCH;
    }
}
