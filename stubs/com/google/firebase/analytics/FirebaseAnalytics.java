package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics is not served here). No
 * analytics are collected or sent: a user property set here is only written to logcat.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
        Log.d("FirebaseAnalytics", "not sent (no analytics in this build): " + name + "=" + value);
    }
}
