/*
 * Declares a single callback whose argument, the new transaction mode, is annotated non-null.
 */
package com.jalrorex.data.interfaces;

import com.jalrorex.domain.payments.TransactionMode;

import org.jetbrains.annotations.NotNull;

/** Receives transaction mode change events. */
public interface TransactionModeListener {
    void onTransactionModeChanged(@NotNull TransactionMode transactionMode);
}
