// Stand-in for the linphone SDK's org.linphone.core.LogLevel: the levels a log line is written at.
package org.linphone.core;

public enum LogLevel {
    Debug, Trace, Message, Warning, Error, Fatal
}
