/*
 * Appends one event line built from a recorded request: the event type, then channel, account and
 * page as they are when the task runs, then protocol, type, name, url, duration in ms as text and
 * the error text.
 */
package com.ralreno.analytics;

import android.content.Context;

/**
 * Writes one event (a request and its outcome) to the record store.
 */
class EventRecordTask extends Task {
    private final Context context;
    private final RecordedRequest event;

    EventRecordTask(Context context, RecordedRequest event) {
        this.context = context;
        this.event = event;
    }

    @Override
    protected void run() {
        // Body and response are not written, so errorInfo is the only outcome a record keeps.
        RecordStore.append(context, separator, RecordStore.eventType, AnalyticsSettings.channel,
                AnalyticsSettings.account, AnalyticsSettings.currentPage, event.protocol, event.type, event.name,
                event.url, String.valueOf(event.duration), stripNewlines(event.errorInfo));
    }
}
