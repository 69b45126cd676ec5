package com.bugsnag.android;

/**
 * Stand-in for the Bugsnag Android notifier (com.bugsnag.android; the 5.x/6.x notifier is not served here). Error reports are not sent anywhere:
 * which kinds of error are captured. This stand-in captures nothing by itself (no crash handler,
 * no native handler): only what the app passes to notify is reported.
 */
public class ErrorTypes {

    /** Native crashes are never captured here, so switching them off changes nothing. */
    public void setNdkCrashes(boolean ndkCrashes) {
    }
}
