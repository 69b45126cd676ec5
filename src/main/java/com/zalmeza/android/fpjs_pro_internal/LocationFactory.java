/*
 * Converts an android.location.Location into LocationData, using null for each optional field the
 * Location does not carry.
 */
package com.zalmeza.android.fpjs_pro_internal;

import android.location.Location;
import android.os.Build;

import java.util.List;

public abstract class LocationFactory {
    public static LocationData buildLocation(Location provider, List extras, long timestamp, LocationSettings settings) {
        Float horizontalAccuracy = provider.hasAccuracy() ? Float.valueOf(provider.getAccuracy()) : null;
        Double altitude = provider.hasAltitude() ? Double.valueOf(provider.getAltitude()) : null;
        // Vertical accuracy exists only from API 26, so older devices and readings without it give
        // null.
        Float verticalAccuracy = Build.VERSION.SDK_INT < 26 || !provider.hasVerticalAccuracy()
                ? null : Float.valueOf(provider.getVerticalAccuracyMeters());
        // If LocationAccuracyReader fails, the flag falls back to false.
        Outcome readResult = ResultFactory.attemptWithDefaults(0L, new LocationAccuracyReader(provider), 7);
        Object accuracyValue = ResultExtensions.valueOr(readResult, Boolean.FALSE);
        Boolean useMetric = (Boolean) accuracyValue;
        // mock is 1 when extras lacks LocationFlag and 0 when it contains it.
        int mock = !extras.contains(LocationFlag.INSTANCE) ? 1 : 0;
        return new LocationData(provider.getLatitude(), provider.getLongitude(), horizontalAccuracy, altitude, verticalAccuracy, useMetric, provider.getTime(), mock, timestamp, settings);
    }
}
