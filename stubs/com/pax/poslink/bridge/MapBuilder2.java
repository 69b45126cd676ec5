// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): builds typed constant maps.
package com.pax.poslink.bridge;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Builds a map entry by entry: {@code MapBuilder2.<K, V>newBuilder().put(k, v).build()}. */
public final class MapBuilder2<K, V> {
    private final Map<K, V> map = new HashMap<>();

    private MapBuilder2() {
    }

    public static <K, V> MapBuilder2<K, V> newBuilder() {
        return new MapBuilder2<>();
    }

    public MapBuilder2<K, V> put(K key, V value) {
        map.put(key, value);
        return this;
    }

    /** The map built; it cannot be changed. */
    public Map<K, V> build() {
        return Collections.unmodifiableMap(map);
    }
}
