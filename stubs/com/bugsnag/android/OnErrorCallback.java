package com.bugsnag.android;

/**
 * Stand-in for the Bugsnag Android notifier (com.bugsnag.android; the 5.x/6.x notifier is not served here). Error reports are not sent anywhere:
 * a callback run on each event before it is reported; returning false drops the event.
 */
public interface OnErrorCallback {
    boolean onError(Event event);
}
