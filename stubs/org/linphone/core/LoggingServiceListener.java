// Stand-in for the linphone SDK's org.linphone.core.LoggingServiceListener: hears each log line the SDK writes.
package org.linphone.core;

public interface LoggingServiceListener {
    void onLogMessageWritten(LoggingService logService, String domain, LogLevel level, String message);
}
