/*
 * Lists the two kinds of report download.
 */
package com.jalrorex.domain.nativereports.usecases;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum DownloadType {
    FLASH,
    PRODUCT_SALES;

    /**
     * Built once from values() so Kotlin callers get the entries list.
     */
    private static final EnumEntries<DownloadType> entries = EnumEntriesKt.enumEntries(values());
    @NotNull
    public static EnumEntries<DownloadType> getEntries() {
        return entries;
    }
}
