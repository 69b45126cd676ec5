package com.jalrorex.core.log;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Represents the ability to send non-fatal bugs to a log service. */
public interface BugTracker {
    /**
     * @param tag general message tag
     * @param message log message
     * @param throwable optional throwable
     * @param properties optional properties
     */
    void report(
        @NotNull String tag,
        @NotNull String message,
        @Nullable Throwable throwable,
        @Nullable HashMap<String, String> properties);
    /** @param id string which identifies the user in the logs */
    void setUser(@Nullable String id, @Nullable String brand);
    /** Clears the current user. */
    void clearUser();
    /** Breadcrumbs help understand the context of the crash. */
    void breadcrumb(@NotNull String message);
    /** Returns the string which identifies log tracker user */
    @Nullable
    String getLogTrackerId();
}
