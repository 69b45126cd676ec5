/*
 * Runs validateTicketAndContinue with false and a callback that triggers the split-payment button
 * handler.
 */
package com.jalrorex.ui.sale

suspend fun validateTicketSplitPaymentCoroutine(activity: CheckoutActivity): Unit = activity.validateTicketAndContinue(false) {
    activity.splitPaymentButtonClicked()
}
