package com.ralreno.analytics;

import android.content.Context;

/**
 * Writes one action (an exception and its stack trace, ...) to the record store.
 */
class ActionRecordTask extends Task {
    private final Context context;
    private final StorageDirs action;

    ActionRecordTask(Context context, StorageDirs action) {
        this.context = context;
        this.action = action;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected void run() {
        ConnectionLoopThread.append(context, separator, action.type, ChatCacheManager.channel,
                ChatCacheManager.account, ChatCacheManager.currentPage, stripNewlines(action.message));
    }
}
