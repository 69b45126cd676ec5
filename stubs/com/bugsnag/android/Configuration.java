package com.bugsnag.android;

import android.content.Context;

/**
 * Stand-in for the Bugsnag Android notifier (com.bugsnag.android; the 5.x/6.x notifier is not served here). Error reports are not sent anywhere:
 * the notifier's settings. With no service to reach, only the error types are kept.
 */
public class Configuration {

    private final ErrorTypes enabledErrorTypes = new ErrorTypes();

    public static Configuration load(Context context) {
        return new Configuration();
    }

    public ErrorTypes getEnabledErrorTypes() {
        return enabledErrorTypes;
    }
}
