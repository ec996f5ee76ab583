/*
 * Callback for a conference's state change, keyed by its tag, together with string state names
 * from connect to none and retry-count and timeout constants.
 */
package com.ralreno.oncon.app.conf;

public interface ConfStateCallback {
    public static final String stateConnect = "connect";
    public static final String statePrepared = "prepared";
    public static final String stateConnected = "connected";
    public static final String stateStop = "stop";
    public static final String stateError = "error";
    public static final String stateNone = "none";



    public static final int maxRetries = 3;
    public static final int timeoutMillis = 2000;

    void onStateChange(String confTag,String state);
}
