package com.jalrorex.data.interfaces;

import org.jetbrains.annotations.NotNull;

/** Provides the device id. */
public interface DeviceIdProvider {
    /**
     * The device id is never null.
     */
    @NotNull
    String getDeviceID();
}
