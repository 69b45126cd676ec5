/*
 * Names seven battery states: TooLow, four numbered levels, then the external-power states
 * ExtCharging and ExtCharged.
 */
package com.jalrorex.reader.paxexternal;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum BatteryLevel {
    TooLow,
    Level1,
    Level2,
    Level3,
    Level4,
    ExtCharging,
    ExtCharged;

    @NotNull
    private static final EnumEntries<BatteryLevel> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<BatteryLevel> getEntries() {
        return entries;
    }
}
