/*
 * Enumerates the printer makes and terminal models the code tells apart, with an UNKNOWN constant
 * last; getEntries returns the constant list, built once at class load.
 */
package com.jalrorex.domain.device;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PrinterBrand {
    STAR,
    POS,
    EPSON,
    PAX_A920,
    PAX_A80,
    PAX_E500,
    PAX_E600,
    PAX_E600M,
    PAX_E700,
    BIXOLON,
    BBPOS,
    SUNMI,
    UNKNOWN;

    private static final EnumEntries<PrinterBrand> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<PrinterBrand> getEntries() {
        return entries;
    }
}
