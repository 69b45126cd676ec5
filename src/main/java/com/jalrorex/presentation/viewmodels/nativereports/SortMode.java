/*
 * Two sort orders, VOLUME and QUANTITY; getEntries returns an entries list built once from
 * values() when the enum loads.
 */
package com.jalrorex.presentation.viewmodels.nativereports;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SortMode {
    VOLUME,
    QUANTITY;

    private static final EnumEntries entriesList = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<SortMode> getEntries() {
        return entriesList;
    }
}
