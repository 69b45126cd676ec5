/*
 * Builds a NoSuchFileException from file, other-file and reason strings and returns it without
 * throwing.
 */
package kotlin.io.path;

import java.nio.file.NoSuchFileException;

public final class d0_2 {

    public static NoSuchFileException a(String file, String other, String reason) {
        return new NoSuchFileException(file, other, reason);
    }
}
