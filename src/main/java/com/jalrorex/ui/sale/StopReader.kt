/*
 * Stops the card reader through the reader factory held by the activity.
 */
package com.jalrorex.ui.sale

class StopReader(private val activity: CheckoutActivity) {
    fun run() {
        activity.mReaderFactory.stopReader()
    }
}
