package j$.util;

import java.util.TimeZone;

/**
 * Stand-in for the desugared-JDK helper j$.util.DesugarTimeZone (the library desugarer's home for
 * TimeZone.getTimeZone; no served jar holds it under this name).
 */
public final class DesugarTimeZone {

    private DesugarTimeZone() {
    }

    public static TimeZone getTimeZone(String id) {
        return TimeZone.getTimeZone(id);
    }
}
