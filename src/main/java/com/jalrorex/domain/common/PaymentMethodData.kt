/*
 * Sealed root of the payment method data types, and each instance carries its transaction type.
 */
package com.jalrorex.domain.common

import com.jalrorex.domain.payments.TransactionType

sealed class PaymentMethodData(
    val transactionType: TransactionType
) {
}
