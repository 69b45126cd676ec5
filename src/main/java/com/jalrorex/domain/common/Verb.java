/*
 * Lists five request verbs as enum constants; getEntries returns one list of all constants, built
 * once from values() when the class loads.
 */
package com.jalrorex.domain.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum Verb {
    Get,
    Patch,
    Post,
    Put,
    Delete;

    private static final EnumEntries<Verb> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<Verb> getEntries() {
        return entries;
    }
}
