// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the SDK's log, written to the Android log.
package com.pax.poslink.util;

import android.util.Log;

/** The SDK's log; it writes to the Android log under the tag "POSLink". */
public final class LogStaticWrapper {
    private static final String TAG = "POSLink";
    private static final ILog LOG = new ILog() {
        @Override
        public void v(String msg) {
            Log.v(TAG, String.valueOf(msg));
        }

        @Override
        public void d(String msg) {
            Log.d(TAG, String.valueOf(msg));
        }

        @Override
        public void e(String msg) {
            Log.e(TAG, String.valueOf(msg));
        }

        @Override
        public void exceptionLog(Throwable t) {
            Log.e(TAG, String.valueOf(t), t);
        }
    };

    private LogStaticWrapper() {
    }

    public static ILog getLog() {
        return LOG;
    }

    /** A log. */
    public interface ILog {
        void v(String msg);

        void d(String msg);

        void e(String msg);

        void exceptionLog(Throwable t);
    }
}
