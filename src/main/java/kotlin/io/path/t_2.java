/*
 * Builds a FileSystemLoopException for the given file, returning it rather than throwing it.
 */
package kotlin.io.path;

import java.nio.file.FileSystemLoopException;

public final class t_2 {

    public static FileSystemLoopException a(String file) {
        return new FileSystemLoopException(file);
    }
}
