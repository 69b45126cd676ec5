package com.jalrorex.data.interfaces;

import android.location.Location;

import org.jetbrains.annotations.Nullable;

public interface LocationProvider {
    /** Starts location updates and returns whether this action was successful. */
    boolean startLocationUpdates();

    @Nullable
    Location currentLocation();

    /**
     * Reports whether the device's location service is enabled.
     */
    boolean getLocationServiceEnabled();
}
