package com.bugsnag.android;

import com.bugsnag.android.internal.TaskType;

import java.util.concurrent.atomic.AtomicBoolean;

class NativeLibraryLoader {

    /**
     * Only one load attempt is ever made; later calls return at once, even if that attempt failed.
     */
    private final AtomicBoolean loadStarted = new AtomicBoolean();
    private boolean loaded = false;

    boolean isLoaded() {
        return loaded;
    }

    /**
     * Attempts to load the given library, retrying once if the first attempt fails.
     *
     * @param libName the library name to load
     * @param client the client used to notify failures
     * @param callback the callback to supply to the error handler
     */

    void loadLibrary(String libName, Client client, OnErrorCallback callback) {
        // Ensure loadLib is only called once
        if (!loadStarted.getAndSet(true)) {
            try {
                System.loadLibrary(libName);
                loaded = true;
            } catch (UnsatisfiedLinkError ule) {
                // Retries exactly once. Only a second failure is reported through client.notify.
                try {
                    System.loadLibrary(libName);
                    loaded = true;
                } catch (UnsatisfiedLinkError ule2) {
                    client.notify(ule2, callback);
                }
            }
        }
    }

    /**
     * Attempts to load the given library on the IO thread pool, ensuring
     * the function fails gracefully if this cannot ever be completed.
     *
     * @param libName the library name to load
     * @param client the client used to notify failures
     * @param callback the callback to supply to the error handler
     * @return true if the library successfully loaded, otherwise false
     */
    boolean loadLibraryOnIoThread(
            final String libName,
            final Client client,
            final OnErrorCallback callback
    ) {
        try {
            // get() blocks until the task finishes and makes the task's write to loaded visible
            // here. Any exception, including rejection or interruption, returns false.
            client.bgTaskService.submitTask(TaskType.IO, new Runnable() {
                @Override
                public void run() {
                    loadLibrary(libName, client, callback);
                }
            }).get();
            // If another call already started the load, this returns whatever loaded holds now,
            // which may still be false.
            return loaded;
        } catch (Throwable exc) {
            return false;
        }
    }
}
