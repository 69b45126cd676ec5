// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): collection helpers.
package com.pax.poslink.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Collection helpers. */
public final class ArrayUtil {
    private ArrayUtil() {
    }

    /** The keys that {@code map} maps to {@code value}. */
    public static <K, V> List<K> getKeyListFromValue(Map<K, V> map, V value) {
        List<K> keys = new ArrayList<>();
        for (Map.Entry<K, V> e : map.entrySet()) {
            if (value == null ? e.getValue() == null : value.equals(e.getValue())) {
                keys.add(e.getKey());
            }
        }
        return keys;
    }

    /** Whether {@code list} holds every element of {@code subList}. */
    public static <T> boolean listContainsSubList(List<T> list, List<T> subList) {
        return list.containsAll(subList);
    }

    /** Appends every byte of {@code data} to {@code list}. */
    public static void addByteArray(List<Byte> list, byte[] data) {
        for (byte b : data) {
            list.add(b);
        }
    }

    /** The bytes of {@code list} as an array. */
    public static byte[] byteListToArray(List<Byte> list) {
        byte[] out = new byte[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i);
        }
        return out;
    }
}
