/*
 * Enumerates outcome codes for card-reader operations, each with a fixed readable description
 * returned by getDescription. A Kotlin EnumEntries list of all constants is built once at class
 * load and shared through getEntries.
 */
package com.jalrorex.reader;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum CardReaderCode {
    Success("Success"),
    Failure("Failure"),
    Communication("Communication with device error"),
    UnknownDevice("Unknown Device"),
    NoResponse("No Response"),
    ;

    /**
     * Assigned in the static block at the bottom, which runs after every constant has been built,
     * so values() already holds all five.
     */
    private static final EnumEntries entries;
    @NotNull
    private final String description;

    CardReaderCode(String description) {
        this.description = description;
    }

    @NotNull
    public final String getDescription() {
        return this.description;
    }

    @NotNull
    public static EnumEntries<CardReaderCode> getEntries() {
        return entries;
    }

    static {
        CardReaderCode[] constants = values();
        entries = EnumEntriesKt.enumEntries(constants);
    }
}
