/*
 * Distinguishes two report download kinds, FLASH and PRODUCT_SALES, with entries taken from a list
 * built once from values().
 */
package com.jalrorex.domain.nativereports;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum DownloadType {
    FLASH,
    PRODUCT_SALES;

    @NotNull
    public static EnumEntries<DownloadType> getEntries() {
        return $ENTRIES;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(DownloadType.values());
}
