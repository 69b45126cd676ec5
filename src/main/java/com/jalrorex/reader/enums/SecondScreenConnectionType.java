/*
 * Names how a second screen is attached. Each constant carries a string that toString returns, and
 * getEntries exposes the full Kotlin list.
 */
package com.jalrorex.reader.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SecondScreenConnectionType {
    USB("USB"),
    BLUETOOTH("BLUETOOTH"),
    BUILT_IN("BUILT_IN"),
    NETWORK("NETWORK"),
    /**
     * Unlike the other constants, this one's string differs from its name, so toString gives the
     * longer text, not "NOT_SET".
     */
    NOT_SET("READER CONNECTION NOT SET");

    /**
     * Filled in the static block below, after all constants exist.
     */
    private static final EnumEntries entries;
    @NotNull
    private final String value;

    SecondScreenConnectionType(String value) {
        this.value = value;
    }

    @NotNull
    @Override
    public String toString() {
        return value;
    }

    @NotNull
    public static EnumEntries<SecondScreenConnectionType> getEntries() {
        return entries;
    }

    static {
        SecondScreenConnectionType[] constants = values();
        entries = EnumEntriesKt.enumEntries(constants);
    }
}
