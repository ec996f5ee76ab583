// Stand-in for the linphone SDK's org.linphone.core.Factory: makes the stand-in core, addresses and credentials, and keeps the logging service.
package org.linphone.core;

import android.content.Context;

public class Factory {
    private static final Factory INSTANCE = new Factory();
    private final LoggingService loggingService = new LoggingService();
    private String logCollectionPath;
    private LogCollectionState logCollection = LogCollectionState.Disabled;

    public static Factory instance() {
        return INSTANCE;
    }

    public LoggingService getLoggingService() {
        return loggingService;
    }

    public void setLogCollectionPath(String path) {
        logCollectionPath = path;
    }

    public void enableLogCollection(LogCollectionState state) {
        logCollection = state;
    }

    /**
     * This stub ignores both config paths and the context, where the SDK's core loads its settings
     * from those files.
     */
    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core(loggingService);
    }

    public Address createAddress(String address) {
        return Address.parse(address);
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new AuthInfo(username, passwd, domain);
    }
}
