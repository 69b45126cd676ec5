/*
 * Extends PaymentMethodData with a CardPaymentData; transactionType goes straight to the
 * superclass constructor.
 */
package com.jalrorex.domain.common

import com.jalrorex.domain.payments.TransactionType

class CreditCardPaymentMethodData(
    transactionType: TransactionType,
    val creditCard: CardPaymentData,
) : PaymentMethodData(transactionType)
