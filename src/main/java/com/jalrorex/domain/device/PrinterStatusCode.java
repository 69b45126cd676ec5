/*
 * Enumerates the printer states the code distinguishes, from ONLINE through cover-open and
 * no-paper conditions to UNKNOWN; getEntries returns the cached constant list.
 */
package com.jalrorex.domain.device;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PrinterStatusCode {
    ONLINE,
    EXCEPTION,
    COVER_OPEN,
    NO_PAPER,
    UNKNOWN;

    private static final EnumEntries<PrinterStatusCode> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<PrinterStatusCode> getEntries() {
        return entries;
    }
}
