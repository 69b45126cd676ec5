/*
 * Lists the card kinds ALL, CREDIT, DEBIT and EBT, with a Kotlin-style entries list built once.
 */
package com.jalrorex.reader.pax.core.utils;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum POSLinkEDCType {
    ALL,
    CREDIT,
    DEBIT,
    EBT;

    @NotNull
    public static EnumEntries<POSLinkEDCType> getEntries() {
        return ENTRIES;
    }

    /**
     * Built from values() once, when the class loads.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
