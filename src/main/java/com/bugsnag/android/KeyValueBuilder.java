/*
 * Collects key=value pairs into text, one per line; add("a", 1) then add("b", true) yields
 * "a=1\nb=true\n".
 */
package com.bugsnag.android;

import org.jetbrains.annotations.NotNull;

final class KeyValueBuilder {

    public KeyValueBuilder() {
    }

    @NotNull
    private final StringBuilder builder = new StringBuilder();

    public final void add(
            @NotNull String key,
            @NotNull Object value
    ) {
        builder.append(key + "=" + value);
        builder.append("\n");
    }

    @NotNull
    @Override public String toString() {
        return builder.toString();
    }
}
