/*
 * Carries the state of one sale payment: receipt and transaction references, several money
 * amounts, payment mode and type, and flags that steer the payment flow. Every field has a
 * default, so callers name only what they know, and the four-argument constructor fills just the
 * receipt, transaction and two tender flags. Only `transaction` is a `var`; the rest change only
 * through `copy`. The two derived properties read the current fields on each access and store
 * nothing.
 */
package com.jalrorex.api.model

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.sale.TransactionRequest
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.payments.TransactionType

/**
 * Data model for sale transactions.
 */
data class SaleTransactionData(
    val receipt: Receipt? = null,
    val receiptId: Long = 0,
    val invoiceNumber: String = "",
    var transaction: ReceiptTransaction? = null,
    val transactionId: Long = 0,
    val transactionUniqueId: String = "",
    val transactionBRIC: String = "",
    val paymentAmount: Money = Money(),
    val authorizedAmount: Money = Money(),
    val tipsAmount: Money = Money(),
    val completePreauthAmount: Money = Money(),
    val amountDue: Money = Money(),
    val cashTenderAmount: Money = Money(),
    val ebtBalance: Money = Money(),
    val paymentInfo: PaymentInfo? = null,
    val transactionRequest: TransactionRequest? = null,
    val saleMode: TransactionMode = TransactionMode.SALE,
    val transactionType: TransactionType = TransactionType.CC_SALE,
    val paymentMode: PayMode = PayMode.CREDIT,
    val card: CreditCard? = null,
    val authCode: String = "",
    val isEmv: Boolean = false,
    val isQuickEmv: Boolean = false,
    val isSplitTender: Boolean = false,
    val isPartialAuth: Boolean = false,
    val proceedAsPartial: Boolean = false,
    val isTicketActive: Boolean = false,
    val isTabActive: Boolean = false,
    val isAfterPreauthCompleteApproved: Boolean = false,
    val nextActivity: Class<*>? = null,
    val forwardIntentResult: Boolean = false,
    val sendIntentResult: Boolean = false,
) {
    /**
     * Shortcut for a receipt and transaction with split-tender and partial-auth flags;
     * all other fields take their defaults.
     */
    @JvmOverloads
    constructor(
        receipt: Receipt?,
        transaction: ReceiptTransaction?,
        isSplitTender: Boolean,
        isPartialAuth: Boolean,
    ) : this(
        receipt = receipt,
        receiptId = 0,
        transaction = transaction,
        isSplitTender = isSplitTender,
        isPartialAuth = isPartialAuth,
    )

    /**
     * Returns the active transaction as a credit/preauth transaction.
     * Returns an empty transaction if the active transaction is not a credit transaction.
     */
    val asCreditPreauthTransaction: ReceiptCCSaleAndPreAuthTransactionBase
        get() =
            when (val tx = transaction) {
                is ReceiptCCSaleAndPreAuthTransactionBase -> tx
                else -> ReceiptCCSaleAndPreAuthTransactionBase()
            }

    /**
     * Returns the charge amount based on the following precedence:
     * authorizedAmount > paymentAmount > completePreauthAmount > empty Money
     */
    val chargeAmount: Money
        get() =
            when {
                // The first amount that is not zero wins, so a sign is no obstacle and a negative
                // authorized amount is returned as is. With authorized 0, payment 25.00 and
                // preauth completion 30.00, the result is the payment amount, 25.00.
                !authorizedAmount.isEqualToZero() -> authorizedAmount
                // Reached only when the authorized amount is zero, as happens with the default
                // `Money()` if `Money()` compares equal to zero.
                !paymentAmount.isEqualToZero() -> paymentAmount
                // Used only when the authorized and payment amounts are both zero; if this is zero
                // too, a new `Money()` is returned rather than a field.
                !completePreauthAmount.isEqualToZero() -> completePreauthAmount
                else -> Money()
            }
}
