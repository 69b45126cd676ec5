/*
 * Starts the card reader through the activity's reader factory, taking no arguments.
 */
package com.jalrorex.ui.sale

class StartReaderAfterNfc(private val activity: CheckoutActivity) {
    fun run() {
        activity.mReaderFactory.startReader()
    }
}
