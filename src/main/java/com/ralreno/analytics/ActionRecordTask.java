/*
 * Built with an action and run later on the task queue, it appends one record line: the action's
 * type, then the channel, account and current page as they are when the task runs (not when the
 * action happened), then the message.
 */
package com.ralreno.analytics;

import android.content.Context;

/**
 * Writes one action (an exception and its stack trace, ...) to the record store.
 */
class ActionRecordTask extends Task {
    private final Context context;
    private final RecordAction action;

    ActionRecordTask(Context context, RecordAction action) {
        this.context = context;
        this.action = action;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected void run() {
        RecordStore.append(context, separator, action.type, AnalyticsSettings.channel,
                AnalyticsSettings.account, AnalyticsSettings.currentPage, stripNewlines(action.message));
    }
}
