/*
 * Six Edge states: able or unable to upgrade, already on Edge with or without a way back, or
 * waiting to enable or disable it.
 */
package com.jalrorex.domain.settings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum EdgePreferredStatus {
    CAN_UPGRADE,
    IS_EDGE_CAN_SWITCH_BACK,
    IS_EDGE_CANNOT_SWITCH_BACK,
    PENDING_ENABLE_EDGE,
    PENDING_DISABLE_EDGE,
    CANNOT_UPGRADE;

    @NotNull
    public static EnumEntries<EdgePreferredStatus> getEntries() {
        return entries;
    }

    /**
     * Built once from values(), so getEntries shares one list.
     */
    private static final EnumEntries<EdgePreferredStatus> entries = EnumEntriesKt.enumEntries(values());
}
