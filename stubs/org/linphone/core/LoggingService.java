// Stand-in for the linphone SDK's org.linphone.core.LoggingService: hands the stand-in core's log lines to the listeners.
package org.linphone.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoggingService {
    private final List<LoggingServiceListener> listeners = new CopyOnWriteArrayList<>();
    private LogLevel logLevel = LogLevel.Message;

    public void addListener(LoggingServiceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LoggingServiceListener listener) {
        listeners.remove(listener);
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    void write(String domain, LogLevel level, String message) {
        if (level.ordinal() < logLevel.ordinal()) {
            return;
        }
        for (LoggingServiceListener l : listeners) {
            l.onLogMessageWritten(this, domain, level, message);
        }
    }
}
