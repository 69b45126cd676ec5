// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): builds constant maps.
package com.pax.poslink.bridge;

import java.util.HashMap;
import java.util.Map;

/** Builds a map entry by entry: {@code MapBuilder.create().put(k, v).put(k2, v2).build()}. */
@SuppressWarnings({"rawtypes", "unchecked"})
final class MapBuilder {
    private final Map map = new HashMap();

    static MapBuilder create() {
        return new MapBuilder();
    }

    MapBuilder put(Object key, Object value) {
        map.put(key, value);
        return this;
    }

    Map build() {
        return map;
    }
}
