/*
 * A caller calls begin (or logRequest or setUrl) before the request and end (or logResponse or
 * setResult) after it. end derives duration from the start time that begin stored. EventRecordTask
 * later writes protocol, type, name, url, duration and errorInfo.
 */
package com.ralreno.analytics;

/**
 * One recorded request or event: what was asked (protocol, type, url, body), what came back
 * (response, errorInfo) and how long it took. begin and end mark the two halves.
 */
public class RecordedRequest {
    public String protocol = "http";
    public String type = "";
    public String name = "";
    public String url = "";
    public String body = "";
    public String response = "";
    public String errorInfo = "";
    public long startTime;
    public long duration;

    public void begin(String type, String url, String body) {
        this.type = type;
        this.url = url;
        this.body = body;
        this.startTime = System.currentTimeMillis();
        if (url != null && url.indexOf("://") > 0) {
            this.protocol = url.substring(0, url.indexOf("://"));
        }
    }

    public void end(String response, String errorInfo) {
        this.response = response == null ? "" : response;
        this.errorInfo = errorInfo == null ? "" : errorInfo;
        // Without a prior begin, startTime is 0 and so is the duration. For example, begin at 1000
        // and end at 1250 give 250.
        this.duration = startTime == 0 ? 0 : System.currentTimeMillis() - startTime;
    }

    public void logRequest(String type, String url, String body) { begin(type, url, body); }
    public void logResponse(String response, String errorInfo) { end(response, errorInfo); }

    /**
     * Because it goes through begin, changing the url also restarts the timer.
     */
    public void setUrl(String url) { begin(type, url, body); }
    public void setName(String name) { this.name = name; }
    public void setResult(String response, String errorInfo) { end(response, errorInfo); }

    /**
     * Failure is judged only by a non-empty errorInfo, never by the response.
     */
    public boolean isFailed() {
        return errorInfo != null && errorInfo.length() > 0;
    }
}
