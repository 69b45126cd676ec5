/*
 * Turns a successful gift card sale result into a TransactionBundle and, if the navigation helper
 * returns an intent, starts that screen from the reader activity. Missing values are replaced with
 * defaults rather than causing a failure: CREDIT for the pay mode, SALE for the transaction mode
 * and -1L for the transaction id. Because run is a suspend function, it must be called from a
 * coroutine.
 */
package com.jalrorex.core

import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.Receipt
import com.jalrorex.api.util.Extensions
import com.jalrorex.data.giftcard.TransactionBundle
import com.jalrorex.domain.common.v2.TransactionSaleResult
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.presentation.views.interfaces.TransactionNavHelper

/**
 * Builds the transaction bundle for a successful gift card load and starts
 * the activity returned by the navigation helper.
 */
class GiftCardSuccessNavigationTask(
    private val result: TransactionSaleResult,
    private val card: CreditCard,
    private val activity: BaseReaderActivity,
    private val receipt: Receipt,
    private val helper: TransactionNavHelper
) {
    suspend fun run() {
        val transactionResponse = result.transactionResponse
        // transactionResponse may be null, so toMoney can receive a null amount.
        val money = Extensions.toMoney(transactionResponse?.amountApproved)
        val paymentMode = activity.mCurrentPaymentMode ?: PayMode.CREDIT
        val invoiceNumber = result.invoiceNumber
        // When entity or its transactionId is null, the lookup uses -1L, and whatever
        // getTransactionById returns for that id becomes the bundle's transaction.
        val transactionById = receipt.getTransactionById(result.entity?.transactionId ?: -1L)
        val transactionId = result.entity?.transactionId ?: -1L
        val transactionMode = activity.mTransactionMode ?: TransactionMode.SALE
        val uniqueId = result.uniqueId

        val intent = helper.afterTransactionSuccess(
            TransactionBundle(
                extras = null,
                authorizedAmount = money,
                creditCard = card,
                paymentMode = paymentMode,
                recordNumber = invoiceNumber,
                tabActive = false,
                receipt = receipt,
                transaction = transactionById,
                transactionId = transactionId,
                transactionMode = transactionMode,
                transactionUniqueId = uniqueId
            )
        )

        // A null intent means no navigation takes place.
        intent?.let { activity.startActivity(it) }
    }
}
