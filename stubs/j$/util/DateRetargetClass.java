package j$.util;

import java.time.Instant;
import java.util.Date;

/**
 * Stand-in for j$.util.DateRetargetClass, which the library desugarer generates for
 * Date.toInstant (no jar holds it). It returns java.time's Instant, the type the desugarer renames
 * to j$.time.Instant.
 */
public final class DateRetargetClass {

    private DateRetargetClass() {
    }

    public static Instant toInstant(Date date) {
        return date.toInstant();
    }
}
