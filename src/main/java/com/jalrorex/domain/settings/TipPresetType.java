/*
 * Tells whether a tip preset is a fixed money amount or a percentage.
 */
package com.jalrorex.domain.settings;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum TipPresetType {
    TYPE_MONEY,
    TYPE_PERCENT;

    @NotNull
    public static EnumEntries<TipPresetType> getEntries() {
        return entries;
    }

    /**
     * Built once from values(), so repeated getEntries calls share one list instead of copying an
     * array.
     */
    private static final EnumEntries<TipPresetType> entries = EnumEntriesKt.enumEntries(values());
}
