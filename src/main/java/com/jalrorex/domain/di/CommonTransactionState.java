/*
 * Holds one transaction mode that implementations let callers read and replace; null is allowed
 * both when reading and when setting.
 */
package com.jalrorex.domain.di;

import com.jalrorex.domain.payments.TransactionMode;

import org.jetbrains.annotations.Nullable;

public interface CommonTransactionState {
    @Nullable
    TransactionMode getTransactionMode();

    void setTransactionMode(@Nullable TransactionMode mode);
}
