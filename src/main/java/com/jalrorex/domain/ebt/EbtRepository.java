package com.jalrorex.domain.ebt;

import com.jalrorex.domain.util.Try;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EbtRepository {
    /**
     * Suspend function compiled to Java that resolves to a Try of Balance. The first argument is a
     * plain string key.
     */
    @Nullable
    Object getBalance(@NotNull String str, @NotNull CardData cardData, @NotNull TransactionData transactionData, @NotNull Continuation<? super Try<Balance>> continuation);
}
