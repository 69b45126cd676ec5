/*
 * Starts NFC with the listener's reader amount, falling back to an empty string.
 */
package com.jalrorex.ui.sale

class StartNfcWithAmount(
    private val activity: CheckoutActivity,
    private val listener: CheckoutReaderListener
) {
    fun run() {
        activity.mReaderFactory.startNFC(listener.transactionAmountForReader ?: "")
    }
}
