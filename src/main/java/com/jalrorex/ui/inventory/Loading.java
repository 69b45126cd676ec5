/*
 * Singleton AddCategoryUiState; equals accepts any Loading instance and toString returns its class
 * name.
 */
package com.jalrorex.ui.inventory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Loading implements AddCategoryUiState {

    @NotNull
    public static final Loading INSTANCE = new Loading();

    private Loading() {

    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(other instanceof Loading)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Constant hash, matching equals, which holds for every Loading.
        return -1498798625;
    }

    @Override
    @NotNull
    public String toString() {
        return "Loading";
    }

}
