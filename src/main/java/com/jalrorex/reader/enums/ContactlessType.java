/*
 * Distinguishes the source of a contactless payment: two specific wallet kinds plus a catch-all
 * for other NFC payments. getEntries returns a Kotlin list of all three, built once at class load.
 */
package com.jalrorex.reader.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ContactlessType {
    APPLE_PAY,
    SAMSUNG_PAY,
    OTHER_NFC;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<ContactlessType> getEntries() {
        return entries;
    }
}
