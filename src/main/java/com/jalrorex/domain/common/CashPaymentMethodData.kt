/*
 * Adds cash details to PaymentMethodData; transactionType is only forwarded to the superclass
 * constructor.
 */
package com.jalrorex.domain.common

import com.jalrorex.domain.payments.TransactionType

class CashPaymentMethodData(
    transactionType: TransactionType,
    val cashPayment: CashPaymentData,
) : PaymentMethodData(transactionType)
