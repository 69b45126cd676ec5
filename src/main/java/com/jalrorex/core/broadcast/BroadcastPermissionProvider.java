package com.jalrorex.core.broadcast;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the permission string used with broadcasts.
 */
public interface BroadcastPermissionProvider {

    @NotNull
    String getBroadcastPermission();
}
