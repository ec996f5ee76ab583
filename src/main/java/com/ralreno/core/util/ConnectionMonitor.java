package com.ralreno.core.util;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Checks, once per network, that a server host resolves to a public address, so requests are
 * not sent to a host that the current network redirects to itself or to a local address.
 */
public class ConnectionMonitor {
    private static final ConcurrentHashMap<String, Boolean> checked = new ConcurrentHashMap<>();

    public static boolean isHostAllowed(String host) {
        if (StringUtils.isEmpty(host)) {
            return false;
        }
        Boolean allowed = checked.get(host);
        if (allowed == null) {
            allowed = resolve(host);
            if (allowed) {
                checked.put(host, allowed);
            }
        }
        return allowed;
    }

    private static boolean resolve(String host) {
        try {
            for (InetAddress a : InetAddress.getAllByName(host)) {
                if (a.isLoopbackAddress() || a.isAnyLocalAddress() || a.isLinkLocalAddress()
                        || a.isSiteLocalAddress()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Log.warn(LogConfig.LOG_TAG, "host not resolved: " + host);
            return false;
        }
    }

    /** The network changed: hosts are checked again. */
    public static void reset() {
        checked.clear();
    }
}
