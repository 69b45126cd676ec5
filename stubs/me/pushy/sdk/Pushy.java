package me.pushy.sdk;

import android.content.Context;
import android.util.Log;

import me.pushy.sdk.model.PushyDeviceCredentials;

/**
 * Stand-in for the Pushy push SDK (me.pushy:sdk is not served here). There is no Pushy service to
 * register with: no device is ever registered, register fails saying so, and listen starts
 * nothing.
 */
public final class Pushy {

    private static final String TAG = "Pushy";

    private Pushy() {
    }

    public static boolean isRegistered(Context context) {
        return false;
    }

    /** The credentials of a registered device; none here. */
    public static PushyDeviceCredentials getDeviceCredentials(Context context) {
        return null;
    }

    public static String register(Context context) {
        throw new IllegalStateException("No Pushy service in this build: the device was not registered");
    }

    public static void listen(Context context) {
        Log.d(TAG, "No Pushy service in this build: no push listener started");
    }
}
