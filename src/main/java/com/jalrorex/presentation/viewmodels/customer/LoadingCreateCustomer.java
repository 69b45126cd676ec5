/*
 * Stateless singleton state for customer creation. The private constructor leaves INSTANCE as the
 * only instance, equals matches any LoadingCreateCustomer, and the constant hash keeps equal
 * objects hashing alike.
 */
package com.jalrorex.presentation.viewmodels.customer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LoadingCreateCustomer implements CustomerCreationUiState {
    @NotNull
    public static final LoadingCreateCustomer INSTANCE = new LoadingCreateCustomer();

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof LoadingCreateCustomer;
    }

    @Override
    public int hashCode() {
        return -856653248;
    }

    @Override
    @NotNull
    public String toString() {
        return "LoadingCreateCustomer";
    }

    private LoadingCreateCustomer() {
    }
}
