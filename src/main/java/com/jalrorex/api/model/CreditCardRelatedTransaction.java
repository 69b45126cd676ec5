package com.jalrorex.api.model;

import com.jalrorex.domain.payments.InputType;

import org.jetbrains.annotations.NotNull;

/**
 * Card-based transactions expose their card, how it was read, and their authorization code, each
 * declared non-null.
 */
public interface CreditCardRelatedTransaction {

    @NotNull
    CreditCard getCreditCard();

    @NotNull
    InputType getInputType();

    @NotNull
    String getAuthCode();
}
