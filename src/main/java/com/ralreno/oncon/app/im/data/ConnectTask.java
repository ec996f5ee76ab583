package com.ralreno.oncon.app.im.data;

/**
 * A connect or disconnect request for ConnectionRequestThread, built by ImCoreManager.
 */
public class ConnectTask {
    public static final String ACTION_CONNECT = "connect";
    public static final String ACTION_DISCONNECT = "disconnect";

    public String action;
    // connect
    public boolean keepSession;
    public boolean silent;
    // disconnect
    public boolean clearSession;
    public boolean sendLogout;
    public boolean forceClose;
}
