/*
 * Builds a FileSystemException naming only the file, leaving the other file and reason null.
 */
package kotlin.io.path;

import java.nio.file.FileSystemException;

public final class i {

    public static FileSystemException a(String file) {
        return new FileSystemException(file);
    }
}
