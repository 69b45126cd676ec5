/*
 * Two card data device kinds, TICKET_CLOSE and BRIC, with no attached values; entries come from a
 * list built once from values().
 */
package com.jalrorex.domain.payments;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum CCDataDeviceType {
    TICKET_CLOSE,
    BRIC;

    @NotNull
    public static EnumEntries<CCDataDeviceType> getEntries() {
        return $ENTRIES;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(CCDataDeviceType.values());
}
