package unnamed;

/**
 * Log sink handed to the Xiaomi push SDK.
 */
public interface MiPushLogger {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
