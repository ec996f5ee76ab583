/*
 * Callback taking the chat message an action applies to.
 */
package com.ralreno.oncon.app.im.ui;

import com.ralreno.oncon.api.SIXmppMessage;

public interface OnMessageActionListener {
    void onMessageAction(SIXmppMessage message);
}
