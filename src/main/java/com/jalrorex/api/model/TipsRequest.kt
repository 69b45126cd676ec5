/*
 * Request to add a tip amount to an existing sale or pre-auth transaction, with optional receipt,
 * notification and duplicate-handling flags.
 */
package com.jalrorex.api.model

import com.jalrorex.data.common.UniqueTransactionRequest
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType

data class TipsRequest(
    val transaction: ReceiptCCSaleAndPreAuthTransactionBase,
    val tipsAmount: Money,
    val externalNotificationRequired: Boolean = false,
    val customerTransactionId: String? = "",
    val ignoreDuplicateTrans: Boolean = false,
    val receipt : Receipt?
) : UniqueTransactionRequest() {
    /**
     * Built once from the tips-adjustment type, the tip amount and the transaction id, so the same
     * tip on a different transaction gets a different id.
     */
    override val requestId: String =
        generateRequestId(TransactionType.TIPS_ADJUSTMENT, tipsAmount, transaction.id.toString())
}
