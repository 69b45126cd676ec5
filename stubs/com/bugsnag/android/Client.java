package com.bugsnag.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Bugsnag Android notifier (com.bugsnag.android; the 5.x/6.x notifier is not served here). Error reports are not sent anywhere:
 * the notifier. notify runs the event through the registered callbacks and, unless one drops it,
 * writes it to logcat together with the user and the last breadcrumbs; nothing is delivered.
 */
public class Client {

    private static final String TAG = "Bugsnag";
    private static final int MAX_BREADCRUMBS = 25;

    final BackgroundTaskService bgTaskService = new BackgroundTaskService();
    private final List<OnErrorCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<String> breadcrumbs = new ArrayList<>();
    private String userId;
    private String userEmail;
    private String userName;

    Client(Context context, Configuration configuration) {
    }

    void addOnError(OnErrorCallback callback) {
        callbacks.add(callback);
    }

    synchronized void leaveBreadcrumb(String message) {
        breadcrumbs.add(message);
        if (breadcrumbs.size() > MAX_BREADCRUMBS) {
            breadcrumbs.remove(0);
        }
    }

    synchronized void setUser(String id, String email, String name) {
        userId = id;
        userEmail = email;
        userName = name;
    }

    void notify(Throwable error) {
        notify(error, null);
    }

    void notify(Throwable error, OnErrorCallback onError) {
        Event event = new Event(error);
        for (OnErrorCallback callback : callbacks) {
            if (!callback.onError(event)) {
                return;
            }
        }
        if (onError != null && !onError.onError(event)) {
            return;
        }
        synchronized (this) {
            Log.w(TAG, "not delivered (no Bugsnag service in this build): " + event
                    + " user=" + userId + "/" + userEmail + "/" + userName
                    + " breadcrumbs=" + breadcrumbs, error);
        }
    }
}
