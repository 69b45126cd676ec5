/*
 * Holds an optional first and last name and joins them into a display name.
 */
package com.jalrorex.api.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomerName {

    @Nullable
    private final String first;
    @Nullable
    private final String last;

    public CustomerName(@Nullable String first, @Nullable String last) {
        this.first = first;
        this.last = last;
    }

    /**
     * Empty strings count as missing, just as null does. ("Ann", "Lee") gives "Ann Lee", ("Ann",
     * "") gives "Ann", (null, "Lee") gives "Lee", and neither present gives "", so getFull never
     * returns null.
     */
    private final String createFullName(String first, String last) {
        if (first != null && first.length() > 0 && last != null && last.length() > 0) {
            return first + " " + last;
        } else if (first != null && first.length() > 0) {
            return first;
        } else if (last != null && last.length() > 0) {
            return last;
        }
        return "";
    }

    @Nullable
    public String getFirst() {
        return first;
    }

    @NotNull
    public String getFull() {
        return createFullName(getFirst(), getLast());
    }

    @Nullable
    public String getLast() {
        return last;
    }
}
