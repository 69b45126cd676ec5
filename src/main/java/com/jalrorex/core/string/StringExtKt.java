package com.jalrorex.core.string;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

public final class StringExtKt {
    /** Returns null if current string is null or blank. */
    @Nullable
    public static final String takeIfNotBlank(@Nullable String value) {
        // Whitespace-only strings such as "  " count as blank and give null.
        if (value == null || StringsKt.isBlank(value)) {
            return null;
        }
        return value;
    }
}
