/*
 * Enumerates how a printer is attached (network, Bluetooth, USB or built in) plus UNKNOWN;
 * getEntries returns the constant list, built once from values().
 */
package com.jalrorex.domain.device;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PrinterConnectionType {
    NETWORK,
    BLUETOOTH,
    USB,
    BUILT_IN,
    UNKNOWN;

    private static final EnumEntries<PrinterConnectionType> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<PrinterConnectionType> getEntries() {
        return entries;
    }
}
