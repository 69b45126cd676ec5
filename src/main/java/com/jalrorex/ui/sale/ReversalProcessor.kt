package com.jalrorex.ui.sale

import com.jalrorex.api.TransactionResponse
import com.jalrorex.core.log.NABLog

class ReversalProcessor(private val activity: CheckoutActivity) {

    /**
     * A null transaction throws here. The exception is logged and swallowed, and the payment is
     * still marked declined.
     */
    fun run() {
        try {
            val context = activity
            val transactionResponse = context.saleService
                .processReverse(
                    context.transaction ?: throw NullPointerException("Transaction shouldn't be null"),
                    null,
                    context.mIsReversalTransaction
                )
            context.mTransactionResponse = transactionResponse!!

            // transactionId and transaction are updated only when the reversal is approved.
            if (transactionResponse != null &&
                transactionResponse.mResponseCode == TransactionResponse.ResponseCode.Approved
            ) {
                context.transactionId = transactionResponse.transactionId

                if (context.mTransactionResponse.transaction != null) {
                    context.declinedReceipt = context.mTransactionResponse.transaction?.receipt
                    val receipt = context.declinedReceipt
                    if (receipt != null) {
                        context.transaction = receipt.getTransactionById(context.transactionId)
                    }
                }
            }
        } catch (npe: NullPointerException) {
            NABLog.e(CheckoutActivity.TAG, npe, true)
        }

        // Runs on every path, on the main thread, and clears the reversal flag last.
        activity.runOnUiThread {
            activity.paymentDeclined()
            activity.isPaymentProcessing = false
            activity.killDialog()
            activity.mIsReversalTransaction = false
        }
    }
}
