// Stand-in for the PAX log library (part of a device SDK not served by any registry): the base of the project's AndroidLog and JavaLog.
package com.pax.log;

/** A log with Android-style levels; stack traces go to {@link #delegate}, this log unless a subclass sets another. */
public abstract class BaseLog {
    protected BaseLog delegate = this;

    public abstract void v(String tag, String msg);

    public abstract void d(String tag, String msg);

    public abstract void i(String tag, String msg);

    public abstract void w(String tag, String msg);

    public abstract void e(String tag, String msg);

    public abstract void e(String tag, String msg, Throwable tr);

    /** Logs a throwable with its stack trace. */
    public void etf(String tag, Throwable throwable) {
        e(tag, String.valueOf(throwable), throwable);
    }
}
