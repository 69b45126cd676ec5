/*
 * Turns a sale result into a receipt and a linked transaction, then picks the screen that shows
 * the outcome. Approved results, and declined cash results, go to gift-card response handling. Any
 * other declined result shows the declined overlay.
 */
package com.jalrorex.core

import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.model.CreditCard
import com.jalrorex.data.giftcard.getResponseCodeEnum
import com.jalrorex.data.giftcard.toReceiptV2
import com.jalrorex.data.util.ReceiptTransactionFactory
import com.jalrorex.domain.common.PaymentMethodData
import com.jalrorex.domain.common.v2.TransactionSaleResult
import com.jalrorex.domain.payments.TransactionType

internal class MakeRequestCoroutine (
    private val result: TransactionSaleResult,
    private val data: PaymentMethodData,
    private val activity: BaseReaderActivity,
    private val card: CreditCard
) {
    suspend operator fun invoke() {
        val receipt = result.receipt.toReceiptV2()
        val transaction = ReceiptTransactionFactory().create(data, result)
        transaction.comment = result.receipt.note
        transaction.receipt = receipt
        // Links both ways: the transaction points to the receipt, and the receipt lists the
        // transaction.
        receipt.addTransaction(transaction)

        // A null transaction response gives a null code, which is not Approved and so takes the
        // declined path.
        val responseCode = result.transactionResponse?.getResponseCodeEnum()
        if (responseCode == TransactionResponse.ResponseCode.Approved) {
            activity.handleGiftCardResponses(result, card, receipt)
        } else {
            if (result.transactionType != TransactionType.CASH) {
                activity.showDeclinedOverlay(result, receipt)
            } else {
                activity.handleGiftCardResponses(result, card, receipt)
            }
        }
    }
}
