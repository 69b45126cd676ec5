/*
 * Implements BaseLog for Android. The five level methods, v, d, i, w and e with a message, only
 * normalize a null message to an empty one. etf turns a throwable into its stack trace text and
 * passes that to the inherited delegate's e method under the same tag.
 */
package com.pax.log.android;

import android.util.Log;

import com.pax.log.BaseLog;

/**
 * Log wrapper for Android platform; only stack traces are forwarded
 */
public final class AndroidLog extends BaseLog {

    @Override
    public final void v(String tag, String msg) {
        msg = nullToEmpty(msg);
    }

    @Override
    public final void d(String tag, String msg) {
        msg = nullToEmpty(msg);
    }

    @Override
    public final void i(String tag, String msg) {
        msg = nullToEmpty(msg);
    }

    @Override
    public final void w(String tag, String msg) {
        msg = nullToEmpty(msg);
    }

    @Override
    public final void e(String tag, String msg) {
        msg = nullToEmpty(msg);
    }

    @Override
    public final void etf(String tag, Throwable throwable) {
        // Log.getStackTraceString returns an empty string for a null throwable, so etf still calls
        // delegate.e in that case.
        delegate.e(tag, Log.getStackTraceString(throwable));
    }

    @Override
    public final void e(String tag, String msg, Throwable tr) {
        msg = nullToEmpty(msg);
    }

    /**
     * Returns "" for null and the same reference otherwise, so later code can rely on a non-null
     * message.
     */
    private static String nullToEmpty(String msg) {
        if (msg == null) {
            msg = "";
        }
        return msg;
    }
}
