package com.bugsnag.android;

import android.content.Context;

/**
 * Stand-in for the Bugsnag Android notifier (com.bugsnag.android; the 5.x/6.x notifier is not served here). Error reports are not sent anywhere:
 * the static entry point; every call before start is ignored.
 */
public final class Bugsnag {

    private static volatile Client client;

    private Bugsnag() {
    }

    public static synchronized Client start(Context context, Configuration configuration) {
        if (client == null) {
            client = new Client(context, configuration);
        }
        return client;
    }

    public static void addOnError(OnErrorCallback callback) {
        Client c = client;
        if (c != null) {
            c.addOnError(callback);
        }
    }

    public static void leaveBreadcrumb(String message) {
        Client c = client;
        if (c != null) {
            c.leaveBreadcrumb(message);
        }
    }

    public static void notify(Throwable error) {
        Client c = client;
        if (c != null) {
            c.notify(error);
        }
    }

    public static void notify(Throwable error, OnErrorCallback onError) {
        Client c = client;
        if (c != null) {
            c.notify(error, onError);
        }
    }

    public static void setUser(String id, String email, String name) {
        Client c = client;
        if (c != null) {
            c.setUser(id, email, name);
        }
    }
}
