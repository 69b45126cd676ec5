/*
 * Chooses how spacing is applied: a single space, filling the rest of the line, or none.
 * getEntries exposes all three as a Kotlin list.
 */
package com.jalrorex.reader.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum SpaceType {
    SINGLE_SPACE,
    LINE_FILL_UP_SPACE,
    NONE;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<SpaceType> getEntries() {
        return entries;
    }
}
