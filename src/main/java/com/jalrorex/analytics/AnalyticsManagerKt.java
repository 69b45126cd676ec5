/*
 * Holds the string key "flavor" as a shared user property name.
 */
package com.jalrorex.analytics;

import org.jetbrains.annotations.NotNull;

public final class AnalyticsManagerKt {
    @NotNull
    public static final String USER_PROPERTY_FLAVOR = "flavor";
}
