package com.jalrorex.data.common;

import org.jetbrains.annotations.NotNull;

/** Json string containing a list of mapped user actions. */
public interface MappedActionsProvider {
    /**
     * The result is a JSON string; callers parse it themselves.
     */
    @NotNull
    String getMappedUserActions();
}
