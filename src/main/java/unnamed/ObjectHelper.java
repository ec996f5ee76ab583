package unnamed;

/**
 * Null checks and null-safe equality.
 */
public final class ObjectHelper {

    private ObjectHelper() {
    }

    /** Throws NullPointerException with message when object is null; else returns it. */
    public static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    public static <T> T nonNull(T object, String message) {
        return requireNonNull(object, message);
    }

    /** Null equals only null; otherwise left.equals(right). */
    public static boolean isEqual(Object left, Object right) {
        return left == null ? right == null : left.equals(right);
    }
}
