/*
 * Lists the kinds of input a second screen can request, such as numeric, currency, email or
 * barcode. getEntries returns all ten as a Kotlin list built once.
 */
package com.jalrorex.reader.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SecondScreenInputType {
    ALPHA_NUMERIC,
    ALPHA,
    NUMERIC,
    CURRENCY,
    PHONE,
    EMAIL,
    DATE,
    TIME,
    PASSWORD,
    BARCODE;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<SecondScreenInputType> getEntries() {
        return entries;
    }
}
