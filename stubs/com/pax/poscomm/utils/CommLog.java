// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the comm layer's log, written to the Android log.
package com.pax.poscomm.utils;

import android.content.Context;
import android.util.Log;

/** The comm layer's log; it writes to the Android log under the tag "POSComm". */
public final class CommLog {
    private static final String TAG = "POSComm";

    private CommLog() {
    }

    /** Sets the log up for Android; the Android log needs no setup. */
    public static void oneTimeInitAndroid(Context context) {
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void exceptionLog(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
