/*
 * Defines a fixed set of constants, each holding a display label that getProcessorName and
 * toString both return, so printing VEL_EPX gives VEL-EPX.
 */
package com.jalrorex.domain.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum Processor {
    GLB("GLB"),
    FD("FD"),
    VEL_EPX("VEL-EPX"),
    VEL_GLB("VEL-GLB"),
    EPX("EPX"),
    TESTDRIVE("TESTDRIVE"),
    NOT_SET("NOT SET");

    /**
     * Built once at class load from values(), so getEntries returns the constants in declaration
     * order.
     */
    private static final EnumEntries<Processor> entries = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String label;

    Processor(String processor) {
        this.label = processor;
    }

    @NotNull
    public final String getProcessorName() {
        return label;
    }

    @NotNull
    @Override
    public String toString() {
        return label;
    }

    @NotNull
    public static EnumEntries<Processor> getEntries() {
        return entries;
    }
}
