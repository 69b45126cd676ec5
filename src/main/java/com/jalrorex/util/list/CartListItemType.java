/*
 * Names the two kinds of cart rows, sale items and discounts, and exposes them as a Kotlin entries
 * list built once from values().
 */
package com.jalrorex.util.list;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum CartListItemType {
    SaleItem,
    Discount;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<CartListItemType> getEntries() {
        return entries;
    }
}
