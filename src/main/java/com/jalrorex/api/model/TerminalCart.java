package com.jalrorex.api.model;

import com.jalrorex.domain.common.Money;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A cart charged as one amount on the terminal, with no item list of its own.
 */
public interface TerminalCart extends Cart {
    /**
     * Sets the amount to be charged on the terminal.
     * @param value Amount to be used for the charge
     * @param continuation Continuation
     */
    @Nullable
    Object setTerminalChargeAmount(@NotNull Money value, @NotNull Continuation<? super Unit> continuation);

    @NotNull
    Money getChargeAmount();

    /**
     * Always zero, since no items are held.
     */
    @Override
    default int getItemCount() {
        return 0;
    }



    /**
     * Removal is a no-op that completes at once with Unit.
     */
    @Nullable
    @Override
    default Object removeItem(@NotNull SaleTransactionItem saleTransactionItem, @NotNull Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Nullable
    Object setTaxEnabled(boolean taxEnabled, @NotNull Continuation<? super Unit> continuation);
}
