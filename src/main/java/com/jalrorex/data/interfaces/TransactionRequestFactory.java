package com.jalrorex.data.interfaces;

import com.jalrorex.data.common.IssueCreditRequest;
import com.jalrorex.data.common.TransactionSaleRequestV2;
import com.jalrorex.domain.common.CardPaymentData;
import com.jalrorex.domain.common.CartData;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.common.PaymentMethodData;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TransactionRequestFactory {
    /**
     * A suspend function seen from Java: the request arrives through the continuation, and the
     * Object return may be the suspension marker.
     */
    @Nullable
    Object createTransactionRequest(
        @NotNull PaymentMethodData paymentMethodData,
        @NotNull CartData cartData,
        @NotNull Continuation<? super TransactionSaleRequestV2> continuation);

    /**
     * Builds a credit request from the amount and the card payment data.
     */
    @Nullable
    Object createIssueCreditRequest(
        @NotNull Money money,
        @NotNull CardPaymentData cardPaymentData,
        @NotNull Continuation<? super IssueCreditRequest> continuation);
}
