/*
 * Static, null-tolerant helpers for lists: adding without duplicates or nulls, removing duplicates
 * in place, searching through ArrayHelper, reversing, comparing element by element, and joining
 * strings with a separator through Android's TextUtils.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public static final String SEPARATOR = ",";

    private ListUtils() {
        // Blocks instantiation, even through reflection.
        throw new AssertionError();
    }

    public static <V> boolean addIfAbsent(List<V> target, V element) {
        if (target == null || target.contains(element)) {
            return false;
        }
        return target.add(element);
    }

    /**
     * Returns how many elements were actually added. Because the target grows as it goes, repeats
     * inside elements are added once: target [a] with elements [a, b, b] gains only b and returns
     * 1.
     */
    public static <V> int addAllAbsent(List<V> target, List<V> elements) {
        if (target == null || isEmpty(elements)) {
            return 0;
        }
        int oldSize = target.size();
        for (V element : elements) {
            addIfAbsent(target, element);
        }
        return target.size() - oldSize;
    }

    public static <V> boolean addNonNull(List<V> target, V element) {
        if (target == null || element == null) {
            return false;
        }
        return target.add(element);
    }

    public static <V> int removeDuplicates(List<V> list) {
        if (isEmpty(list)) {
            return 0;
        }
        int oldSize = list.size();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            for (int j = i + 1; j < size; j++) {
                if (list.get(i).equals(list.get(j))) {
                    // After a removal at j, the next element shifts into slot j, so j steps back
                    // and size is refreshed to recheck that slot. The first occurrence is kept, so
                    // [x, y, x, x] loses both later x values and returns 2.
                    list.remove(j);
                    size = list.size();
                    j--;
                }
            }
        }
        return oldSize - list.size();
    }

    public static <V> V find(List<V> src, V element) {
        // Searches an array copy of the list, and a null list gives null.
        return src == null ? null : ArrayHelper.find(src.toArray(), element, true);
    }

    public static <V> V findLast(List<V> src, V element) {
        return src == null ? null : ArrayHelper.findLast(src.toArray(), element, true);
    }

    public static <V> int sizeOf(List<V> src) {
        return src == null ? 0 : src.size();
    }

    public static <V> List<V> reversed(List<V> src) {
        if (isEmpty(src)) {
            // Null or empty input comes back as the same reference. Otherwise a new list is built
            // and src is left unchanged.
            return src;
        }
        List<V> reversed = new ArrayList<V>(src.size());
        for (int i = src.size() - 1; i >= 0; i--) {
            reversed.add(src.get(i));
        }
        return reversed;
    }

    public static <V> boolean isEmpty(List<V> src) {
        // True for null as well as for a list with no elements.
        return !(src != null && src.size() != 0);
    }

    public static <V> boolean equalsElements(
            ArrayList<V> left, ArrayList<V> right) {
        // Two null lists count as equal. Otherwise the sizes must match and elements are compared
        // pairwise in order.
        if (left == null) {
            return right == null;
        }
        if (right == null) {
            return false;
        }
        if (left.size() != right.size()) {
            return false;
        }
        for (int i = 0; i < left.size(); i++) {
            if (!ObjectHelper.isEqual(left.get(i), right.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static String joinWithComma(List<String> list) {
        return joinWithSeparator(list, SEPARATOR);
    }

    public static String joinWithChar(List<String> list, char separator) {
        String sep = new String(new char[] {
                separator
        });
        return joinWithSeparator(list, sep);
    }

    public static String joinWithSeparator(List<String> list, String separator) {
        if (list == null) {
            // A null list joins to an empty string.
            return "";
        }
        return TextUtils.join(separator, list);
    }
}
