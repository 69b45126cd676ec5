// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): string helpers.
package com.pax.poscomm.utils;

/** String helpers. */
public final class StringUtils {
    private StringUtils() {
    }

    /** Whether {@code s} is null or has no characters. */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Whether {@code s} is a whole number: an optional '-' and one or more digits. */
    public static boolean isNumStr(String s) {
        return s != null && s.matches("-?\\d+");
    }
}
