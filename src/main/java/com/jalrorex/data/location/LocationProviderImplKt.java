package com.jalrorex.data.location;

public final class LocationProviderImplKt {
    /**
     * One minute, written in milliseconds, and ten meters.
     */
    private static final long locationTimeoutMillis = 60000;
    private static final float minDistanceMeters = 10.0f;
}
