/*
 * Carries the details of one payment on a receipt in a single value: the authorized amount, the
 * card, the payment and transaction modes, and the identifiers.
 */
package com.jalrorex.data.giftcard

import android.os.Bundle
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Receipt
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode

/**
 * As a data class, two instances are equal when all twelve properties match, and copy can change
 * single fields; extras, creditCard and transaction may be null, and tipPrompted is false unless
 * the caller passes it.
 */
data class TransactionBundle(
    val extras: Bundle?,
    val authorizedAmount: Money,
    val creditCard: CreditCard?,
    val paymentMode: PayMode,
    val recordNumber: String,
    val tabActive: Boolean,
    val receipt: Receipt,
    val transaction: ReceiptTransaction?,
    val transactionId: Long,
    val transactionMode: TransactionMode,
    val transactionUniqueId: String,
    val tipPrompted: Boolean = false
)
