/*
 * Sends a reversal for the activity's current transaction through saleService, passing the
 * activity's reversal flag, and stores the response on the activity. On approval it records the
 * returned transaction id and, when the response carries a receipt, swaps in the receipt's
 * matching transaction. Then the UI is reset as declined.
 */
package com.jalrorex.ui.sale

import com.jalrorex.api.TransactionResponse
import com.jalrorex.core.log.NABLog

class ReversalProcessor(private val activity: CheckoutActivity) {

    fun run() {
        try {
            // A missing transaction throws here, is logged by the catch below, and still ends in
            // the declined UI reset.
            val transactionResponse = activity.saleService
                .processReverse(
                    activity.transaction ?: throw NullPointerException("Transaction shouldn't be null"),
                    null,
                    activity.mIsReversalTransaction
                )
            activity.mTransactionResponse = transactionResponse!!

            if (transactionResponse != null &&
                transactionResponse.mResponseCode == TransactionResponse.ResponseCode.Approved
            ) {
                activity.transactionId = transactionResponse.transactionId

                if (activity.mTransactionResponse.transaction != null) {
                    activity.declinedReceipt = activity.mTransactionResponse.transaction?.receipt
                    val receipt = activity.declinedReceipt
                    if (receipt != null) {
                        // Looks up the id stored just above, so the activity's transaction is
                        // refreshed from the receipt.
                        activity.transaction = receipt.getTransactionById(activity.transactionId)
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
