/*
 * Starts NFC on the activity's reader, passing the listener's amount or an empty string.
 */
package com.jalrorex.ui.sale

class StartNfcReader(
    private val activity: CheckoutActivity,
    private val listener: CheckoutReaderListener
) {
    fun run() {
        activity.mReaderFactory.startNFC(listener.transactionAmountForReader ?: "")
    }
}
