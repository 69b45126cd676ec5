/*
 * Three item groupings: all, by category and by favorites. getEntries returns an entries list
 * built once from values() at class load.
 */
package com.jalrorex.presentation.viewmodels.navigation;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum CategoryType {
    ALL_ITEMS,
    ITEMS_BY_CATEGORY,
    ITEMS_BY_FAVORITES;

    private static final EnumEntries entriesList = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<CategoryType> getEntries() {
        return entriesList;
    }
}
