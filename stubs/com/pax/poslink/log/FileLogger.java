// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the SDK's error log, written to the Android log.
package com.pax.poslink.log;

import com.pax.poslink.util.LogStaticWrapper;

/** Logs exceptions to the SDK's log. */
public final class FileLogger {
    private FileLogger() {
    }

    public static void exception(Throwable t) {
        LogStaticWrapper.getLog().exceptionLog(t);
    }
}
