/*
 * Singleton DiscountUiState with value-style equals, hashCode and toString, so every
 * InitialStateDiscount compares equal and hashes alike.
 */
package com.jalrorex.ui.inventory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InitialStateDiscount implements DiscountUiState {

    @NotNull
    public static final InitialStateDiscount INSTANCE = new InitialStateDiscount();

    private InitialStateDiscount() {

    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InitialStateDiscount)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A fixed constant keeps hashCode consistent with equals, which treats all instances as
        // equal.
        return -809115573;
    }

    @Override
    @NotNull
    public String toString() {
        return "InitialStateDiscount";
    }

}
