package com.jalrorex.domain.common;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the app-source string (brand, platform, version, device and build) that requests carry.
 */
public interface AppSourceProvider {
    /**
     * Kotlin callers see a non-null String, so this must never return null.
     */
    @NotNull
    String getAppSource();
}
