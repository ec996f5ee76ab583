package unnamed;

/**
 * Searches in arrays.
 */
public final class ArrayHelper {

    private ArrayHelper() {
    }

    /** The first item equal to element (by equals when useEquals, else by identity), or null. */
    public static <V> V find(Object[] array, V element, boolean useEquals) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (matches(array[i], element, useEquals)) {
                return (V) array[i];
            }
        }
        return null;
    }

    /** The last item equal to element (by equals when useEquals, else by identity), or null. */
    public static <V> V findLast(Object[] array, V element, boolean useEquals) {
        for (int i = array == null ? -1 : array.length - 1; i >= 0; i--) {
            if (matches(array[i], element, useEquals)) {
                return (V) array[i];
            }
        }
        return null;
    }

    private static boolean matches(Object item, Object element, boolean useEquals) {
        return useEquals ? ObjectHelper.isEqual(item, element) : item == element;
    }
}
