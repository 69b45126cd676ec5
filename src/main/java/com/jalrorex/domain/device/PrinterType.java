/*
 * Separates the main printer from a kitchen printer; getEntries returns both constants in
 * declaration order, built once at class load.
 */
package com.jalrorex.domain.device;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PrinterType {
    MAIN,
    KITCHEN;

    private static final EnumEntries<PrinterType> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<PrinterType> getEntries() {
        return entries;
    }
}
