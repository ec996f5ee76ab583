/*
 * Holds the key name for the cached message bundle.
 */
package unnamed;

/**
 * 缓存文件的键.
 */
public class CacheKeys {
    public static final String MESSAGE_BUNDLE = "message_bundle";
}
