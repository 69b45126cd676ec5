/*
 * Shows the declined view, clears the payment-processing and reversal flags, and dismisses the
 * dialog.
 */
package com.jalrorex.core

internal class ShowDeclinedCoroutine (private val activity: BaseReaderActivity) {
    suspend operator fun invoke() {
        activity.showDeclinedView()
        activity.isPaymentProcessing = false
        activity.killDialog()
        activity.mIsReversalTransaction = false
    }
}
