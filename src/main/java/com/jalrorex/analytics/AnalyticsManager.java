package com.jalrorex.analytics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sink for analytics user properties; keys are plain strings such as USER_PROPERTY_FLAVOR.
 */
public interface AnalyticsManager {

    /**
     * Sets a user property.
     *
     * @param key the user property key.
     * @param value the user property value.  Can be null.
     */
    void setProperty(@NotNull String key, @Nullable String value);
}
