/*
 * A static facade of set helpers that forwards each call to SingleElementSets, SetFactory or
 * SetOperations and returns their result unchanged. The private constructor blocks instances.
 */
package unnamed;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SetUtils extends SetOperations {

    private SetUtils() {}

    @NotNull
    public static <T> Set<T> setOf(T element) {
        return SingleElementSets.setOf(element);
    }

    @NotNull
    public static <T> Set<T> emptySet() {
        return SetFactory.emptySet();
    }

    @NotNull
    public static <T> Set<T> optimizeReadOnlySet(@NotNull Set<? extends T> set) {
        return SetFactory.optimizeReadOnlySet(set);
    }

    @NotNull
    public static <T> Set<T> setOfAll(@NotNull T... elements) {
        return SetFactory.setOfAll(elements);
    }

    @NotNull
    public static <T> Set<T> minus(@NotNull Set<? extends T> set, @NotNull Iterable<? extends T> elements) {
        // The qualified SetOperations call reaches the superclass's static method rather than this
        // hiding one, so it does not recurse. The same holds for plus.
        return SetOperations.minus(set, elements);
    }

    @NotNull
    public static <T> Set<T> plus(@NotNull Set<? extends T> set, @NotNull Iterable<? extends T> elements) {
        return SetOperations.plus(set, elements);
    }
}
