/*
 * Reports whether Google Play services can be used on the device, and logs both the check and its
 * outcome.
 */
package com.jalrorex.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalrorex.core.log.NABLog;

public class Validator {
    private static final String TAG = "Validator";

    public static boolean isGooglePlayServicesAvailable(Context context) {
        NABLog.d(TAG, "isGooglePlayServicesAvailable");
        boolean result = false;
        // Only an exact SUCCESS counts; any other status, or an exception (which is logged),
        // leaves the result false.
        try {
            result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            NABLog.e(TAG, e);
        }
        NABLog.d(TAG, "GooglePlayServicesAvailable " + result);
        return result;
    }
}
