/*
 * Request to attach a captured signature bitmap to an existing sale or pre-auth transaction, with
 * optional receipt, notification and duplicate-handling flags and a request id inherited from
 * UniqueTransactionRequest.
 */
package com.jalrorex.api.model

import android.graphics.Bitmap

import com.jalrorex.data.common.UniqueTransactionRequest
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType

data class SignRequest @JvmOverloads constructor(
    val transaction: ReceiptCCSaleAndPreAuthTransactionBase,
    val signBitmap: Bitmap,
    val externalNotificationRequired: Boolean = false,
    val customerTransactionId: String? = "",
    val ignoreDuplicateTrans: Boolean = false,
    val receipt: Receipt?,
) : UniqueTransactionRequest() {
    /**
     * Computed once at construction from the signature-adjustment type and the transaction's total
     * amount; unlike TipsRequest, no transaction id goes into it.
     */
    override val requestId: String =
        generateRequestId(TransactionType.SIGNATURE_ADJUSTMENT, transaction.totalAmount)
}
