/*
 * Contract for an error-reporting backend: it takes breadcrumbs and reports with an optional
 * exception and extra key-value data, exposes a tracker id and lets the current user be set or
 * cleared.
 */
package com.jalrorex.domain.log;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface-Definition für einen Bugtracker
 */

public interface BugTracker {
    void breadcrumb(@NotNull String message);
    void report(@NotNull String errortitel, @NotNull String location, @Nullable Throwable ex, @Nullable HashMap<String, String> extra);

    @Nullable
    String getLogTrackerId();

    void setUser(@Nullable String id, @Nullable String Email);
    void clearUser();
}
