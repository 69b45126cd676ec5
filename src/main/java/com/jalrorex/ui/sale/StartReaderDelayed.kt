package com.jalrorex.ui.sale

import kotlinx.coroutines.delay

// Waits briefly, then attaches the reader listener and starts the card reader
internal class StartReaderDelayed(private val activity: CheckoutActivity) {

    /**
     * Suspends the caller without blocking a thread; cancelling the coroutine during the delay
     * leaves the reader unstarted.
     */
    suspend operator fun invoke() {
        delay(100)
        // Listener is set before startReader so no reader callback can arrive without a receiver.
        activity.mReaderFactory.setReaderListener(activity.readerListener)
        activity.mReaderFactory.startReader()
    }
}
