// Stand-in for the PAX log library (part of a device SDK not served by any registry): string helpers of the logs.
package com.pax.log;

/** Helpers of the logs. */
public final class LogUtils {
    private LogUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
