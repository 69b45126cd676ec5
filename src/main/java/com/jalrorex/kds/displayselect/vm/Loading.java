package com.jalrorex.kds.displayselect.vm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Singleton state: every Loading equals every other, so observers comparing states see no change
 * when Loading is emitted twice.
 */
public final class Loading implements KitchenDisplaySelectUiState {
    @NotNull
    public static final Loading INSTANCE = new Loading();

    private Loading() {
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Loading)) {
            return false;
        }
        // Any Loading is equal because the class has no fields.
        return true;
    }

    @Override
    public int hashCode() {
        // Fixed hash so it stays consistent with equals, which treats all instances as one.
        return -440499464;
    }

    @Override
    @NotNull
    public String toString() {
        return "Loading";
    }
}
