package j$.util;

import java.time.Instant;
import java.util.Date;

/**
 * Stand-in for the desugared-JDK helper j$.util.DesugarDate (the library desugarer's home for
 * Date.from; no served jar holds it under this name). It takes java.time's Instant, the type the
 * desugarer renames to j$.time.Instant.
 */
public final class DesugarDate {

    private DesugarDate() {
    }

    public static Date from(Instant instant) {
        return Date.from(instant);
    }
}
