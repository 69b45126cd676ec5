/*
 * Stateless singleton in the customer-details state family. The private constructor leaves
 * INSTANCE as the only instance, equals matches by type, and hashCode is a fixed constant, so any
 * two references compare equal and hash alike.
 */
package com.jalrorex.presentation.viewmodels.customer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CustomerDetailsReady implements CustomerDetailsUiState {
    @NotNull
    public static final CustomerDetailsReady INSTANCE = new CustomerDetailsReady();

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof CustomerDetailsReady;
    }

    @Override
    public int hashCode() {
        return -1428759211;
    }

    @Override
    @NotNull
    public String toString() {
        return "CustomerDetailsReady";
    }

    private CustomerDetailsReady() {
    }
}
