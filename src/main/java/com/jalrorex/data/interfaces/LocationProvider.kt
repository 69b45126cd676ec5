package com.jalrorex.data.interfaces

import android.location.Location

interface LocationProvider {
    /** Starts location updates and returns whether this action was successful. */
    fun startLocationUpdates(): Boolean

    /**
     * May be null, so callers must handle a missing location.
     */
    fun currentLocation(): Location?

    /**
     * Reports whether the device's location service is enabled.
     */
    val locationServiceEnabled: Boolean
}
