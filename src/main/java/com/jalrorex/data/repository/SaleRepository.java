package com.jalrorex.data.repository;

import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.model.SignRequest;
import com.jalrorex.api.model.SignResponse;
import com.jalrorex.api.model.TipsRequest;
import com.jalrorex.api.model.TipsResponse;
import com.jalrorex.api.model.TipsSignRequest;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Repository interface for sale-related operations.
 */
public interface SaleRepository {

    /**
     * Processes a sign request.
     */
    @Nullable
    Object processSign(@NotNull SignRequest request, @NotNull Continuation<? super SignResponse> continuation);

    /**
     * Processes a tips request.
     */
    @Nullable
    Object processTips(@NotNull TipsRequest request, @NotNull Continuation<? super TipsResponse> continuation);

    /**
     * Processes a tips request with signature.
     */
    @Nullable
    Object processTipsWithSign(@NotNull TipsSignRequest request, @NotNull Continuation<? super TransactionResponse> continuation);
}
