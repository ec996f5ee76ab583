package com.ralreno.analytics;

/**
 * A session of one protocol (for example the IM connection) recorded as an event: recordEvent
 * marks its start, setStatus its outcome; AnalyticsAgent.reportSession records it, and finish
 * readies it for the next session.
 */
public class AnalyticsSession extends RecordedRequest {

    public AnalyticsSession(String protocol) {
        this.protocol = protocol;
    }

    public void recordEvent(String type, String url, String body) {
        begin(type, url, body);
    }

    public void setStatus(String response, String errorInfo) {
        end(response, errorInfo);
    }

    public void finish() {
        startTime = 0;
        duration = 0;
        response = "";
        errorInfo = "";
    }
}
