/*
 * File-backed storage whose reads and writes run inside ResultFactory.attempt under the instance
 * lock, so one FileCache never overlaps a read with a write. Read failures are narrowed to
 * NotFoundError for FileNotFoundException and to GenericFileError for anything else.
 */
package com.zalmeza.android.fpjs_pro_internal;

import java.io.FileNotFoundException;

import kotlin.NoWhenBranchMatchedException;

public final class FileCache implements FileStorage {

    public final String directory;

    public static final String FILE_NAME = CacheFileName.INSTANCE.value();

    public FileCache(String directory) {
        // The stored path already ends with FILE_NAME, so "/cache" becomes "/cache/" plus that
        // name; a null directory stays null.
        this.directory = directory != null ? directory + "/" + FILE_NAME : null;
    }

    public final synchronized Outcome writeFile(byte[] data, String path) {
        // Writes return the raw attempt outcome, without the error narrowing that readFile
        // applies.
        Outcome task = ResultFactory.attempt(new WriteFileLambda(this, path, data));
        return task;
    }

    public final synchronized Outcome readFile(String path) {
        Outcome task = ResultFactory.attempt(new ReadFileLambda(this, path));
        Outcome result = ApiResultFactory.handleOutcome(task);
        Outcome finalResult;

        if (result instanceof Success) {
            finalResult = result;
        } else {
            if (!(result instanceof Failure)) {
                throw new NoWhenBranchMatchedException();
            }
            Throwable exception = (Throwable) ((Failure) result).error;
            FileError selectedMessage = exception instanceof FileNotFoundException
                    ? NotFoundError.INSTANCE : GenericFileError.INSTANCE;
            finalResult = new Failure(selectedMessage);
        }
        return finalResult;
    }
}
