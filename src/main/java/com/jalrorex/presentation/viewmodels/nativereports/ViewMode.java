/*
 * Two view modes, COMPARISON and SINGLE; getEntries returns an entries list built once from
 * values() when the enum loads.
 */
package com.jalrorex.presentation.viewmodels.nativereports;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ViewMode {
    COMPARISON,
    SINGLE;

    private static final EnumEntries entriesList = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<ViewMode> getEntries() {
        return entriesList;
    }
}
