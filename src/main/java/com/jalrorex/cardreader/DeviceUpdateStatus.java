/*
 * Three update states for a device; getEntries exposes them as a Kotlin EnumEntries list built
 * once from values() when the class loads.
 */
package com.jalrorex.cardreader;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum DeviceUpdateStatus {
    Current,
    NeedsUpdate,
    UpdateFailed;

    private static final EnumEntries<DeviceUpdateStatus> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<DeviceUpdateStatus> getEntries() {
        return entries;
    }
}
