/*
 * Two navigation helper kinds, DEFAULT and SPLIT_TRANSACTION; getEntries returns an entries list
 * built once from values() at load.
 */
package com.jalrorex.presentation.views.interfaces;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum NavHelperType {
    DEFAULT,
    SPLIT_TRANSACTION;

    private static final EnumEntries entriesList = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<NavHelperType> getEntries() {
        return entriesList;
    }
}
