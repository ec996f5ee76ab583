/*
 * Static entry points for map helpers. Each public method passes its arguments unchanged to
 * MapUtils or MapCapacity and returns that result, with no logic of its own. The private
 * constructor keeps the class from being instantiated.
 */
package unnamed;

import java.util.Map;

import kotlin.PublishedApi;
import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;

public final class MapUtilKt extends MapUtilBase {
    private MapUtilKt() {}

    @SinceKotlin(version = "1.1")
    public static <K, V> V  getValueOrDefault(@NotNull Map<K, ? extends V> map, K key) {
        return MapUtils.getValueOrDefault(map, key);
    }

    @PublishedApi
    public static int  capacityFor(int expectedSize) {
        return MapCapacity.capacityFor(expectedSize);
    }

    @NotNull
    public static <K, V> Map<K, V>  plusPair(@NotNull Map<? extends K, ? extends V> map, @NotNull kotlin.Pair<? extends K, ? extends V> pair) {
        return MapUtils.plusPair(map, pair);
    }

    @NotNull
    public static <K, V> Map<K, V>  emptyMap() {
        return MapUtils.emptyMap();
    }

    @NotNull
    public static <K, V> Map<K, V>  mapOfPairs(@NotNull Iterable<? extends kotlin.Pair<? extends K, ? extends V>> pairs) {
        return MapUtils.mapOfPairs(pairs);
    }
}
