// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): string helpers.
package com.pax.poslink.internal.util;

/** String helpers. */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
