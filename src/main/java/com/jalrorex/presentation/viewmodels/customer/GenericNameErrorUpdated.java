/*
 * Stateless singleton effect with no fields. INSTANCE is the only object, because the constructor
 * is private. Equality is by type, and the hash is a fixed constant, so it stays consistent with
 * equals for any reference. The toString result is the class name.
 */
package com.jalrorex.presentation.viewmodels.customer;

import com.jalrorex.presentation.viewmodels.ViewEffect;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GenericNameErrorUpdated implements ViewEffect {
    @NotNull
    public static final GenericNameErrorUpdated INSTANCE = new GenericNameErrorUpdated();

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof GenericNameErrorUpdated;
    }

    @Override
    public int hashCode() {
        return -2054539745;
    }

    @Override
    @NotNull
    public String toString() {
        return "GenericNameErrorUpdated";
    }

    private GenericNameErrorUpdated() {
    }
}
